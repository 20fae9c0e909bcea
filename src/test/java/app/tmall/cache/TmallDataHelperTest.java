package app.tmall.cache;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.HttpStandIn;

/** Tmall Genie place and alias names: fetched over HTTPS, then kept 7 days in TmallData.db. */
@RunWith(RobolectricTestRunner.class)
public class TmallDataHelperTest {
    private HttpStandIn server;
    private TmallDataHelper helper;
    private final List<ArrayList<String>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new HttpStandIn(0, true);
        System.setProperty("remotecontrol.tmallUrl", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        helper = new TmallDataHelper(RuntimeEnvironment.getApplication()); // reads the setting
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("remotecontrol.tmallUrl");
    }

    private void servePlaces(String json) {
        server.put("/oauth/api/placelist", ("{\"success\":\"true\",\"data\":" + json + "}").getBytes());
    }

    @Test
    public void placesComeFromTheServerThenFromTheCacheUntilItIsAWeekOld() {
        servePlaces("[\"Hall\",\"Study\"]");
        helper.fetchPlaces(results::add);
        servePlaces("[\"Garden\"]");
        helper.fetchPlaces(results::add);
        assertEquals(Arrays.asList("Hall", "Study"), results.get(0));
        assertEquals("cached", results.get(0), results.get(1));

        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        helper.getWritableDatabase().execSQL("update TmallPlace set time = ?", new Object[]{eightDaysAgo});
        helper.fetchPlaces(results::add);
        helper.fetchPlaces(results::add);
        assertEquals(Arrays.asList("Garden"), results.get(2));
        assertEquals("the refreshed row is used", results.get(2), results.get(3));
    }

    @Test
    public void aliasesOfALightAreTheServersLampNames() {
        server.put("/oauth/api/aliaslist", ("{\"success\":\"true\",\"data\":[{\"key\":\"窗帘\",\"value\":[\"Blind\"]},"
                + "{\"key\":\"灯\",\"value\":[\"Ceiling lamp\",\"Desk lamp\"]}]}").getBytes());
        helper.fetchAliases((short) 2, (short) 0, results::add);
        assertEquals(Arrays.asList("Ceiling lamp", "Desk lamp"), results.get(0));
    }
}
