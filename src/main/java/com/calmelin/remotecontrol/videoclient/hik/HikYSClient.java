/*
 * Keeps up to 32 camera slots, matches them against the cloud device list of one phone-number
 * account, and drives a single EZOpenSDK player for live view, sound, voice talk, local recording,
 * PTZ, zoom and arming. StartVideo fills a slot. GetCameraInfoList makes sure an access token
 * exists and then runs DeviceListTask, which attaches device and camera info to each slot and
 * marks matched slots ready. StartVideoLiveStream then plays the chosen camera on the surface
 * registered through setSurfaceView. Player events come back through handleMessage and always
 * apply to the camera set by SetCurCame. The player, the current camera, the zoom state and the
 * PTZ direction are single fields shared by every slot, so only one camera streams and is
 * controlled at a time.
 */
package com.calmelin.remotecontrol.videoclient.hik;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.ui.ImageCache;
import app.util.CommonUtils;
import app.util.FileLogger;

import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.videoclient.CameraDelegate;
import com.calmelin.remotecontrol.videoclient.WaitDialog;
import com.calmelin.remotecontrol.videoclient.hik.auth.AccessTokenFetcher;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance acts as touch listener, handler callback, surface callback and listener for both
 * account dialogs, so every event lands on the same shared player and current-camera state.
 */
