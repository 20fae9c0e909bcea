package com.calmelin.remotecontrol.infrared;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.HttpStandIn;
import standin.IrCodeLibrary;

/** IR1 as the Flutter screen drives InfraredView: its calls on the method channel, in the screen's order. */
@RunWith(RobolectricTestRunner.class)
public class InfraredViewTest {
    private HttpStandIn server;
    private final List<Object> answers = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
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
        return answers.get(answers.size() - 1);
    }

    @Test
    public void IR1_theScreensLibraryCallsAreAnsweredFromTheCodeLibraryAndTheRoomsFromTmall() throws Exception {
        server = new HttpStandIn(0, true);
        new IrCodeLibrary(server);
        server.put("/oauth/api/placelist", "{\"success\":\"true\",\"data\":[\"Hall\",\"Study\"]}".getBytes());
        System.setProperty("remotecontrol.irCodeUrl", server.baseUrl());
        System.setProperty("remotecontrol.tmallUrl", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NvCpBaseInfo tv = new NvCpBaseInfo();
        tv.subType = 13;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredView.class).putExtra("NvCpBaseInfo", tv);
        InfraredView view = Robolectric.buildActivity(InfraredView.class, intent).setup().get();
        ViewGroup content = view.findViewById(android.R.id.content);
        FlutterView flutter = (FlutterView) content.getChildAt(content.getChildCount() - 1);

        assertEquals(2, call(flutter, "getInfraredType"));
        assertEquals("TV", ((List<Map>) call(flutter, "getSupportTypes")).get(1).get("name"));
        assertEquals("Northwind", ((List<Map>) call(flutter, "getBrandList", "dev_type", 2)).get(0).get("name"));
        assertEquals("TV11A", ((List<Map>) call(flutter, "getRemoteList", "dev_type", 2, "brand_id", 11)).get(0).get("rid"));
        assertEquals(true, call(flutter, "getRemoteData", "remote_id", "TV11A", "db_key", "tv"));
        assertEquals(false, call(flutter, "getRemoteData", "remote_id", "TV99Z", "db_key", "tv"));
        assertEquals(Arrays.asList("Hall", "Study"), call(flutter, "getRooms"));
        assertEquals("not implemented", call(flutter, "dance"));
    }
}
