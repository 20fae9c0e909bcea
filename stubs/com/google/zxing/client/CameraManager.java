/*
 * Stand-in for the camera driver of the zxing wrapper library (not served): the phone's camera is not
 * rebuilt, so it holds nothing; frames come in through CaptureActivity.decodeFrame.
 */
package com.google.zxing.client;

public class CameraManager {
}
