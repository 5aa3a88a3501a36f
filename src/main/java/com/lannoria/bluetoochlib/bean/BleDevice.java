/*
 * Mutable holder for one scan result, pairing a device MAC string with its name;
 * IDevSearchRequest.onSearched receives these.
 */
package com.lannoria.bluetoochlib.bean;

public class BleDevice {
	private String macId;
	private String devName;
	public BleDevice(String macId, String devName){
		this.macId = macId;
		this.devName = devName;
	}
	public String getMacId() {
		return macId;
	}
	public void setMacId(String macId) {
		this.macId = macId;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	
}
