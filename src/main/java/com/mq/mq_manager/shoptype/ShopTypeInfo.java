/*
 * Holds one shop type: its display name, the pinyin key py used for sorting and letter lookup, and
 * the server's type id.
 */
package com.mq.mq_manager.shoptype;

public class ShopTypeInfo {
	private String name;
	private String py;
	private String typeId;
	
	public ShopTypeInfo(String name, String py,String typeId) {
		
		this.name = name;
		this.py = py;
		this.typeId=typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}



	/**
	 * The text is labelled UserInfo and shows only name and py, not typeId.
	 */
	@Override
	public String toString() {
		return "UserInfo [userName=" + name + ", py=" + py + "]";
	}
}
