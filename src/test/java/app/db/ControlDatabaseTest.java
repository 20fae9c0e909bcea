package app.db;

import static org.junit.Assert.assertEquals;

import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.SaveData;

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
