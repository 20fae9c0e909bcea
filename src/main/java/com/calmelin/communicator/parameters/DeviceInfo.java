/*
 * Mutable device description with public fields; the six-argument constructor sets id, name, code,
 * description, type and enabled, and leaves extra, icon and simplifyMsg null, null and false.
 */
package com.calmelin.communicator.parameters;

public class DeviceInfo {

	public int id = 0;
	public String name = null;
	public String code = null;
	public String description = null;
	public String extra = null;
	public int type = 0;
	public boolean enabled = false;
	public String icon = null;
	public boolean simplifyMsg = false;
	public DeviceInfo(){
		
	}
	
	public DeviceInfo(int id,String name,String code,String description,int type,boolean enabled){
		this.id = id;
		this.name = name;
		this.code = code;
		this.description = description;
		this.type = type;
		this.enabled = enabled;
	}
	
}
