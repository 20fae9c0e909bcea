package app.evvidex.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.iot.core.model.ActionInfo;

import org.junit.Test;

/** Each record reads back what its toBytes wrote. */
public class FrameRecordsTest {

    private static byte[] text(String s) {
        return s.getBytes();
    }

    @Test
    public void gatewayRecordsRoundTrip() {
        SaveData gw = new SaveData();
        gw.flags = 0x12345678;
        gw.ip = 0x0100007f;
        gw.name = text("hall");
        gw.meta.count = 2;
        gw.meta.entries[1].third = 7;
        NvCpInfo alarm = new NvCpInfo();
        alarm.phones[3].number[19] = 5;
        alarm.option = -7;
        gw.store.saveTo(alarm);
        SaveData gwBack = new SaveData();
        assertEquals(312, gwBack.read(gw.toBytes(), 0));
        assertArrayEquals(gw.toBytes(), gwBack.toBytes());
        assertEquals(7, gwBack.meta.entries[1].third);
        NvCpInfo alarmBack = gwBack.store.copy();
        assertEquals(5, alarmBack.phones[3].number[19]);
        assertEquals(-7, alarmBack.option);

        NvPara para = new NvPara();
        para.gwId = 5;
        para.nvData = -2L;
        para.buffer.length = 3;
        para.buffer.data[999] = 4;
        NvPara paraBack = new NvPara();
        assertEquals(1020, paraBack.read(para.toBytes(), 0));
        assertEquals(-2L, paraBack.nvData);
        assertEquals(4, paraBack.buffer.data[999]);

        Record scene = new Record();
        scene.stamp = 99L;
        scene.entries[31].score = -5;
        Record sceneBack = new Record();
        sceneBack.copyFrom(scene);
        assertEquals(360, scene.toBytes().length);
        assertEquals(-5, sceneBack.entries[31].score);

        AvCp camera = new AvCp();
        camera.userId = 42L;
        camera.serial = text("C1234");
        camera.nvPairs[23].vendor = 3;
        AvCp cameraBack = new AvCp();
        assertEquals(354, cameraBack.read(camera.toBytes(), 0));
        assertArrayEquals(camera.toBytes(), cameraBack.toBytes());
        assertEquals(3, cameraBack.nvPairs[23].vendor);
    }

    @Test
    public void lockRecordsRoundTrip() {
        LockPacket pw = new LockPacket();
        pw.unlockTimes = 3;
        pw.name[19] = 'z';
        LockPacket pwBack = new LockPacket();
        assertEquals(46, pwBack.parse(pw.toBytes(), 0));
        assertArrayEquals(pw.toBytes(), pwBack.toBytes());

        CardGwData card = new CardGwData();
        card.cardId[9] = 1;
        CardGwData cardBack = new CardGwData();
        assertEquals(24, cardBack.parse(card.toBytes(), 0));
        assertArrayEquals(card.toBytes(), cardBack.toBytes());

        ActionInfo app = new ActionInfo();
        app.key[1] = (byte) 0xAB;
        app.pwData[13] = 2;
        ActionInfo appBack = new ActionInfo();
        assertEquals(37, appBack.parse(app.toBytes(), 0));
        assertArrayEquals(app.toBytes(), appBack.toBytes());
    }

    @Test
    public void shortInputIsRefused() {
        assertEquals(-1, new SaveData().read(new byte[100], 0));
        assertEquals(-1, new NvPara().read(new byte[1020], 1));
    }

    /** CommProtocol reads cmd at 18, sn at 19, cp at 23 and the gateway id at 10 of a built frame. */
    @Test
    public void frameHeaderRoundTrips() {
        ResultFrame tx = new ResultFrame();
        tx.targetId = 0x0A0B0C0D;
        tx.sourceId = 77;
        tx.cmd = (byte) 0xA3;
        tx.sn = 0x0102;
        tx.cp = 1;
        tx.payloadLen = 2;
        tx.payload.setRpWrSvrResult((short) -3);
        byte[] bytes = tx.build();
        assertEquals((byte) 0xA3, bytes[18]);
        assertEquals(2, bytes[19]);
        assertEquals(1, bytes[23]);
        assertEquals(0x0D, bytes[10]);
        ResultFrame rx = new ResultFrame();
        rx.parse(bytes, 0);
        assertEquals(0x0A0B0C0D, rx.targetId);
        assertEquals(77, rx.sourceId);
        assertEquals(0x0102, rx.sn);
        assertEquals(-3, rx.payload.getLicResult());
    }
}
