/*
 * Stand-in for Flutter (an engine, not rebuilt): the link between the host's method channels and the
 * Dart side. Here the Dart side is whoever calls FlutterView.callMethod (a test or the start command).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
