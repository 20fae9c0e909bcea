package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.evvidex.frame.AvCp;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account, a gateway and a device are stored in JPLRemoteControl.db and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class ControlDatabaseTest {

    @Test
    public void savesAndLoadsAccountGatewayAndDevice() {
        ControlDatabase db = new ControlDatabase(RuntimeEnvironment.getApplication());

        db.insertAccount(1, 13800000000L, "Ann".getBytes(), "secret".getBytes(), (byte) 2);
        com.calmelin.communicator.parameters.DeviceRecord[] accounts = db.loadAccounts();
        assertEquals(1, accounts.length);
        assertEquals(13800000000L, accounts[0].timestamp);
        assertEquals('s', accounts[0].key[0]);
        assertEquals(2, accounts[0].mode);

        SaveData gw = new SaveData();
        gw.flags = 1609998339;
        gw.name = "hall".getBytes();
        db.insertGwCp(gw.flags, (byte) 1, (short) 7, gw.toBytes());
        db.insertGwCp(2, (byte) 1, (short) 8, new byte[10]);
        ArrayList<SaveData> gateways = new ArrayList<>();
        ArrayList<Byte> pms = new ArrayList<>();
        ArrayList<Short> pwIds = new ArrayList<>();
        assertEquals(1, db.loadGwCps(gateways, pms, pwIds));
        assertEquals(1609998339, gateways.get(0).flags);
        assertEquals('h', gateways.get(0).name[0]);

        DeviceRecord device = new DeviceRecord();
        device.code = 1609998339;
        device.vendor = 12;
        device.name[0] = 'L';
        db.insertNvCp(device);
        ArrayList<DeviceRecord> devices = new ArrayList<>();
        assertEquals(1, db.loadNvCps(devices));
        assertEquals(12, devices.get(0).vendor);
        assertEquals('L', devices.get(0).name[0]);
    }

    /** An install at schema 4, before the scene and camera tables, is opened: the upgrade adds both, so a scene and a camera are stored. */
    @Test
    public void aVersion4DatabaseGetsTheLaterTables() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("JPLRemoteControl.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        ArrayList<String> tables = DatabaseSchema.createCoreTables();
        tables.addAll(DatabaseSchema.createGatewayTables());
        for (String table : tables) {
            if (!table.contains("MCMDCP_TABLE") && !table.contains("AVCP_TABLE")) old.execSQL(table);
        }
        old.setVersion(4);
        old.close();

        ControlDatabase db = new ControlDatabase(context);
        assertNotEquals(-1L, db.insertMcmdCp(new Record()));
        assertNotEquals(-1L, db.insertAvCp(new AvCp()));
    }

    /** The receive thread writes while the main thread reads through the same helper: neither call closes the other's database. */
    @Test
    public void twoThreadsShareTheDatabase() throws Exception {
        ControlDatabase db = new ControlDatabase(RuntimeEnvironment.getApplication());
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread writer = new Thread(() -> {
            try {
                for (int i = 0; i < 300; i++) db.insertAccount(i, i, "Ann".getBytes(), "secret".getBytes(), (byte) 2);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        writer.start();
        while (writer.isAlive()) db.loadGwCps(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        writer.join();
        assertEquals(null, failure.get());
        assertEquals(300, db.loadAccounts().length);
    }
}
