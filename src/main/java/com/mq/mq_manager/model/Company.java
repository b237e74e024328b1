/*
 * Holds the logged-in shop's company id and user id as read-only strings.
 */
package com.mq.mq_manager.model;

/**
 * 商家登录信息，由登录返回的 data 解析
 */
public class Company {

	private String comId;
	private String userId;

	public String getComId() {
		return comId;
	}

	public String getUserId() {
		return userId;
	}
}
