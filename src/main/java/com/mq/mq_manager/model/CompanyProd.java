/*
 * Holds one product's id, name, price, points, discount text and image URL as strings; being
 * Serializable, it can be put into an Intent or Bundle as an extra.
 */
package com.mq.mq_manager.model;

import java.io.Serializable;

/**
 * 商家商品
 */
public class CompanyProd implements Serializable {

	private static final long serialVersionUID = 1L;

	private String prodId;
	private String name;
	private String price;
	private String integral;
	private String discDesc;
	private String imgUrl;

	public String getProdId() {
		return prodId;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getIntegral() {
		return integral;
	}

	public String getDiscDesc() {
		return discDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
