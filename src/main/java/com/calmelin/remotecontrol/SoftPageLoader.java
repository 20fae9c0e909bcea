/*
 * Fetches a web page on a background thread, reads an integer from the "soft" attribute of the
 * first link in the page's first paragraph, and hands it to a callback on the main thread. A
 * non-200 response, a missing or empty attribute, text that is not an integer, or any exception
 * along the way yields 0 instead. StartFetch launches the work at most once per loader, since the
 * task field is never cleared.
 */
package com.calmelin.remotecontrol;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.jsoup.nodes.Element;

public class SoftPageLoader
{
    public interface ScoreCallback
    {
        void onScore(int scoreV);
    }

    private FetchTask m_fetchTask;
    private ScoreCallback m_callback;
    private String m_pageUrl;

    public SoftPageLoader(String url, ScoreCallback callback)
    {
        m_callback = callback;
        m_pageUrl = url;
    }

    public void StartFetch()
    {
        // An AsyncTask can execute only once, and the non-null task field makes any later call do
        // nothing.
        if (m_fetchTask == null)
        {
            m_fetchTask = new FetchTask();
            m_fetchTask.execute(m_pageUrl);
        }
    }

    private class FetchTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... request)
        {
            HttpURLConnection uc = null;
            BufferedReader oi = null;
            try
            {
                URL url = new URL(request[0]);
                uc = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited, to 5000 ms; reading the body uses the default
                // read timeout.
                uc.setConnectTimeout(5000);
                uc.setRequestMethod("GET");
                uc.connect();

                int resultCode = uc.getResponseCode();

                if (resultCode == HttpURLConnection.HTTP_OK)
                {
                    oi = new BufferedReader(new InputStreamReader(uc.getInputStream()));

                    String readLine;
                    StringBuffer readBuffer = new StringBuffer();

                    // readLine drops line breaks, so the lines are joined without separators
                    // before parsing.
                    while (((readLine = oi.readLine()) != null))
                        readBuffer.append(readLine);

                    String content = readBuffer.toString();

                    // Reads the "soft" attribute of the first link inside the first paragraph
                    Iterator<Element> itr = org.jsoup.Jsoup.parse(content).select("p").iterator();

                    String targ = null;

                    while (itr.hasNext())
                    {
                        Element current = itr.next();
                        // get(0) throws when the first paragraph has no link, and the outer catch
                        // then turns that into a 0 result.
                        Element as = current.select("a").get(0);

                        targ = as.attr("soft");
                        // Stops after the first paragraph, so later paragraphs are never
                        // inspected.
                        break;
                    }

                    // E.g. soft="42" returns 42, while "abc" makes parseInt throw, is caught here,
                    // and falls through to 0.
                    if (targ != null && !targ.equals(""))
                    {
                        try
                        {
                            int v = Integer.parseInt(targ);

                            return v;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on both success and failure: the reader is closed first, then the
                // connection is released.
                if (oi != null)
                {
                    try
                    {
                        oi.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (uc != null)
                    uc.disconnect();
            }

            // The shared fallback, so a page whose attribute really holds 0 looks the same as a
            // failure.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer resp)
        {
            // onPostExecute runs on the main thread, so the callback may touch views; resp is
            // never null because doInBackground always returns an int.
            if (m_callback != null)
                m_callback.onScore(resp);
        }
    }
}
