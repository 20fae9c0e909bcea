package com.calmelin.remotecontrol.infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.HttpStandIn;
import standin.IrCodeLibrary;

/** IR1's code-library look-ups as InfraredView makes them: HTTPS to the library, cached in YKInfrared.db. */
@RunWith(RobolectricTestRunner.class)
public class InfraredDataManagerTest {
    private static final String DEV = "A1B2C3D4";
    private HttpStandIn server;
    private InfraredDataManager manager;
    private final List<Object[]> answers = new ArrayList<>();
    private final InfraredDataManager.ResultCallback record = (ok, obj, msg) -> answers.add(new Object[]{ok, obj, msg});

    @Before
    public void setUp() throws Exception {
        server = new HttpStandIn(0, true);
        new IrCodeLibrary(server);
        System.setProperty("remotecontrol.irCodeUrl", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager = new InfraredDataManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("remotecontrol.irCodeUrl");
    }

    private List<Map> list(int i) {
        assertEquals("answer " + i + ": " + answers.get(i)[2], true, answers.get(i)[0]);
        return (List<Map>) answers.get(i)[1];
    }

    @Test
    public void IR1_typesBrandsRemotesAndKeyDataThenTheCacheAnswersLookUpsAgain() {
        manager.getTypes(DEV, record);
        manager.getBrands(2, DEV, record);
        manager.getRemoteList(2, 11, DEV, record);
        manager.getRemoteData("TV11B", DEV, "tv1", record);
        assertEquals("TV", list(0).get(1).get("name"));
        assertEquals("Northwind", list(1).get(0).get("name"));
        assertEquals(2, list(1).size());
        assertEquals("TV11B", list(2).get(1).get("rid"));
        Map data = (Map) answers.get(3)[1];
        assertTrue((String) data.get("rc_command"), ((String) data.get("rc_command")).contains("\"power\":{\"src\":\"05FA10EF\"}"));

        server.stop();
        manager.getTypes(DEV, record);
        manager.getBrands(2, DEV, record);
        manager.getRemoteList(2, 11, DEV, record);
        assertEquals("TV", list(4).get(1).get("name"));
        assertEquals("Northwind", list(5).get(0).get("name"));
        assertEquals(list(2).get(1).get("rc_command"), list(6).get(1).get("rc_command"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getFilesDir() + "/YKInfrared.db", null, 0);
        try (Cursor c = db.rawQuery("select rid, rc_command from \"D_" + DEV + "_tv1\"", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("TV11B", c.getString(0));
            assertEquals(data.get("rc_command"), c.getString(1));
        }
    }

    @Test
    public void typeAndBrandPairsWithTheSameDigitsKeepTheirOwnRemotes() {
        manager.getRemoteList(1, 31, DEV, record); // the set-top box brand, cached
        manager.getRemoteList(13, 1, DEV, record); // an audio brand that the library has no remotes of
        assertEquals("STB31A", list(0).get(0).get("rid"));
        assertFalse(String.valueOf(answers.get(1)[1]).contains("STB31A"));
    }

    @Test
    public void anUnknownRemoteGetsTheLibrarysError() {
        manager.getRemoteData("TV99Z", DEV, "tv1", record);
        assertFalse((Boolean) answers.get(0)[0]);
        assertEquals("no remote TV99Z", answers.get(0)[2]);
    }
}
