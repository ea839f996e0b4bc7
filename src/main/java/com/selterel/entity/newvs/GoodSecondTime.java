/*
 * A flash-sale session, fixed once through its constructor and read-only afterwards, with both the
 * count and the time kept as text.
 */
package com.selterel.entity.newvs;

/*
 * 秒杀场次：数量和时间
 */
public class GoodSecondTime {
	private String total;//秒杀数量
	private String time;//秒杀时间

	public GoodSecondTime(String total, String time) {
		this.total = total;
		this.time = time;
	}

	public String getTotal() {
		return total;
	}

	public String getTime() {
		return time;
	}
}
