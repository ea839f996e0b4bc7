/*
 * Holds one string value behind a getter and setter, with no format or length check on what is
 * stored.
 */
package com.selterel.entity.newvs;

public class VerificationCode {

	private String veriycode;
	
	/**
	 * 获取veriycode
	 * 
	 * @return veriycode
	 */
	public String getVeriycode() {
		return veriycode;
	}

	/**
	 * 设置veriycode
	 * 
	 * @param veriycode
	 */
	public void setVeriycode(String veriycode) {
		// Overwrites any earlier value, and null is accepted.
		this.veriycode = veriycode;
	}
	
	
}
