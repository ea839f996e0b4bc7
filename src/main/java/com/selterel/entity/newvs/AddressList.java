/*
 * One saved delivery address; isdefault is text rather than a boolean, so a caller must compare it
 * with the string "1" to find the default entry.
 */
package com.selterel.entity.newvs;

/*
 * 收货地址
 */
public class AddressList {
	private String addressid;//地址id
	private String username;//收货人
	private String mobile;//电话
	private String address;//地址
	private String isdefault;//是否默认：1是

	public String getAddressid() {
		return addressid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getIsdefault() {
		return isdefault;
	}
}
