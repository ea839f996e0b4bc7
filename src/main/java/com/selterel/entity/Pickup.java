/*
 * Holds one pickup point's id and name as strings, with getters only.
 */
package com.selterel.entity;

/*
 * 拼购提货点
 */
public class Pickup {
	private String id;//提货点id
	private String name;//提货点名称

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
