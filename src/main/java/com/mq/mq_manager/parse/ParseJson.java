/*
 * Turns server JSON text into model objects with Gson, one method per model, each building its own
 * Gson instance. Every method returns null instead of throwing when parsing fails, so callers must
 * check the result for null.
 */
package com.mq.mq_manager.parse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mq.mq_manager.model.ComOrder;
import com.mq.mq_manager.model.Company;
import com.mq.mq_manager.model.CompanyProd;
import com.mq.mq_manager.model.UpdateModel;
import com.mq.mq_manager.shoptype.ShopTypeInfo;

import java.lang.reflect.Type;
import java.util.List;

public class ParseJson {

	/**
	 * 获取商铺信息
	 */
	public Company getShopInfo(String result){
		Company shop = null;
		try {
			Gson gson = new Gson();
			shop = gson.fromJson(result, Company.class);
		} catch (Exception e) {
			shop = null;
		}
		return shop;
	}
	
	/**
	 * 获取商品列表
	 */
	public List<CompanyProd> getProds(String result){
		List<CompanyProd> prods = null;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
			// builds CompanyProd objects rather than generic maps.
			Type type = new TypeToken<List<CompanyProd>>(){}.getType();
			prods = gson.fromJson(result, type);
		} catch (Exception e) {
		}
		// A failed parse leaves prods at its initial null, and that null is returned.
		return prods;
	}
	
	/**
	 * 获取订单列表
	 */
	public List<ComOrder> getOrders(String result){
		List<ComOrder> orders = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ComOrder>>(){}.getType();
			// Same pattern as getProds: a JSON array yields a list of ComOrder, and anything that
			// fails to parse gives null.
			orders = gson.fromJson(result, type);
		} catch (Exception e) {
		}
		return orders;
	}
	
	/**
	 * 获取商铺类型信息
	 */
	public List<ShopTypeInfo> getShopTypes(String result){
		List<ShopTypeInfo> s_ts = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ShopTypeInfo>>(){}.getType();
			s_ts = gson.fromJson(result, type);
		} catch (Exception e) {
		}
		return s_ts;
	}
	
	/**
	 * 获取更新数据
	 */
	public UpdateModel getUpdateInfo(String result){
		UpdateModel update = null;
		try {
			Gson gson = new Gson();
			update = gson.fromJson(result, UpdateModel.class);
		} catch (Exception e) {
			update = null;
		}
		return update;
	}
}
