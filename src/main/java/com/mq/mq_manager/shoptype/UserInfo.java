/*
 * Has the same shape as ShopTypeInfo, holding a category name, a py key and a category id.
 * getUserName and setUserName read and write categoryName.
 */
package com.mq.mq_manager.shoptype;

public class UserInfo {
	private String categoryName;
	private String py;
	private String categoryid;
	
	public UserInfo(String categoryName, String py,String categoryid) {
		
		this.categoryName = categoryName;
		this.py = py;
		this.categoryid=categoryid;
	}

	public String getUserName() {
		return categoryName;
	}

	public void setUserName(String userName) {
		this.categoryName = userName;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String cateid) {
		this.categoryid = cateid;
	}



	/**
	 * Labels categoryName as userName and leaves out categoryid.
	 */
	@Override
	public String toString() {
		return "UserInfo [userName=" + categoryName + ", py=" + py + "]";
	}
}
