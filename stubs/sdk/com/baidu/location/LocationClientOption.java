// Stand-in for Baidu location's request options: the scan span is the interval of the client's updates; the rest
// is kept, not acted on.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	int scanSpan;
	private String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