public class HikYSClient implements View.OnTouchListener, Handler.Callback, SurfaceHolder.Callback,
        SecureValidateDialog.SecureValidateListener, YSServiceDialog.YSServiceListener,
		View.OnClickListener
{

	private final String	TAG = "HikClient";
	private final boolean	DEBUG=true;
	
	/**
	 * Receives camera state and failure reports; every call site checks for null, so leaving it
	 * unset only silences those reports.
	 */
	public CameraDelegate delegate;
	
	/**
	 * Direction of the last PTZ start. The delayed stop in mDelayRunable reads this field, so the
	 * stop command names the same direction as the start it ends.
	 */
	private  EZConstants.EZPTZCommand mYsPTZDir;
		
	/**
	 * Process-wide SDK singleton that holds the screen size; the touch listener's scale rectangle
	 * is taken from it.
	 */
	private LocalInfo mLocalInfo = null;

	private SurfaceView		mRealPlaySv = null;
	private SurfaceHolder 	mRealPlaySh = null;
	/**
	 * The one player shared by all slots. StartVideoLiveStream creates it only when it is null and
	 * StopVideoLiveStream sets it back to null, so most controls return early while no stream is
	 * active.
	 */
	private EZPlayer 		mEZPlayer = null;
	
	private CustomTouchListener mRealPlayTouchListener;
	
    /**
     * Slot capacity for mVideoData; every scan below stops at this bound.
     */
    int DEFAULT_IPCMA_NUM = 32;
    
    
    Activity mActivity = null;
    public String mYs7Account = ""; // 萤石云电话号码
    Handler mHandler = null;
    /**
     * Zero means no zoom command is running; a value above 1.01 marks a running zoom-in, and any
     * other non-zero value marks a zoom-out.
     */
    float mZoomScale = 0; //摄像机ptz 控制时用于区分 zoomin zoomout
    public int mVideoNum;
    int	mCurCameraIndex = -1;
    
    /**
     * Serial of the camera that SDK messages, touch gestures and surface callbacks apply to; while
     * it matches no slot, those handlers return early.
     */
    String mCurCamera = null;
    byte mCurCameraNo = 0; //当前摄像机的 通道号， 一般是连接的NVR时需要
    
    /**
     * Set to true each time the account service dialog is shown; while it is true, DeviceListTask
     * does not restart the current camera after matching it.
     */
    public boolean openYSServiceDialogIsOpened = false;
    
    /**
     * Slots are filled from index 0 with no gaps, because lookups stop at the first empty slot.
     */
    public VideoData[] mVideoData;
    
    public HikYSClient(Activity act){
    
	Log.d(TAG, "av _1 new HikYSClient");
    mActivity = act;
    // Every slot starts null, so each lookup returns -1 until StartVideo fills a slot.
    mVideoData = new VideoData[DEFAULT_IPCMA_NUM];
    mVideoNum = 0;
    
    Log.d(TAG, "av _1 new HikYSClient: "+act.getTitle().toString());
    
    DisplayMetrics dm = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    mLocalInfo = LocalInfo.getInstance();
    Log.d(TAG, "av_2");
    if(mLocalInfo != null) {
		mLocalInfo.setScreenWidthHeight(dm.widthPixels, dm.heightPixels);
		// The bar height is 25 dp rounded up to pixels; for example, density 2.75 gives 68.75,
		// which is stored as 69.
		mLocalInfo.setNavigationBarHeight((int)Math.ceil((25 * mActivity.getResources().getDisplayMetrics().density)));
		Log.d(TAG, "av_3");
	}
    
	// The handler binds to the Looper of the constructing thread, so the constructor must run on a
	// thread that has one (normally the main thread), and player messages are delivered there.
	mHandler = new Handler(this);
	Log.d(TAG, "av_4");

	// Gesture callbacks act on the current camera only and return early when it has no slot.
	mRealPlayTouchListener = new CustomTouchListener() {
        
		public void onDrag(int direction, float distanceX, float distanceY) {
		    Log.d(TAG, "av_c");
		    int camerahardwareindex = GetIndexOfCam(mCurCamera);
		    if (camerahardwareindex == -1) {
				return;
			}
		    Log.d(TAG, "onDrag:" + direction);
		  }

		  public void onZoom(float scaleNum)
		  {
			  Log.d(TAG, "av_a");
			  int camerahardwareindex = GetIndexOfCam(mCurCamera);
			    if (camerahardwareindex == -1) {
					return;
				}
			  Log.d(TAG, "onZoom:" + scaleNum);
			  
			  // Pinch zoom becomes a PTZ zoom command only when a player exists and the matched
			  // device reports zoom support.
			  if ((mEZPlayer != null) && (mVideoData[camerahardwareindex].deviceInfo != null) && (mVideoData[camerahardwareindex].deviceInfo.isSupportZoom()))
			  {
				  startZoom(scaleNum, mCurCamera);
			  }
		  }
		  
		  public void onEnd(int direction)
		  {
			  Log.d(TAG, "av_d");
			  int camerahardwareindex = GetIndexOfCam(mCurCamera);
			    if (camerahardwareindex == -1) {
					return;
				}
			  Log.d(TAG, "onEnd:" + direction);
			  // Releasing the gesture stops whichever zoom direction startZoom left running.
			  if ((mEZPlayer != null) && (mVideoData[camerahardwareindex].deviceInfo != null) && (mVideoData[camerahardwareindex].deviceInfo.isSupportZoom()))
			  {
				  stopZoom(mCurCamera);
			  }
		  }
		  
		  public void onZoomChange(float newScale, CustomRect oldRect, CustomRect newRect)
		  {
			  Log.d(TAG, "av_b");
			  int camerahardwareindex = GetIndexOfCam(mCurCamera);
			    if (camerahardwareindex == -1) {
					return;
				}
				Log.d(TAG, "onZoomChange:" + newScale);
				// Devices with zoom support are handled through onZoom and onEnd, so this callback
				// does nothing more for them.
				if ((mEZPlayer != null) && (mVideoData[camerahardwareindex].deviceInfo != null) && (mVideoData[camerahardwareindex].deviceInfo.isSupportZoom())) {
					return;
				}

				if ((mVideoData[camerahardwareindex].status == STATUS_PLAY) && (newScale > 1.0F))
				{
					int zoomValue = -1;
					if (newScale < 1.1F) {
						zoomValue = -1;
					} else if (newScale == 1.1F) {
						zoomValue = 0;
					} else {
						zoomValue = 1;
					}
				}
			  }
			  
			  public boolean canZoom(float scaleNum)
			  {
			    int camerahardwareindex = GetIndexOfCam(mCurCamera);
			    if (camerahardwareindex == -1) {
					return false;
				}
				// Zoom gestures are accepted only while the current camera is playing.
				boolean result = mVideoData[camerahardwareindex].status == STATUS_PLAY ? true : false;
				return result;
			  }
			  
			  public boolean canDrag(int direction)
			  {
				  Log.d(TAG, "av_9");
				  int camerahardwareindex = GetIndexOfCam(mCurCamera);
				  if (camerahardwareindex == -1) {
					  return false;
				  }
				  boolean result = false;
				  if ((mEZPlayer != null) && (mVideoData[camerahardwareindex].deviceInfo != null))
				  {
				  // Each of the four drag directions, 0 to 3, needs PTZ support on the matched
				  // device; any other direction value is refused.
				  if ((direction == 0) || (1 == direction))
				  {
					  if (mVideoData[camerahardwareindex].deviceInfo.isSupportPTZ()) {
						  result = true;
					  }
				  } else if (((2 == direction) || (3 == direction)) && 
						  (mVideoData[camerahardwareindex].deviceInfo.isSupportPTZ())) {
				    result = true;
				  }
				  }
				  return result;
			  }
			  
			  public void onDoubleClick(View v, MotionEvent event) {}
			  
			  public void onSingleClick() {}
			};
  	Log.d(TAG, "av_5");

  	// The layout only reads the screen size from mLocalInfo, so calling it before any camera is
  	// chosen is harmless.
  	setRealPlaySvLayout(mCurCamera);
  	Log.d(TAG, "av_6  " +this.mCurCamera);

  }
  

  /**
   * Must run once with the Application before any EZOpenSDK.getInstance() call in this class. It
   * turns on SDK logging and turns off P2P before init.
   */
  public static void InitLib(Application application)
  {
	  androidx.core.content.ContextCompat.checkSelfPermission(application, "android.permission.READ_PHONE_STATE");
	  EZOpenSDK.showSDKLog(true);
	  EZOpenSDK.enableP2P(false);
	  
	  EZOpenSDK.initLib(application, YsAppConfig.appKey, "");
  }
  
  public static void DeInitLib(Context context) {
	  
	  // Logout runs on a new thread, so the caller returns without waiting for it.
	  Thread thread = new Thread()
	  {
	    public void run()
	    {
	      EZOpenSDK.getInstance().logout();
	    }
	  };
	  thread.start(); 
  }
  
  public void SetCammYs7Account(String value) {
    mYs7Account = value;
  }
  
  
  /**
   * The worker fetches and parses an XML document. The calling thread blocks on join until the
   * worker ends, so each of the 5-second timeouts can delay the caller.
   */
  public String GetAccTokenFromDAS() {
 	 Thread thread = new Thread(new Runnable(){
 		 public void run()
 		 {
 	    try {
 	        // The URL comes from a system property, with a built-in default when the property is
 	        // absent.
 	        String path=System.getProperty("remotecontrol.accessTokenXmlUrl", "http://www.vendor.example/android-access-token.xml");
 	        URL url = new URL(path);
 	        //得到connection对象。
 	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
 	            connection.setConnectTimeout(5000);
 	            connection.setReadTimeout(5000);
 	            InputStream is = null;
 	            try {
 	            is = connection.getInputStream();
 	            XmlPullParser pullParser= Xml.newPullParser();
 	            pullParser.setInput(is, "utf-8");
 	            //处理事件
 	            int type= pullParser.getEventType();
 	            while(type!=XmlPullParser.END_DOCUMENT){
 	                switch(type){
 	                case XmlPullParser.START_TAG:
 	                	String tag = pullParser.getName();
 	                    if("accesstoken".equals(tag)){
 	                    }
 	                    break;
 	                default:
 	                    break;
 	                }
 	                type = pullParser.next();
 	            }
 	            } finally {
 	                // Runs in finally so the connection and the stream are released even when
 	                // parsing throws.
 	                connection.disconnect();
 	                if (is != null) {
 	                    is.close();
 	                }
 	            }
 	    } catch (MalformedURLException e) {
 	        e.printStackTrace();
 	    } catch (IOException e) {
 	        e.printStackTrace();
 	    } catch (XmlPullParserException e) {
 	        e.printStackTrace();
 	    }
 		 }
     });
		try {
			thread.start();
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 

 		return "";
 	}
  

  /**
   * Slot getters share one pattern: an unknown serial returns an empty string, -1 or null instead
   * of throwing.
   */
  public String GetCamHint(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return "";
	}
    return mVideoData[camerahardwareindex].hint;
  }
  
  public String GetCamName(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return "";
	}
    return mVideoData[camerahardwareindex].name;
  }
  
  /**
   * Reads the account that got the last token from private preferences, fetches a fresh token when
   * needed, and then starts the asynchronous device list query. It does nothing while no account
   * is set.
   */
  public void GetCameraInfoList(){
	Log.d(TAG, "av Start GetCameraInfoList  mYs7Account: "+mYs7Account);
 	// 取之前存上次登录Hik的账号
	    SharedPreferences pref = mActivity.getSharedPreferences(mActivity.getResources().getString(R.string.company_prefix)+"Profile1", Context.MODE_PRIVATE);
	    String mOldAccount = pref.getString("HikAccount", ""); //存放上次登录的Hik账号
	    Log.d(TAG, "av Start GetCameraInfoList  account: "+mOldAccount);
	
	if((null != mYs7Account) && (!mYs7Account.equals(""))){
		
		Log.d(TAG, "av Start GetCameraInfoList  _3");
		
		//取ACCESS token
		// 如果存上次试图的账号 与 本次试图账号相同并且属于新的摄像机列表刷新 直接使用上次token 
		if (!mOldAccount.equals(mYs7Account) || 
				(EZOpenSDK.getInstance().getEZAccessToken() == null) || (EZOpenSDK.getInstance().getEZAccessToken().equals("")))
		{	//多个电话号码 需要使用不同accesstoken 如果不存上次账号 则新申请accesstoken
			try
			{
				Log.d(TAG, "av start 用新的电话号码 重新申请 access_token");
				String access_token = new AccessTokenFetcher(YsAppConfig.appKey, 
						YsAppConfig.appSecret).fetch(mYs7Account);
				// The token is set before the emptiness check, so an empty result also replaces
				// the previous token in the SDK.
				EZOpenSDK.getInstance().setAccessToken(access_token);
				if((access_token == null) || (access_token.equals("")) ){
					Log.d(TAG, "av start _4 getAccessToken err， 打开 后机验证界面");
					
					openYSServiceDialogIsOpened = true;
					// An empty token opens the service dialog, but execution continues, so the
					// account is still saved and DeviceListTask still runs.
					YSServiceDialog.show(mActivity, this, mYs7Account);
				}
				else {
					Log.d(TAG, "av start  getAccessToken ok");
				}
				
				//记录本次账号, 下次启动后就可以读取存上次登录的Hik账号，并且不需要重新申请accesstoken
				SharedPreferences.Editor pref_edit = pref.edit();
				pref_edit.putString("HikAccount", mYs7Account);
				pref_edit.commit();
					 
			}catch (BaseException e) {
				e.printStackTrace();
				// 如果出现问题也要 返回/reauth
				Log.d(TAG, "av getAccessToken err 崩溃， 打开 后机验证界面");
				openYSServiceDialogIsOpened = true;
				YSServiceDialog.show(mActivity, this, mYs7Account);
				// When the fetch throws, the method returns here, so the account is not saved and
				// no device list is requested.
				return;
			}
		}	
		
		
		Log.d(TAG, "av GetCamersInfoListTask() 启动异步线程 执行获得权限");
		// Runs after any token step, so the device list query uses whatever token the SDK now
		// holds.
		new DeviceListTask().execute();
	}
	
  }

  
  /**
   * Returns (byte)-1 for an unknown serial.
   */
  public byte GetCurAvID(String serialNo) //id 指当前是第几路cnnt
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return (byte)-1;
	}
    return mVideoData[camerahardwareindex].avId;
  }
  
  public int GetResolution(String serialNo)
  {
	    int camerahardwareindex = GetIndexOfCam(serialNo);
		if (camerahardwareindex == -1) {
			// The cast gives (byte)-1, which widens back to int -1, so callers see -1 for an
			// unknown serial.
			return (byte)-1;
		}
	    return mVideoData[camerahardwareindex].resolution;
  }
  
  public String GetUserName(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return "";
	}
    return mVideoData[camerahardwareindex].userName;
  }
  
  public String GetUserPwd(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return "";
	}
    return mVideoData[camerahardwareindex].password;
  }
  
  public VideoData GetVideoData(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return null;
	}
    return mVideoData[camerahardwareindex];
  }
  
  public VideoData[] GetVideoDataArray()
  {
    return mVideoData;
  }
  
  public void DeleteDevice(EZDeviceInfo deviceInfo)
  {
    // Deletion runs in DeleteDeviceTask, which shows a wait dialog and a result toast; the local
    // slot is left unchanged.
    new DeleteDeviceTask().execute(new EZDeviceInfo[] { deviceInfo });
  }
  
  public boolean OnCapturePic(String serialNo, String path, String name)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
	}
    if (!SDCardUtil.isSDCardUseable()) {
		Utils.showToast(mActivity, R.string.remoteplayback_SDCard_disable_use);
		return false;
	}
    // At least 10485760 bytes (10 MiB) of free card space are required before capturing.
    if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
      Utils.showToast(mActivity, R.string.remoteplayback_capture_fail_for_memory);
      return false;
    }
    if ((!path.equals("")) && (!name.equals("")) )
    {
      if (mEZPlayer != null)
      {
        // Capture and saving run on a background thread, so the true below only means the capture
        // was started, not that a file was written.
        new Thread() {
          public void run() {
            ImageCache imageCache = null;
            Bitmap bitmap = mEZPlayer.capturePicture();
            if (bitmap != null) {
              imageCache.saveBitmap(bitmap, path, name);
            }
          }
        }.start();
        return true;
      }
      return false;
    }
    Utils.showToast(mActivity, R.string.remoteplayback_path_disable_use);
    return false;
  }
  
  public void SetCamHint(String serialNo, String hint)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
    mVideoData[camerahardwareindex].hint = hint;
  }
  
  public void SetCamNum(int camnum)
  {
    mVideoNum = camnum;
  }
  
  public void SetCurCame(String serialNo) {
    mCurCamera = serialNo;
  }
  
  /**
   * Changes the stream quality on the cloud side and then restarts the stream, which is needed
   * before the new level takes effect.
   */
  public void SetResolution(final byte resolution,final String serialNo)
  {
	  final int camerahardwareindex = GetIndexOfCam(serialNo);
	  if (camerahardwareindex == -1) {
		  return;
	  }
	  
	  if (mVideoData[camerahardwareindex].cameraInfo == null) {
			return;
	  }
	  if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
			Utils.showToast(mActivity, R.string.realplay_set_fail_network);
			return;
	  }
	  if (mEZPlayer != null)
	  {
		// The chosen value is stored before the network call, so GetResolution reports it even if
		// the SDK call throws.
		mVideoData[camerahardwareindex].resolution = resolution;
		Thread thread = new Thread()
	      {
	        public void run()
	        {
	          EZConstants.EZVideoLevel level;
	          // Mapping: 0 is HD, 2 is fluent, and every other value, for example 1, is balanced.
	          switch (resolution)
	          {
	          case 0: 
	            level = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
	            break;
	          case 2: 
	            level = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
	            break;
	          default: 
	            level = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
	          }
	          try
	          {
	            EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
	            if (cameraInfo != null)
	            {
	              Log.d(TAG, "SetResolution:" + resolution + " ok");
	              EZOpenSDK.getInstance().setVideoLevel(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), level.getVideoLevel());
	              cameraInfo.setVideoLevel(level.getVideoLevel());
	            }
	            // 需要重新播放video 才能变化resolution
	            StopVideoLiveStream(serialNo);
	            
	            // The 500 ms pause sits between stopping and restarting the stream on this worker
	            // thread; the stop and start helpers then use runOnUiThread for view work.
	            SystemClock.sleep(500L);
	            
	            FileLogger.logDebug(TAG,"av StartVideoLiveStream _5");
	            
	            StartVideoLiveStream(serialNo);
	          }
	          catch (BaseException e)
	          {
	            e.printStackTrace();
	          }
	        }
	      };
	      thread.start();
	    }
  }
  
  // 延时发送 PTZ 停止命令
  Runnable mDelayRunable = new Runnable()
  {
  	// Posted 500 ms after each PTZ start. It looks up the current camera, not the one the start
  	// was sent to, and sends the stop on a new thread with speed 1.
  	public void run()
  	{
	int camerahardwareindex = GetIndexOfCam(mCurCamera);
	if (camerahardwareindex == -1) {
		return;
	}
	new Thread(new Runnable(){
        public void run()
        {
       	 try {
 					EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
 					EZOpenSDK.getInstance().controlPTZ(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), mYsPTZDir, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
				} catch (Exception e) {
			 		e.printStackTrace();
			 	    } 
             }
         }).start();
  	}
  };

  
  /**
   * Starts moving in one direction for about half a second. Each call cancels the pending stop and
   * schedules a new one, so repeated calls every few hundred milliseconds keep the camera moving.
   */
  public boolean SndPtzCmd(final int ptzid,final boolean isStart,String serialNo)
  {
	  final int camerahardwareindex = GetIndexOfCam(serialNo);
	  if (camerahardwareindex == -1) {
			return false;
	  }
	    // isOnLine returns 0 for the logging-in, stopped and playing states; 2 or 3 means the slot
	    // is not ready for PTZ.
	    if (isOnLine(serialNo) != 0) {
			return false;
		}
	    if (mVideoData[camerahardwareindex].cameraInfo == null) {
			return false;
	    }
	    Log.d(TAG, "av SndPtzCmd:"+ptzid+","+isStart);
	    
	    Thread thread = new Thread(new Runnable(){
	        public void run()
	        {
		    	 // Ids 1 to 4 map to left, right, up and down; any other id leaves mYsPTZDir as it
		    	 // was.
		    	 switch(ptzid) {
				    case 1: {
				    	mYsPTZDir = EZConstants.EZPTZCommand.EZPTZCommandLeft;
				    }
				    break;
				    case 2: {
				    	mYsPTZDir = EZConstants.EZPTZCommand.EZPTZCommandRight;
				    }
				    break;
					case 3: {
					   	mYsPTZDir = EZConstants.EZPTZCommand.EZPTZCommandUp;
					}
					break;
					case 4: {
						 mYsPTZDir = EZConstants.EZPTZCommand.EZPTZCommandDown;
					}
					break;
				    }
		    	try {
						EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
						EZOpenSDK.getInstance().controlPTZ(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), mYsPTZDir, EZConstants.EZPTZAction.EZPTZActionSTART, 1);
					} catch (BaseException e) {
				 		e.printStackTrace();
				 	    } 
	             }
	         });
	     thread.start();
		 // Removing the pending stop first keeps a single delayed stop queued, timed from the
		 // latest call.
		 mHandler.removeCallbacks(mDelayRunable);
		 mHandler.postDelayed(mDelayRunable, 500);

	  return true;
  }
  
  public void StartAllVideoCnnt(){
  }
  
  
  /**
   * Sound and voice talk are kept mutually exclusive: turning on sound also clears talk mode.
   */
  public boolean StartAudio(String serialNo)
  {
	int camerahardwareindex = GetIndexOfCam(serialNo);
     if (camerahardwareindex == -1) {
			return false;
	 }
     if ((mEZPlayer == null) || (mVideoData[camerahardwareindex].deviceInfo == null)) {
			return false;
     }
     mVideoData[camerahardwareindex].audioOn = true;
	 mEZPlayer.openSound();
	 mVideoData[camerahardwareindex].talkOn = false;
	 mEZPlayer.setVoiceTalkStatus(false);
	 return true;
  }
  
  public void StartRecord(String serialNo, String folderPath, String fileName)
  {
    // Recording needs the same SD card checks as capture: a usable card and at least 10 MiB free.
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
    if (!SDCardUtil.isSDCardUseable()) {
      Utils.showToast(mActivity, R.string.remoteplayback_SDCard_disable_use);
      return;
    }
    if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
      Utils.showToast(mActivity, R.string.remoteplayback_record_fail_for_memory);
      return;
    }
    
    if (mEZPlayer != null)
    {
      mVideoData[camerahardwareindex].recordOn = true;
      // When the player refuses to start, the flag is rolled back and the local record is stopped,
      // so isRecordOn stays false.
      if (mEZPlayer.startLocalRecordWithFile(folderPath + "/" + fileName)) {
    	  Utils.showToast(mActivity, R.string.start_recorder);
      } else {
          mVideoData[camerahardwareindex].recordOn = false;
          mEZPlayer.stopLocalRecord();
      }
    }
  }
  
  /**
   * Enters talk mode and mutes playback; a device with no talkback support gets a toast and false.
   */
  public boolean StartTalk(String serialNo)
  {
	    int camerahardwareindex = GetIndexOfCam(serialNo);
	     if (camerahardwareindex == -1) {
				return false;
		 }
	     if ((mEZPlayer == null) || (mVideoData[camerahardwareindex].deviceInfo == null)) {
				return false;
	     }
	     EZConstants.EZTalkbackCapability b = mVideoData[camerahardwareindex].deviceInfo.isSupportTalk();
	     if (b == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
	        Log.d(TAG, "lxjtalk _4 not support voice talk");
	    	Utils.showToast(mActivity, "不支持对讲");
	        return false;
	     } 
	     // A second call while talk is already on changes nothing and still returns true.
	     if (!mVideoData[camerahardwareindex].talkOn) {
	        Log.d(TAG, "lxjtalk _3 StartTalk");
	        mVideoData[camerahardwareindex].talkOn = true;
		    mEZPlayer.setVoiceTalkStatus(true);
		    mVideoData[camerahardwareindex].audioOn = false;
		    mEZPlayer.closeSound();
	     }
		 return true;
  }
  
  /**
   * Registers a camera in its existing slot or in the first free one, and returns false only when
   * all 32 slots are taken.
   */
  public boolean StartVideo(String name, byte avId, String serialNo, String userName, String pwdStr, byte camNo) {
	  int camerahardwareindex = GetIndexOfCam(serialNo);
	  
	  if (camerahardwareindex == -1) {
		  Log.d(TAG, "av StartVideo: _1");
		  camerahardwareindex = GetLastIndexOfCam();
	  }
	  Log.d(TAG, "av StartVideo: _3 index="+camerahardwareindex);
	  
	  if (camerahardwareindex < 0) {
		  return false;
	  }
	  Log.d(TAG, "av StartVideo: index: "+camerahardwareindex);
	   
	  // The slot object is replaced, so device info, camera info and status are lost;
	  // GetCameraInfoList must run again before this camera can stream.
	  mVideoData[camerahardwareindex] = new VideoData(userName, serialNo, pwdStr, camNo);
	  mVideoData[camerahardwareindex].name = name;
	  mVideoData[camerahardwareindex].avId = avId;
	  
	  // When getCharSetType reports 0 for the user name, that name becomes the account used for
	  // token requests.
	  if (CommonUtils.getCharSetType(userName)==0)  //这是电话号码
		 this.mYs7Account = userName;
	  
	  return true;
  }

  /**
   * Starts live play for a slot that already has camera info and is not playing. On success the
   * status stays logging-in until handleMessage receives the play-success message.
   */
  public boolean StartVideoLiveStream(String serialNo)
  {
	Log.d(TAG, "av StartVideoLiveStream  did: "+serialNo);
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
	}
	EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
	
	Log.d(TAG, "av s_2_2    STATUS_PLAY[3] == mVideoStatus: "+mVideoData[camerahardwareindex].status);

	// A slot without camera info has not been matched by DeviceListTask yet, and a playing slot is
	// left alone to avoid a second start.
	if ((cameraInfo == null) || (STATUS_PLAY == mVideoData[camerahardwareindex].status)) {
		Log.d(TAG, "av StartVideoLiveStream failed:" + (cameraInfo == null) + ",did:" + serialNo);
		return false;
	}
	if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
		return false;
	}
	// The status is set before the player checks below, so an early return leaves the slot
	// logging-in.
	mVideoData[camerahardwareindex].status = STATUS_LOGINING;

	if (mEZPlayer == null) {
		// The player binds to the serial and channel of the camera that creates it, and later
		// calls reuse it until StopVideoLiveStream clears it.
		mEZPlayer = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
	}
	if (mEZPlayer == null) {
		return false;
	}
	EZDeviceInfo mDeviceInfo = mVideoData[camerahardwareindex].deviceInfo;
	if ( mDeviceInfo == null) {
		return false;
	}
	// For encrypted devices the stored slot password is handed to the player as its verification
	// code.
	if (1 == mDeviceInfo.getIsEncrypt())
	{
		if (mVideoData[camerahardwareindex].password != null) {
			mEZPlayer.setPlayVerifyCode(mVideoData[camerahardwareindex].password);
		}
	}
	// The handler and surface must be attached before startRealPlay, so SDK events reach
	// handleMessage and video reaches the current holder, which surfaceCreated sets.
	mEZPlayer.setHandler(mHandler);
	mEZPlayer.setSurfaceHold(mRealPlaySh);
	mEZPlayer.startRealPlay();
	if (mLocalInfo != null) {
		Log.d(TAG, "av s_H");
	}
    // View changes are posted to the UI thread because this method also runs on worker threads,
    // for example from SetResolution.
    mActivity.runOnUiThread(new Runnable() {
        public void run()
        {
            Log.d(TAG, "av s_L");
    	  mRealPlaySv.setBackgroundColor(Color.alpha(0));
    	  Log.d(TAG, "av s_M");
        }
      });
	
	return true;
  }
  
  /**
   * Only forgets the slots. Call StopAllVideoCnnt first while a stream is live, because once a
   * slot is cleared StopVideoLiveStream can no longer find its serial.
   */
  public void StopAllVideo(){
	  for (int i = 0; i < DEFAULT_IPCMA_NUM; i++){
		  mVideoData[i] = null;
	  }
  }
  
  public void StopAllVideoCnnt(){
	  for (int i = 0; i < DEFAULT_IPCMA_NUM; i++){
		  // The scan skips empty slots instead of stopping at them.
		  if (mVideoData[i] != null && mVideoData[i].getDeviceId() != null)
			  StopVideoLiveStream(mVideoData[i].getDeviceId());
	  }
  }
  
  public boolean StopAudio(String dstcr) {
	int camerahardwareindex = GetIndexOfCam(dstcr);
    if (camerahardwareindex == -1) {
		return false;
	}
	if ((mEZPlayer == null) || (mVideoData[camerahardwareindex].deviceInfo == null)) {
		return false;
	}
	// Sound and talk are turned off only while sound is on; otherwise the call just returns true.
	if (mVideoData[camerahardwareindex].audioOn) {
	      mVideoData[camerahardwareindex].talkOn = false;
		  mEZPlayer.setVoiceTalkStatus(false);
		  mVideoData[camerahardwareindex].audioOn = false;
		  mEZPlayer.closeSound();
	      Log.d(TAG, "lxjtalk _2 StopAudio");
	}
	return true;
  }

  public void StopRecord(String serialNo)
  {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
    if (mEZPlayer != null)
    {
      // A stop is sent and the success toast shown only when a recording was started through
      // StartRecord.
      if (mVideoData[camerahardwareindex].recordOn)
      {
        if (mVideoData[camerahardwareindex].recordOn)
        {
          mVideoData[camerahardwareindex].recordOn = false;
          mEZPlayer.stopLocalRecord();
        }
        Utils.showToast(mActivity, R.string.remoteplayback_record_success);
      }
    }
  }
  
  /**
   * Leaving talk mode switches the player back to listening, with sound on.
   */
  public boolean StopTalk(String serialNo) {
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
	}
	if (mEZPlayer == null) {
		return false;
	}
    Log.d(TAG, "lxjtalk _3 StopTalk");
	mVideoData[camerahardwareindex].talkOn = false;
	mEZPlayer.setVoiceTalkStatus(false);
	mVideoData[camerahardwareindex].audioOn = true;
	mEZPlayer.openSound();
	
	return true;

  }
  
  /**
   * Marks the slot stopped even when no player exists, ends recording and voice talk, then
   * releases the player and blackens the view.
   */
  public boolean StopVideoLiveStream(String serialNo) {
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
	}
	mVideoData[camerahardwareindex].status = STATUS_STOP;
	if (mEZPlayer == null) {
		return false;
	}
	
	Log.d(TAG,"StopVideoLiveStream");
	
	// Recording and voice talk are shut down before the player is cleared, because both helpers
	// return early once mEZPlayer is null.
	StopRecord(serialNo);
	EnableVoiceTalk(false,serialNo);
	mEZPlayer.stopRealPlay();
	mEZPlayer = null;
    mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
        	  mRealPlaySv.setBackgroundColor(Color.BLACK);
            }
          });
	
	return false;
  }

  /**
   * Only pushes the stored state of the camera to the delegate; the stream itself is not changed.
   */
  public void SwitchToCam(String serialNo) {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
	if (delegate != null)
    {
      delegate.UpdateVideState(serialNo, isOnLine(serialNo) == 0, isVideoOn(serialNo), this.mVideoData[camerahardwareindex].hint);
    }
    
  }
  

  /**
   * Toggles arming: a current defence value of 0 sends true (arm), and any other value sends
   * false.
   */
  public void UpdateDefence(String serialNo){
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
    if (mVideoData[camerahardwareindex].cameraInfo == null) {
		return;
	}
    new DefenceTask(this.mVideoData[camerahardwareindex].cameraInfo, this.mVideoData[camerahardwareindex].deviceInfo).execute(new Boolean[] { Boolean.valueOf(this.mVideoData[camerahardwareindex].deviceInfo.getDefence() == 0) });
  }
  
  /**
   * The flip command goes to the cloud on a background thread and runs only while a player exists;
   * a failure is only logged.
   */
  public void setPtzFlip(String serialNo)
  {
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	}
    if (mVideoData[camerahardwareindex].cameraInfo == null) {
		return;
	}
	if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
		Utils.showToast(mActivity, R.string.local_network_exception);
		return;
	}
	if (mEZPlayer != null)
      new Thread()
      {
        public void run()
        {
          EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
          try
          {
            EZOpenSDK.getInstance().controlVideoFlip(cameraInfo.getDeviceSerial(), 
              cameraInfo.getCameraNo(), EZConstants.EZPTZDisplayCommand.EZPTZDisplayCommandFlip);
          } catch (BaseException e) {
            e.printStackTrace();
          }
        }
      }.start();
  }
  


  /**
   * Message codes matched against Message.what in handleMessage; 103, play failure, is matched as
   * a literal there.
   */
  protected static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
  protected static final int MSG_TALK_FAILED = 114;
  protected static final int MSG_REALPLAY_SET_DEVICEINFO_SUCCESS = 105;
  protected static final int MSG_REALPLAY_ENCRYPT_PWD_ERROR = 112;
  protected static final int MSG_REALPLAY_PASSWORD_ERROR = 111;
  protected static final int MSG_REAL_PLAY_STOP = 125;
  protected static final int MSG_REAL_PLAY_SET_RESOLUTION_FAIL = 106;
  protected static final int MSG_REAL_PLAY_RECORD_SUCCEED = 127;
  protected static final int MSG_REAL_PLAY_RECORD_FAIL = 108;
  protected static final int MSG_REAL_PLAY_PTZ_CONTROL_FAIL = 124;
  protected static final int MSG_CAPTURE_SUCCESS = 133;
  /**
   * Slot states run from 1 to 4, while a new slot starts at 0, which none of these constants
   * cover.
   */
  protected static final int STATUS_LOGINING = 1;
  protected static final int STATUS_LOGIN_SUCCESS = 2;
  protected static final int STATUS_PLAY = 3;
  protected static final int STATUS_STOP = 4;


