/*
 * Gson-mapped room response with a custom id, a client id and conference details; the nested type
 * splits the control-server and vtm addresses, written as host:port, into host and port.
 */
package com.oblatix.sdk.videotalk.util.resp;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**  
 * 房间信息返回
 */
public class RoomInfoResp extends BaseResp {
	@SerializedName("customId")	
	public String customId ; 
	
	@SerializedName("clientId")
	public String clientId;
	
	@SerializedName("conferenceInfos")
	public RoomConferenceInfos conferenceInfos ;

	public class RoomConferenceInfos {
		public int limit ;
		public int roomId ;
		public String controlServerAddress ;//控制VC服务器地址
		public String vtmAddress ;//流媒体服务器vtm地址
		
		public String getVcIp() {
			if (!TextUtils.isEmpty(controlServerAddress))
			{
				return controlServerAddress.split(":")[0];
			}
			return null;
		}
		
		public int getVcPort() {
			try {
				return Integer.parseInt(controlServerAddress.split(":")[1]);
			}
			catch (Throwable e)
			{
				return 0;
			}
			
		}
		
		public String getVtmIp() {
			if (!TextUtils.isEmpty(vtmAddress))
			{
				return vtmAddress.split(":")[0];
			}
			return null;
		}
		
		public int getVtmPort() {
			try {
				return Integer.parseInt(vtmAddress.split(":")[1]);
			}
			catch (Throwable e)
			{
				return 0;
			}
		}
		
	}
}
