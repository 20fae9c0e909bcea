package com.calmelin.remotecontrol.infrared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;

import app.comm.CommHelper;
import app.evvidex.frame.ChNvItem;
import app.util.CommonUtils;

import com.calmelin.communicator.parameters.NvCpBaseInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.CloudServer;
import standin.HttpStandIn;
import standin.IrCodeLibrary;

/** IR1 as the Flutter screen drives InfraredView: its calls on the method channel, in the screen's order. */
@RunWith(RobolectricTestRunner.class)
public class InfraredViewTest {
    private HttpStandIn library;
    private CloudServer cloud;
    private final List<Object> answers = new ArrayList<>();

    @After
    public void tearDown() {
        library.stop();
        CloudLogin.stop(cloud);
        System.clearProperty("remotecontrol.irCodeUrl");
        System.clearProperty("remotecontrol.tmallUrl");
    }

    private Object call(FlutterView flutter, String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        flutter.callMethod("app.flutter.io/infraredview", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answers.add(result);
            }

            public void error(String code, String message, Object details) {
                answers.add("error " + message + ": " + details);
            }

            public void notImplemented() {
                answers.add("not implemented");
            }
        });
        ShadowLooper.idleMainLooper();
        return answers.get(answers.size() - 1);
    }

    @Test
    public void IR1_aTvFromTheCodeLibraryIsTestedAndAddedToTheGatewayWithItsKeys() throws Exception {
        library = new HttpStandIn(0, true);
        new IrCodeLibrary(library);
        library.put("/oauth/api/placelist", "{\"success\":\"true\",\"data\":[\"Hall\",\"Study\"]}".getBytes());
        System.setProperty("remotecontrol.irCodeUrl", library.baseUrl());
        System.setProperty("remotecontrol.tmallUrl", library.baseUrl());
        cloud = CloudLogin.start();
        CommHelper helper = CommHelper.getInstance();
        ChNvItem tvGroup = new ChNvItem(); // the catalogue's channel entry of a TV (type 13, sub type 50)
        tvGroup.chType = 13;
        tvGroup.nvType = 13;
        tvGroup.subType = 50;
        helper.addGwCpEntry(tvGroup);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the extras AddDeviceActivity passes for a TV (request 4)
        NvCpBaseInfo tv = new NvCpBaseInfo();
        tv.deviceId = CloudServer.GATEWAY_ID;
        tv.subType = 13;
        tv.index = 50;
        tv.flags = 51;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredView.class)
                .putExtra("GwId", CloudServer.GATEWAY_ID).putExtra("NvCpBaseInfo", tv);
        InfraredView view = Robolectric.buildActivity(InfraredView.class, intent).setup().get();
        ViewGroup content = view.findViewById(android.R.id.content);
        FlutterView flutter = (FlutterView) content.getChildAt(content.getChildCount() - 1);

        assertEquals(2, call(flutter, "getInfraredType"));
        assertEquals("TV", ((List<Map>) call(flutter, "getSupportTypes")).get(1).get("name"));
        assertEquals("Northwind", ((List<Map>) call(flutter, "getBrandList", "dev_type", 2)).get(0).get("name"));
        assertEquals("TV11A", ((List<Map>) call(flutter, "getRemoteList", "dev_type", 2, "brand_id", 11)).get(0).get("rid"));
        assertEquals(false, call(flutter, "getRemoteData", "remote_id", "TV99Z", "db_key", "tv"));
        assertEquals(true, call(flutter, "getRemoteData", "remote_id", "TV11A", "db_key", "tv"));
        flutter.callMethod("app.flutter.io/infraredview", new MethodCall("testInfrared",
                Map.of("zip", "0", "infrared_code", "04FB10EF")), null);
        for (int i = 0; i < 50 && cloud.sentCodes(CloudServer.GATEWAY_ID).isEmpty(); i++) Thread.sleep(100);
        assertEquals(Arrays.asList("0004FB10EF"), cloud.sentCodes(CloudServer.GATEWAY_ID));
        assertEquals(Arrays.asList("Hall", "Study"), call(flutter, "getRooms"));

        // the add waits for the gateway's replies in the background, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        call(flutter, "AddDevice", "name", "Hall TV", "room_name", "Hall");
        for (int i = 0; i < 100 && answers.size() < 8; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(true, answers.get(answers.size() - 1));
        assertEquals("Hall TV", CommonUtils.bytesToString(cloud.device(CloudServer.GATEWAY_ID, (short) 5).name));
        assertEquals(9, cloud.paraCount(CloudServer.GATEWAY_ID, (short) 5));
        assertEquals("Hall TV", CommonUtils.bytesToString(helper.findNv(CloudServer.GATEWAY_ID, (short) 5).name));
        assertEquals(9, helper.nvParaList.size());
        call(flutter, "popInfraredView");
        assertEquals(1, shadowOf(view).getResultCode());
        assertEquals(5, shadowOf(view).getResultIntent().getShortExtra("NvId", (short) 0));
    }
}