/**
 * Returns 3 when the slot or its camera info is missing, 0 for logging-in, stopped or playing, and
 * 2 otherwise. For example, a matched slot with status 0 or login-success gives 2.
 */
public byte isOnLine(String serialNo)
  {
	Log.d(TAG,"av_g");
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return 0x3;
	}
    if (mVideoData[camerahardwareindex].cameraInfo == null) {
		return 0x3;
	}
    if ((mVideoData[camerahardwareindex].status == STATUS_LOGINING) || 
    		(mVideoData[camerahardwareindex].status == STATUS_STOP) ||
    		(mVideoData[camerahardwareindex].status == STATUS_PLAY)) {
    	return 0x0;
	}
    return 0x2;
  }
  
  /**
   * Counts a stream as on from the moment a start is requested, not only after the play-success
   * message arrives.
   */
  public boolean isVideoOn(String serialNo)
  {
	Log.d(TAG,"av_h");
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
	    return false;
	}
    return (mVideoData[camerahardwareindex].status == STATUS_PLAY) || mVideoData[camerahardwareindex].status == STATUS_LOGINING;  
  }

  

/**
 * Inner, non-static class: each slot is built against the outer activity, which supplies the
 * default hint text.
 */
public class VideoData {
	  public  String userName = null;
	  public  String deviceId = null;
	  public  String password = null;
	  public  byte cameraNo = 0;
	  
