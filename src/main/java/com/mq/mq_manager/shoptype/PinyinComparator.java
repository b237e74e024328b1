/*
 * Sorts ShopTypeInfo items by running each item's py value through PinyinUtils.getPingYin and
 * comparing the resulting strings.
 */
package com.mq.mq_manager.shoptype;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String str1 = PinyinUtils.getPingYin(((ShopTypeInfo)o1).getPy());
		String str2 = PinyinUtils.getPingYin(((ShopTypeInfo)o2).getPy());		
		return str1.compareTo(str2);
	}
}
