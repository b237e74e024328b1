/*
 * Holds one shop order's product name, customer, address, payment time and image URL as strings,
 * read through getters only.
 */
package com.mq.mq_manager.model;

/**
 * 商家订单
 */
public class ComOrder {

	private String name;
	private String people;
	private String address;
	private String paytime;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public String getPeople() {
		return people;
	}

	public String getAddress() {
		return address;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