	  public  String name = null;
	  public  String hint = new String(mActivity.getString(R.string.video_unknowndevice));
	  /**
	   * 0 until DeviceListTask or a start request moves it to one of the STATUS constants.
	   */
	  public  int status = 0;
	  /**
	   * -1 until SetResolution stores a level index.
	   */
	  public  int	resolution = -1; //当前摄像机的视频 resolution
	  public  boolean audioOn = false;
	  public  boolean talkOn = false;
	  public  boolean recordOn = false;
	  
	  public byte		avId = -1;
		  
      /**
       * Both are filled only by DeviceListTask; cameraInfo can stay null when the device list has
       * no matching channel.
       */
      EZDeviceInfo deviceInfo = null;
      EZCameraInfo cameraInfo = null;

      public VideoData(String user, String did, String pwd, byte camNo){
    	userName = user;
    	deviceId = did;
    	password = pwd;
    	cameraNo = camNo;
      }
      
      public byte getCameraNo()
      {
        return this.cameraNo;
      }
      public String getDeviceId() {
		return this.deviceId;
	  }
  }

// 播放sdk返回msg的handle 没有区分具体摄像机, 一律按当前摄像机处理
  public boolean handleMessage(Message paramMessage)
  {
	  Log.d(this.TAG, "lxjtalk Receive Msg:"+paramMessage.what);
	  // SDK messages carry no camera id, so each one is applied to the current camera, and they
	  // are ignored while that camera has no slot.
	  int camerahardwareindex = GetIndexOfCam(this.mCurCamera);
	  if (camerahardwareindex == -1) {
	    return false;
	  }
	  
	  Log.d(this.TAG, "av Receive_2 Msg:"+paramMessage.what);

	  int i = paramMessage.what;
	  switch (i)
	  {
	  default: 
		  
		  break;
	  // Play success is the only place that sets a slot to playing after a start request.
	  case MSG_REALPLAY_PLAY_SUCCESS: 
	  	Log.d(TAG, "av Receive MSG_REALPLAY_PLAY_SUCCESS");
	  	mVideoData[camerahardwareindex].hint = this.mActivity.getString(R.string.video_online);
	    mVideoData[camerahardwareindex].status = STATUS_PLAY;
	    setRealPlaySvLayout(mCurCamera);
	    Log.d(TAG, "av Receive SUCCESS _3");
	    break;
	  // Talk mode is left first so sound returns; the delegate gets code 1 before the error toast
	  // is shown.
	  case MSG_TALK_FAILED:
		StopTalk(this.mCurCamera);
		if (delegate != null) {
	        delegate.HandleCamFailed((byte) 1);
	        Log.d(TAG, "lxjtalk delegate.HandleCamFailed(CAM_FAILED_VOICE)");
	    }
		handleVoiceTalkFailed((ErrorInfo)paramMessage.obj);
		break;
	  case MSG_REALPLAY_SET_DEVICEINFO_SUCCESS: 
	    handleSetVedioModeSuccess(this.mCurCamera);
	    break;
	  case MSG_REAL_PLAY_SET_RESOLUTION_FAIL:
	    Utils.showToast(mActivity, R.string.realplay_set_vediomode_fail, paramMessage.arg1);
	    break;
	  case MSG_REALPLAY_ENCRYPT_PWD_ERROR: 
	    // The status is moved out of logging-in before the password handling runs, and that
	    // handling then stops the stream.
	    mVideoData[camerahardwareindex].status = STATUS_LOGIN_SUCCESS;
	    handlePasswordError(this.mCurCamera, R.string.realplay_encrypt_password_error_title, R.string.realplay_encrypt_password_error_message, 0);
	    break;
	  case MSG_REALPLAY_PASSWORD_ERROR: 
	    mVideoData[camerahardwareindex].status = STATUS_LOGIN_SUCCESS;
	    handlePasswordError(this.mCurCamera, R.string.realplay_password_error_title, R.string.realplay_password_error_message3, R.string.realplay_password_error_message1);
	    break;
	  case MSG_REAL_PLAY_STOP:
		mVideoData[camerahardwareindex].status = STATUS_STOP;
		mVideoData[camerahardwareindex].hint = this.mActivity.getString(R.string.video_online);
	    break;
	  case MSG_REAL_PLAY_RECORD_SUCCEED: 
	      // The delegate receives the logging-in state together with the online hint here.
	      mVideoData[camerahardwareindex].status = STATUS_LOGINING;
	      mVideoData[camerahardwareindex].hint = this.mActivity.getString(R.string.video_online);
	      if (delegate != null) {
	        delegate.UpdateVideState(mVideoData[camerahardwareindex].deviceId, isOnLine(mVideoData[camerahardwareindex].deviceId) == 0, isVideoOn(mVideoData[camerahardwareindex].deviceId), mVideoData[camerahardwareindex].hint);
	      }
	      break;
	  case MSG_REAL_PLAY_RECORD_FAIL: 
	    StopRecord(this.mCurCamera);
	    Utils.showToast(mActivity, R.string.remoteplayback_record_fail);
	    break;
	  case MSG_REAL_PLAY_PTZ_CONTROL_FAIL: 
	    handlePtzControlFail(paramMessage);
	    break;
	  case MSG_CAPTURE_SUCCESS:
	     mVideoData[camerahardwareindex].status = STATUS_PLAY;
	     break;
	  // Code 103 carries an ErrorInfo in obj, and its error code decides the handling in
	  // handlePlayFail.
	  case 103: 
	    handlePlayFail(this.mCurCamera, ((ErrorInfo)paramMessage.obj).errorCode);
	    Log.d(this.TAG, "camera errorCode:" + ((ErrorInfo)paramMessage.obj).errorCode);
	    break;
	  }
	  // Returning false lets the player's message go through normal Handler dispatch as well.
	  return false;
  }
  
  /**
   * Turns a play error code into a hint for the delegate, a dialog, or a token refresh. Cases that
   * leave the hint empty re-apply the view layout instead.
   */
  private void handlePlayFail(String cameraId, int errorCode){
	
	final int camerahardwareindex = GetIndexOfCam(cameraId);
	if (camerahardwareindex == -1) {
		return;
	}
    String hint = null;
    Log.d(TAG,"handlePlayFail:"+errorCode);
    switch (errorCode)
    {
    // -1003 sets no hint, so control falls to the layout branch at the end.
    case -1003: 
      break;
    case -1001:
      handlePasswordError(cameraId, R.string.realplay_password_error_title, R.string.realplay_password_error_message3, R.string.realplay_password_error_message1);
      return;
    case -1002: 
      hint = mActivity.getString(R.string.device_password_is_null);
      break;
    case 380121: 
    case 102003: 
      hint = mActivity.getString(R.string.realplay_fail_device_not_exist);
      break;
    case 101011: 
      Log.d(TAG,"av openYSServiceDialog_42");
      openYSServiceDialogIsOpened = true;
      // This code opens the account service dialog; no hint is set, so the layout branch runs
      // afterward.
      YSServiceDialog.show(mActivity, this, mYs7Account);
      Log.d(TAG,"av openYSServiceDialog_43");
      break;
    case 102009: 
      hint = mActivity.getString(R.string.realplay_fail_connect_device);
      break;
    // The empty token makes GetCameraInfoList's condition true, so it requests a new token before
    // reloading the device list.
    case 110002: 
    case 110003: 
    case 380128:
    case 120004:
    case 380253:
      // 清掉 accesstoken 后重新申请并获取摄像机列表
      EZOpenSDK.getInstance().setAccessToken("");
      GetCameraInfoList();
      return;
    case 120005:
      // The verification dialog calls back onSecureValidate, which restarts the stream on code 0.
      SecureValidateDialog.show(mActivity, this);
      break;
    default: 
      hint = Utils.getErrorTip(mActivity, R.string.realplay_play_fail, errorCode);
    }
    // Only a non-empty hint is stored and reported; the layout branch never touches the slot's
    // hint.
    if (!TextUtils.isEmpty(hint))
    {
      mVideoData[camerahardwareindex].hint = hint;
      if (delegate != null) {
        delegate.UpdateVideState(mVideoData[camerahardwareindex].deviceId, isOnLine(mVideoData[camerahardwareindex].deviceId) == 0, isVideoOn(mVideoData[camerahardwareindex].deviceId), mVideoData[camerahardwareindex].hint);
      }
    }
    else {
      setRealPlaySvLayout(cameraId);
    }
  }
  

  private void handleVoiceTalkFailed(ErrorInfo errorInfo)
  {
	int strID;
    switch (errorInfo.errorCode)
    {
      // Two talk error codes have their own messages; any other code shows a generic message with
      // the code and is written to the file log.
      case 400904: 
	  	  strID = R.string.realplay_play_talkback_fail_ison;
	      break;
      case 400905: 
	  	  strID = R.string.realplay_play_talkback_fail_privacy;
	  	  break;
      default:
          Utils.showToast(mActivity, R.string.realplay_play_talkback_fail, errorInfo.errorCode);
          FileLogger.logDebug(TAG,"lxjtalk "+errorInfo.toString());
          return;
    }
    Utils.showToast(mActivity, strID);
  }
  
  private void handlePtzControlFail(Message paramMessage) {
	int strID;
	Log.d(TAG,"handlePtzControlFail:"+paramMessage.arg1);
    // arg1 holds the PTZ error code; it is also shown in the toast next to the mapped message.
    switch (paramMessage.arg1)
    {
    case 380500:
     strID = R.string.camera_lens_too_busy;
      break;
    case 380508: 
    case 380507: 
    case 380512:
    	strID = R.string.ptz_operation_too_frequently;
    	break;
    case 380514:
    	strID = R.string.ptz_mirroring_failed;
    	break;
    case 380503:
    	strID = R.string.ptz_preset_invalid_position_failed;
    	break;
    case 380506:
    	strID = R.string.ptz_is_preseting;
    	break;
    case 380510:
    	strID = R.string.ptz_preset_exceed_maxnum_failed;
    	break;
    case 380511:
        strID = R.string.ptz_privacying_failed;
    	break;
    case 380502:
        strID = R.string.ptz_control_timeout_cruise_track_failed;
    	break;
    case 380505:
    	strID = R.string.ptz_preset_sound_localization_failed;
    	break;
    case 380504:
    	strID = R.string.ptz_preset_current_position_failed;
    	break;
    // These codes are dropped without a toast.
    case 380501:
    case 380509:
    case 380513:
    case 380515:
    case 380516:
    case 380517:
    case 380518:
    	return;
    default: 
    	strID = R.string.ptz_operation_failed;
    	break;
    }
    Utils.showToast(mActivity, strID, paramMessage.arg1);
  }
  
  private void handleSetVedioModeSuccess(String cameraId) {
        int camerahardwareindex = GetIndexOfCam(cameraId);
	if (camerahardwareindex == -1) {
		return;
	}
    // A new video mode needs a restart to take effect; a camera that is not playing picks it up on
    // its next start.
    if (mVideoData[camerahardwareindex].status == STATUS_PLAY)
    {
      StopVideoLiveStream(cameraId);
      StartVideoLiveStream(cameraId);
      FileLogger.logDebug(TAG,"av StartVideoLiveStream _6");
    }
  }

  //获得取空闲播放摄像机索引
  private int GetLastIndexOfCam(){
	  // Returns the first slot that is null or has no device id, or -1 when all 32 hold cameras;
	  // for example, cameras in slots 0 and 1 give 2.
	  int index = 0;
	  for (index = 0; index < DEFAULT_IPCMA_NUM; index++) {
			 if (mVideoData[index] == null) {
					 break;
			 } else {
					  if (null == mVideoData[index].getDeviceId()) {
						  break;
					  }
			 	}
		 	}
		 	int camerahardwareindex = index >= DEFAULT_IPCMA_NUM ? -1 : index;
		 	return camerahardwareindex;
  }
  
  //获得指定播放摄像机索引, 遇到空位即停止查找
  private int GetIndexOfCam(String serialNo){
	  // Linear scan that gives up at the first empty slot, which relies on slots being filled
	  // without gaps. With cameras A and B in slots 0 and 1, "A" gives 0 and "C" gives -1 at slot
	  // 2; 32 full slots with no match also end at -1.
	  int index = 0;
	  while (index < DEFAULT_IPCMA_NUM) {
		  if ((mVideoData[index] == null) || (mVideoData[index].getDeviceId() == null)) {
			  return -1;
		  }
		  if (mVideoData[index].getDeviceId().equals(serialNo)) {
			  break;
		  }
		  index++;
	  }
	  int camerahardwareindex = index < DEFAULT_IPCMA_NUM ? index : -1;
	  return camerahardwareindex;
  }
  
  
