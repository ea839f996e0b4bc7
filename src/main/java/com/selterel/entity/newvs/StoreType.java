/*
 * One shop category with id, name and image, each readable and writable with no checks, so null or
 * empty values are kept as given.
 */
package com.selterel.entity.newvs;

/*
 * 商家类别
 */
public class StoreType {
	private String typeid;//类别id
	private String typename;//类别名称
	private String pic;//类别图片

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
