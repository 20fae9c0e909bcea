/*
 * Downloads an HTML ad list, turns each li into an AdItem and stores the set in the "advertising"
 * shared preferences, reporting the outcome to a Listener. fetchAds drives the flow: its request
 * callback runs parseAds, which fills the ads and version fields, then cacheAds, which writes them
 * only when that version beats the stored one. readCachedAds reads the stored set back on its own,
 * without a fetch.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import app.http.HttpRequestTask;

public class AdLoader {
    public interface Listener {
        void onResult(boolean success);
    }

    private Context context;
    /**
     * Filled by parseAds and only ever appended to, so items from earlier calls stay in it.
     */
    private List<AdItem> ads;
    private float version;
    private Listener listener;
    private HttpRequestTask task;

    public AdLoader(Context context, Listener listener) {
        ads = new ArrayList<>();
        version = 0;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Any exception returns false, e.g. a non-numeric version attribute or an li without an a or
     * img element; items added before the failure remain in ads.
     */
    private boolean parseAds(String response, String url) {
        try {
            var document = Jsoup.parse(response);
            var lis = document.select("li");
            for(Element li : lis) {
                // Each li overwrites version, so the last li's value is the one cached.
                version = Float.parseFloat(li.attr("version"));
                var anchors = li.select("a");
                Element anchor = anchors.get(0);
                String title = anchor.text();
                String link = anchor.attr("href");
                // Keeps url up to and including its last '/' and appends src, so a url ending in
                // /ads/list.html with src b.png gives the same prefix plus /ads/b.png.
                String image = url.substring(0, url.lastIndexOf("/") + 1) + anchor.select("img").get(0).attr("src");
                ads.add(new AdItem(title, image, link));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean cacheAds(List<AdItem> ads, float version) {
        SharedPreferences settings = context.getSharedPreferences("advertising", Context.MODE_PRIVATE);
        float curVersion = settings.getFloat("version", 0);
        // Compares the version field with the stored value (default 0); an equal or lower version
        // leaves the cache untouched and returns false.
        if (this.version > curVersion) {
            SharedPreferences.Editor editor = settings.edit();
            // Clearing first drops titleN, imageN and linkN keys left over from a longer earlier
            // list.
            editor.clear();
            editor.putInt("count", ads.size());
            editor.putFloat("version", version);
            for(int i = 0; i < ads.size(); i++) {
                editor.putString("title" + i, ads.get(i).title);
                editor.putString("image" + i, ads.get(i).image);
                editor.putString("link" + i, ads.get(i).link);
            }

            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * With nothing cached, count is 0 and the list is empty; a missing entry key yields a null
     * field.
     */
    public List<AdItem> readCachedAds() {
        List<AdItem> ads = new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences("advertising", Context.MODE_PRIVATE);
        int count = settings.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            String title = settings.getString("title" + i, null);
            String image = settings.getString("image" + i, null);
            String link = settings.getString("link" + i, null);
            ads.add(new AdItem(title, image, link));
        }

        return ads;
    }

    /**
     * Listener gets false when the request fails, parsing fails, or the parsed version is not
     * newer than the cached one.
     */
    public void fetchAds(String url) {
        task = new HttpRequestTask("GET", new HttpRequestTask.Callback() {
            @Override
            public void onResult(boolean success, String response) {
                if (success && response != null) {
                    success = parseAds(response, url);
                    if (success) {
                        success = cacheAds(ads, version);
                    }
                } else {
                    success = false;
                }

                listener.onResult(success);
            }
        });

        task.execute(url);
    }
}
