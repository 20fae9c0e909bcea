/*
 * Holds application-wide state as a lazily created singleton: screen settings, connection settings
 * and command byte buffers, plus references to two activities. The three config types are inner,
 * non-static classes, so they can only be created through an AppState instance, which the
 * constructor does once each. Callers read and write the public fields directly; nothing here
 * copies or validates them.
 */
package com.calmelin.remotecontrol;

public class AppState
{

    public ScreenConfig screenConfig;
    public ConnectionConfig connectionConfig;
    public CommandBuffers commandBuffers;

    /**
     * The constructor never sets these; they stay null until assigned from outside.
     */
    public AvExtActivity avExtActivity;
    public MainActivity mainActivity;


    public AppState() {
        screenConfig = new ScreenConfig();
        connectionConfig = new ConnectionConfig();
        commandBuffers = new CommandBuffers();
    }


    private static AppState instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }


    public class ScreenConfig {
        public int width, height;
        public float scale;
        public int rotation;
        public boolean fullscreen;
        public boolean showCursor;


        public ScreenConfig() {
            // Defaults describe a 320 by 480 screen, taller than wide, at scale 1 with no
            // rotation.
            width = 320;
            height = 480;
            scale = 1;
            rotation = 0;
            fullscreen = false;
            showCursor = false;
        }
    }

    public class ConnectionConfig
    {
        public boolean autoReconnect;
        public int retryCount;
        public int lastError;
        public int width, height;
        public float scaleX, scaleY;
        public float density;
        public float zoom;
        public boolean fullScreen;
        public byte protocolVersion;
        public byte protocolFlags;
        public int deviceType;
        public byte channelCount;
        public byte codec;
        public byte quality;
        public String host;
        public int port;
        public int connectionType;


        public ConnectionConfig()
        {
            autoReconnect = false;
            retryCount = 0;
            lastError = 0;
            width = 320;
            height = 480;
            scaleX = 1;
            scaleY = 1;
            density = 1;
            zoom = 1;
            fullScreen = false;
            protocolVersion = 1;
            protocolFlags = 0;
            deviceType = 0;
            channelCount = 1;
            codec = 0;
            quality = 0;
            // Defaults point at the loopback address with port 0, so a real host and port have to
            // be filled in before connecting.
            host = "127.0.0.1";
            port = 0;
        }
    }

    public class CommandBuffers
    {
        public byte[] keyBuffer;
        public byte[] dataBufferA;
        public byte[] dataBufferB;
        public byte modifierState;
        public byte buttonState;
        public byte mouseState;

        public CommandBuffers()
        {
            // Fixed sizes of 6 bytes for keys and 13 for each data buffer; code writing into them
            // has to stay within these lengths.
            keyBuffer = new byte[6];
            dataBufferA = new byte[13];
            dataBufferB = new byte[13];
            modifierState = 0;
            buttonState = 0;
            mouseState = 0;
        }
    }


}
