package com.calmelin.remotecontrol.videoclient;

/**
 * This delegate is used to callback functions defined in user classes
 * 
 */
public interface CameraDelegate {
	/**
	 * Implemented by user classes and handed to the camera client through
	 * CameraManager.setCameraDelegate.
	 */
	public void UpdateVideState(String cameraName,boolean HDEnable,boolean model,String password);// 修改摄像头状态
	public void HandleCamFailed(byte OnLine);// 摄像头失败
}