//获得指定播放摄像机索引, 遇到空位即停止查找
  private int GetIndexOfCamNo(String serialNo, byte camNo){
	  // Same scan as GetIndexOfCam, but both the serial and the channel number must match, so one
	  // serial can appear in several slots.
	  int index = 0;
	  while (index < DEFAULT_IPCMA_NUM) {
		  if ((mVideoData[index] == null) || (mVideoData[index].getDeviceId() == null)) {
			  return -1;
		  }
		  if (mVideoData[index].getDeviceId().equals(serialNo) && (camNo == mVideoData[index].getCameraNo())) {
			  break;
		  }
		  index++;
	  }
	  int camerahardwareindex = index < DEFAULT_IPCMA_NUM ? index : -1;
	  return camerahardwareindex;
  }
  
  
  /**
   * Stops the stream, which sets the slot to stopped, and re-applies the layout. With camera info
   * present and the network up, the slot is then marked logging-in without the player being
   * restarted.
   */
  private void handlePasswordError(String cameraId, int titleID, int messageID1, int messageID2)
  {
	  int camerahardwareindex = GetIndexOfCam(cameraId);
	   if (camerahardwareindex == -1) {
		  return;
	   }
	  StopVideoLiveStream(cameraId);
	  setRealPlaySvLayout(cameraId);
	  Log.d(TAG, "startRealPlay");
	  if ((mVideoData[camerahardwareindex].cameraInfo == null) || (mVideoData[camerahardwareindex].status == STATUS_LOGINING) || (
			  mVideoData[camerahardwareindex].status == STATUS_PLAY)) {
		  return;
	  }
	  if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
		   return;
	  }
	  mVideoData[camerahardwareindex].status = STATUS_LOGINING;
  }


  
  public EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int local) {
      if (deviceInfo == null) {
        return null;
      }
      EZCameraInfo cameraInfo = null;
      // Returns null for a null device, zero cameras, a missing list, or an index past the end;
      // for example, a list of size 1 with local 1 gives null.
      if ((deviceInfo.getCameraNum() <= 0) || (deviceInfo.getCameraInfoList() == null) || (deviceInfo.getCameraInfoList().size() <= local)) {
        return cameraInfo;
      }
      cameraInfo = (EZCameraInfo)deviceInfo.getCameraInfoList().get(local);
      return cameraInfo;
  }
  
  /**
   * Registered as a click listener but only logs.
   */
  public void onClick(View view)
  {
	  Log.d(TAG, "av  onClick");

  }
  
  public void onOpenYSService(int code, String message, Bundle bundle) {
	    String account = "";
	    Log.d(TAG,"av onOpenYSService _Override _1");
	    if (bundle != null) {
	      account = bundle.getString("phone", "");
	    }
	    Log.d(TAG,"av onOpenYSService _Override _2");
	    // Success needs code 0 and a "phone" entry in the bundle equal to the current account; it
	    // restarts the current camera and reloads the device list.
	    if ((code == 0) && (account.equals(mYs7Account))) {
		    
		    Log.d(TAG,"av onOpenYSService _Override _3");
	      StartVideoLiveStream(mCurCamera);
	      FileLogger.logDebug(TAG,"av StartVideoLiveStream _8");
	      GetCameraInfoList();
	      Log.d(TAG,"av onOpenYSService _Override _5");
	      
	      return;
	    }
	    // A mismatched account adds its own toast, and the dialog's message and code are always
	    // shown after it.
	    if (!account.equals(mYs7Account)) {
	      Log.d(TAG,"av onOpenYSService _Override _6");
	      Utils.showToast(mActivity, R.string.ys_account_not_match);
	    }
	    
	    Log.d(TAG,"av onOpenYSService _Override _7");
	    Utils.showToast(mActivity, message + "(" + code + ")");
	    Log.d(TAG,"av onOpenYSService _Override _8");

	  }
  
  /**
   * Any code other than 0 leaves the stream stopped.
   */
  public void onSecureValidate(int code) {
	    if (code == 0) {
	      StartVideoLiveStream(mCurCamera);
	    FileLogger.logDebug(TAG,"av StartVideoLiveStream _7");
	    }
	  }
  

  /**
   * Fetches up to 32 devices off the main thread, then on the main thread matches them to slots by
   * serial, sets hints and states, and restarts the current camera.
   */
  private class DeviceListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>>
  {
    private int errorCode;
    
    protected List<EZDeviceInfo> doInBackground(Void... params)
    {
      if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
        // 120006 is used locally to mean no network, the same value DeleteDeviceTask uses.
        this.errorCode = 120006;
        return null;
      }
      try
      {
        this.errorCode = 0;
        // Requests page 0 with 32 entries, the same number as the slot count.
        return EZOpenSDK.getInstance().getDeviceList(0, 32);
      } catch (BaseException e) {
        // The error code comes from the SDK exception's ErrorInfo and is only logged on the
        // failure path below.
        this.errorCode = e.getObject().errorCode;
      }
      return null;
    }
    
    protected void onPostExecute(List<EZDeviceInfo> result)
    {
      super.onPostExecute(result);
      Log.d(TAG, "av Get camera list:onPostExecute______");
      if (result != null)
      {
        // 按序列号匹配设备, 序列号后带 "#通道号" 的是NVR下的摄像机
        for (int index = 0; (index < DEFAULT_IPCMA_NUM) && (mVideoData[index] != null); index++)
        {
          String deviceId = mVideoData[index].deviceId;
          for (int i = 0; i < result.size(); i++)
          {
            String deviceSerial = result.get(i).getDeviceSerial();
            // A match is a substring test: a plain camera id equals the serial, while an NVR
            // channel id is longer and carries "#" followed by the channel.
            if (deviceId.contains(deviceSerial))
            {
              // An exact match uses the slot's own channel number as the list index, and the
              // current camera is restarted so it plays with the new info.
              if (deviceId.length() == deviceSerial.length())
              {
                mVideoData[index].deviceInfo = result.get(i);
                mVideoData[index].cameraInfo = getCameraInfoFromDevice(mVideoData[index].deviceInfo, mVideoData[index].cameraNo);
                Log.d(TAG, "av camera is 异步线程获得 match 权限: " + deviceSerial + "  == " + mCurCamera + "  No" + (int) mVideoData[index].cameraNo);
                if (!openYSServiceDialogIsOpened && mCurCamera.equals(deviceSerial))
                {
                  StopVideoLiveStream(deviceSerial);
                  SystemClock.sleep(500L);
                  StartVideoLiveStream(deviceSerial);
                }
                break;
              }
              if (deviceId.length() > deviceSerial.length())
              {
                try
                {
                  // The text after the first "#" becomes the list index; for example, "ABC#2"
                  // matched to serial "ABC" takes entry 2. A missing or non-numeric part is caught
                  // and the slot stays unmatched.
                  int channelNo = Integer.valueOf(deviceId.split("#")[1]);
                  mVideoData[index].deviceInfo = result.get(i);
                  mVideoData[index].cameraInfo = getCameraInfoFromDevice(mVideoData[index].deviceInfo, channelNo);
                  Log.d(TAG, "av nvr is match:" + deviceSerial + ",#" + channelNo);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
        
        // Slots with both infos become logging-in and online; slots without camera info get the
        // unknown-device hint; the rest get the connecting hint.
        for (int index = 0; (index < DEFAULT_IPCMA_NUM) && (mVideoData[index] != null); index++)
        {
          if ((mVideoData[index].cameraInfo != null) && (mVideoData[index].deviceInfo != null)) {
            mVideoData[index].status = STATUS_LOGINING;
            mVideoData[index].hint = mActivity.getString(R.string.video_online);
          } else if (mVideoData[index].cameraInfo == null) {
            mVideoData[index].hint = mActivity.getString(R.string.video_unknowndevice);
          } else {
            mVideoData[index].hint = mActivity.getString(R.string.video_cnnt);
          }
        }
        return;
      }
      
      Log.d(TAG, "av Get camera list failed, error:" + this.errorCode);
      // On any failed list fetch a new token is requested; when it is non-empty, the whole list
      // load starts again through GetCameraInfoList.
      if ((this.errorCode != 0) || ((this.errorCode == 0) && (result == null)))
      {
        try
        {
          if (mYs7Account != null) {
            String access_token = new AccessTokenFetcher(YsAppConfig.appKey, 
                YsAppConfig.appSecret).fetch(mYs7Account);
            if ((access_token != null) && (!access_token.equals(""))) {
              EZOpenSDK.getInstance().setAccessToken(access_token);
              GetCameraInfoList();
            }
          } else {
            Utils.showToast(mActivity, R.string.ys_account_invalid);
          }
        } catch (BaseException e) {
          e.printStackTrace();
          Log.d(TAG, "av openYSServiceDialog_32");
          openYSServiceDialogIsOpened = true;
          // HikYSClient.this is needed here because, inside the task, a plain this would name the
          // task rather than the dialog listener.
          YSServiceDialog.show(mActivity, HikYSClient.this, mYs7Account);
        }
      }
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  

  /**
   * Sets arming on the cloud for one device and, on success, updates the cached device info so
   * isDefenceOn reflects it.
   */
  private class DefenceTask extends AsyncTask<Boolean, Void, Boolean>
  {
    private EZCameraInfo cameraInfo;
    private EZDeviceInfo deviceInfo;
    private int errorCode;
    boolean defenceOn;
    public DefenceTask(EZCameraInfo cameraInfo, EZDeviceInfo deviceInfo)
    {
      this.cameraInfo = cameraInfo;
      this.deviceInfo = deviceInfo;
    }
    
    protected Boolean doInBackground(Boolean... params)
    {
      // Returns null without a network, which onPostExecute treats as failure.
      if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
        return null;
      }
      // params[0] is true to arm and false to disarm, as built by UpdateDefence.
      this.defenceOn = params[0].booleanValue();
      Boolean result = Boolean.valueOf(false);
      try
      {
        result = Boolean.valueOf(EZOpenSDK.getInstance().setDefence(this.cameraInfo.getDeviceSerial(), this.defenceOn ? EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN : EZConstants.EZDefenceStatus.EZDefence_IPC_CLOSE));
      } catch (BaseException e) {
        e.printStackTrace();
        this.errorCode = e.getObject().errorCode;
      }
      return result;
    }
    
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);
      if ((result != null) && result.booleanValue())
      {
        this.deviceInfo.setDefence(this.defenceOn ? 1 : 0);
        Utils.showToast(mActivity, this.deviceInfo.getDefence() == 1 ? R.string.device_defence_open_success : R.string.device_defence_close_success);
      } else {
        // The cached value is unchanged on failure, so a cached 0 means an arm attempt failed and
        // any other value means a disarm attempt failed.
        Utils.showToast(mActivity, this.deviceInfo.getDefence() == 0 ? R.string.device_defence_open_fail : R.string.device_defence_close_fail, this.errorCode);
      }
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  

  /**
   * Deletes one device from the cloud account behind a non-cancelable wait dialog and reports the
   * result with a toast.
   */
  private class DeleteDeviceTask extends AsyncTask<EZDeviceInfo, Void, Boolean>
  {
    private int errorCode = 0;
    private Dialog dialog;
    
    private DeleteDeviceTask() {}
    
    protected Boolean doInBackground(EZDeviceInfo... params)
    {
      if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
        this.errorCode = 120006;
        return null;
      }
      try
      {
        EZDeviceInfo deviceInfo = params[0];
        EZOpenSDK.getInstance().deleteDevice(deviceInfo.getDeviceSerial());
        return Boolean.valueOf(true);
      } catch (BaseException e) {
        this.errorCode = e.getErrorCode();
      }
      return null;
    }
    
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);
      // The dialog is created in onPreExecute, which always runs before this method, so it exists
      // here.
      this.dialog.dismiss();
      if ((result != null) && result.booleanValue()) {
        Utils.showToast(mActivity, R.string.detail_del_device_success);
      } else if (this.errorCode != 120006) {
        Utils.showToast(mActivity, R.string.alarm_message_del_fail_txt, this.errorCode);
      } else {
        Utils.showToast(mActivity, R.string.alarm_message_del_fail_network_exception);
      }
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog = new WaitDialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
      this.dialog.setCancelable(false);
      this.dialog.show();
    }
  }
  

  /**
   * Enabling starts the talk session with listening mode and sound on; disabling mutes, ends talk
   * mode and stops the session. StopVideoLiveStream relies on the disable branch.
   */
  public boolean EnableVoiceTalk(boolean enable,String serialNo) {
   int camerahardwareindex = GetIndexOfCam(serialNo);
   if (camerahardwareindex == -1) {
		return false;
    }
    if ((mEZPlayer == null) || (mVideoData[camerahardwareindex].deviceInfo == null)) {
		return false;
     }
    if (enable) {
	      mEZPlayer.startVoiceTalk();
	      mVideoData[camerahardwareindex].audioOn = true;
	  	    mEZPlayer.openSound();
		    mVideoData[camerahardwareindex].talkOn = false;
		    mEZPlayer.setVoiceTalkStatus(false);
		    Log.d(TAG, "lxjtalk _1 startVoiceTalk:");
	    } else {
		    mVideoData[camerahardwareindex].audioOn = false;
		    mEZPlayer.closeSound();
		    mVideoData[camerahardwareindex].talkOn = false;
		    mEZPlayer.setVoiceTalkStatus(false);
	        mEZPlayer.stopVoiceTalk();
		    Log.d(TAG, "lxjtalk _1 stopVoiceTalk");
	    }
      return true;
    }

 
  /**
   * Flag getters read the slot flags only, not the player, and return false for an unknown serial.
   */
  public boolean isAudioOn(String serialNo){
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
			return false;
    }
    return mVideoData[camerahardwareindex].audioOn;
  }
  
  public boolean isDefenceOn(String serialNo){
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
    }
    // Needs camera info, which is set by DeviceListTask; the defence value is then read from the
    // cached device info.
    if (mVideoData[camerahardwareindex].cameraInfo == null) {
		return false;
    }
    return mVideoData[camerahardwareindex].deviceInfo.getDefence() == 1;
  }
  
  public boolean isRecordOn(String serialNo)
  {
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
    }
    return mVideoData[camerahardwareindex].recordOn;
  }
  
  public boolean isTalkOn(String serialNo)
  {
	int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return false;
    }
    return mVideoData[camerahardwareindex].talkOn;
  }
  
  /**
   * Returning false leaves the touch event to the view's other handlers.
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
	  return false;
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    
   /**
    * The holder is saved for the next StartVideoLiveStream and handed to a running player. It is
    * ignored while no current camera is set, so SetCurCame must come before the surface is
    * created.
    */
   public void surfaceCreated(SurfaceHolder holder) {
	   Log.d(TAG,"av _hd1: "+mCurCamera);
       int camerahardwareindex = GetIndexOfCam(mCurCamera);
		if (camerahardwareindex == -1) {
			return;
	    }
		Log.d(TAG,"av _hd2");
	    if (this.mEZPlayer != null) {
	       this.mEZPlayer.setSurfaceHold(holder);
	    }
	    mRealPlaySh = holder;
	    Log.d(TAG,"av _hd3 surfaceCreated.SurfaceHolder="+mRealPlaySh);
   }
   

    /**
     * The player is detached from the holder before it goes away, and the holder is cleared so the
     * next start waits for a new surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        int camerahardwareindex = GetIndexOfCam(mCurCamera);
		if (camerahardwareindex == -1) {
			return;
	    }
 	    if (this.mEZPlayer != null) {
	       this.mEZPlayer.setSurfaceHold(null);
	    }
 	    this.mRealPlaySh = null;
    }
   
 /**
  * The serial is not used; the touch listener gets a scale of 4.0 and the full-screen rectangle
  * from LocalInfo.
  */
 private void setRealPlaySvLayout(String serialNo)
  {
    if (mLocalInfo != null) {
	  /*ImageWidth height*/
      mRealPlayTouchListener.setSacaleRect(4.0F, 0, 0, mLocalInfo.getScreenWidth(), mLocalInfo.getScreenHeight());
    }
    
  }

  /**
   * The callback is removed from the old view first, so surface events from a previous view no
   * longer reach this instance.
   */
  public void setSurfaceView(final SurfaceView surfaceView) {
	  Log.d(TAG,"av_f");
	  if (null != mRealPlaySv) {
		  mRealPlaySv.getHolder().removeCallback(this);
		  mRealPlaySv = null;
	  }
	  mRealPlaySv = surfaceView;
	  mRealPlaySv.getHolder().addCallback(this);
	  
 }
 
 
  /**
   * Runs PTZ zoom for a playing camera with zoom support. A scale above 1.01 zooms in and any
   * other non-zero scale zooms out, and a command goes out only when the direction changes.
   */
  public void startZoom(float scale, final String serialNo)
 {
   int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
    }
   if ((this.mEZPlayer == null) || (mVideoData[camerahardwareindex].status != STATUS_PLAY)) {
		return;
   }
   if (mVideoData[camerahardwareindex].deviceInfo.isSupportZoom())
   {
     // A direction change stops the running zoom first; for example, a running 1.3 followed by 0.8
     // stops the zoom-in and resets the state to 0.
     if (((this.mZoomScale > 1.01F ? 1 : 0) != (scale > 1.01F ? 1 : 0)) && (this.mZoomScale != 0.0F)) {
       Log.d(TAG, "startZoom stop:" + this.mZoomScale);
       try {
         EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
         EZOpenSDK.getInstance().controlPTZ(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), this.mZoomScale > 1.01F ? EZConstants.EZPTZCommand.EZPTZCommandZoomIn : EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
       }
       catch (BaseException e) {
         e.printStackTrace();
       }
       this.mZoomScale = 0.0F;
     }
     // Starts a new zoom only from the reset state or on a direction change, so repeated scales in
     // the same direction, such as 1.2 then 1.5, send nothing.
     if ((scale != 0.0F) && ((this.mZoomScale == 0.0F) || ((this.mZoomScale > 1.01F ? 1 : 0) != (scale > 1.01F ? 1 : 0)))) {
       this.mZoomScale = scale;
       Log.d(TAG, "startZoom start:" + this.mZoomScale);
       try {
         EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
         EZOpenSDK.getInstance().controlPTZ(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), scale > 1.01F ? EZConstants.EZPTZCommand.EZPTZCommandZoomIn : EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART, 1);
       }
       catch (BaseException e) {
         e.printStackTrace();
       }
     }
   }
 }
 
  private void stopZoom(String serialNo) {
    int camerahardwareindex = GetIndexOfCam(serialNo);
	if (camerahardwareindex == -1) {
		return;
	} 
	  if (this.mEZPlayer == null) {
		  return;
	  }
	  if ((mVideoData[camerahardwareindex].status != STATUS_PLAY) || (!mVideoData[camerahardwareindex].deviceInfo.isSupportZoom())) {
		  return;
	  }
	  // The stop names the direction recorded by startZoom, and resetting to 0 lets the next
	  // gesture start again.
	  if (this.mZoomScale != 0.0F) {
		Log.d(TAG, "stopZoom stop:" + this.mZoomScale);
		try {
	      EZCameraInfo cameraInfo = mVideoData[camerahardwareindex].cameraInfo;
	      EZOpenSDK.getInstance().controlPTZ(cameraInfo.getDeviceSerial(), 
	        cameraInfo.getCameraNo(), this.mZoomScale > 1.01F ? EZConstants.EZPTZCommand.EZPTZCommandZoomIn : EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
		} catch (BaseException e) {
	        e.printStackTrace();
	    }
		this.mZoomScale = 0.0F;
	    }
      }

}
