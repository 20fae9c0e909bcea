/*
 * Stand-in for Flutter (an engine, not rebuilt): the view that would show the Dart screen at a route.
 * It shows nothing but the route's name; the Dart side's calls come in through callMethod.
 */
package io.flutter.view;

import android.content.Context;
import android.widget.TextView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class FlutterView extends TextView implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Deque<String> routes = new ArrayDeque<>();

    public FlutterView(Context context, String initialRoute) {
        super(context);
        pushRoute(initialRoute);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A call from the Dart side on the named channel; false when nothing handles that channel. */
    public boolean callMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }

    public void pushRoute(String route) {
        routes.push(route);
        setText(route);
    }

    public void popRoute() {
        if (routes.size() > 1) {
            routes.pop();
            setText(routes.peek());
        }
    }

    public void destroy() {
        handlers.clear();
    }
}
