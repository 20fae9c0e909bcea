/*
 * Runs one HTTP request on an AsyncTask worker thread, taking the URL from the first execute
 * argument. Callers set the public headers and body fields before execute, and the method string
 * chosen at construction decides whether a body is written. The callback is invoked from the
 * worker thread. It gets true and the response text for status 200, or false and an error string
 * otherwise, and doInBackground returns the same success flag.
 */
package app.http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequestTask extends AsyncTask<String, Void, Boolean> {
    public String method;
    public Callback listener;
    public Map<String,String> headers;
    public String body;

    public interface Callback {
        void onResult(boolean ok, String str);
    }

    public HttpRequestTask(String method, Callback l){
        this.method = new String(method);
        this.listener = l;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        HttpURLConnection url_con = null;
        try {
                url_con = (HttpURLConnection) new URL(strings[0]).openConnection();
                url_con.setDoInput(true);
                // Output is enabled only when the method is exactly "POST" and a body is set, so a
                // GET or a POST without a body sends nothing.
                url_con.setDoOutput("POST".equals(method) && (null != body));
                if (null != method)
                {
                    url_con.setRequestMethod(method);
                }
                if (null != headers) {
                    for (Map.Entry<String,String> elem : headers.entrySet()) {
                        url_con.setRequestProperty(elem.getKey(), elem.getValue());
                    }
                }
                // The body is encoded with the platform default charset. Content-Length is set
                // from that byte count before the output stream is opened, because request
                // properties cannot change once the connection has started writing.
                if (method.equals("POST") && (null != body)) {
                    byte[] bytes = body.getBytes();
                    url_con.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    OutputStream outStream = url_con.getOutputStream();
                    outStream.write(bytes, 0, bytes.length);
                    outStream.close();
                }
                url_con.connect();
                // Only status 200 counts as success; any other code, including 201 or 204, goes to
                // the failure branch.
                if (url_con.getResponseCode() == 200) {
                    if (this.listener != null) {
                        // With no listener the body is never read, but the task still returns
                        // true. Lines are appended without their line breaks, so a body "a\nb"
                        // arrives as "ab".
                        BufferedReader in = new BufferedReader(new InputStreamReader(url_con.getInputStream()));
                        StringBuffer buffer = new StringBuffer();
                        String inputLine = null;
                        while ((inputLine = in.readLine()) != null) {
                            buffer.append(inputLine);
                        }
                        listener.onResult(true, buffer.toString());
                        in.close();
                    }
                    url_con.disconnect();
                    return true;
                } else {
                    if (listener != null) {
                        // Status and reason are joined with no separator after "message", e.g.
                        // "code:404,messageNot Found".
                        listener.onResult(false, "code:"+url_con.getResponseCode()+",message"+url_con.getResponseMessage());
                    }
                    url_con.disconnect();
                    return false;
                }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a refused connection, is reported to the
            // listener only as a generic failure string.
            e.printStackTrace();
            if (url_con != null) {
                url_con.disconnect();
            }
            if (null != listener) {
                listener.onResult(false, "unknow error");
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // after work completed
        if (getStatus() != Status.RUNNING) {
            cancel(true);
        }
    }

}
