/*
 * Small helpers for phone-number checks, random digit codes and price formatting.
 */
package com.mq.mq_manager.util;

import java.util.Locale;
import java.util.Random;

public class Util {

	/**
	 * 11 位大陆手机号
	 */
	public static boolean isPhoneNumberValid(String phone) {
		// Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9; matches tests
		// the whole string.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * n 位随机数字
	 */
	public static String getRandomNum(int n) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * 价格保留两位小数
	 */
	public static String handleFloatAmount(String price) {
		// Locale.US keeps a dot as the decimal separator; 9.5 gives 9.50, and text that is not a
		// number throws NumberFormatException.
		return String.format(Locale.US, "%.2f", Double.parseDouble(price));
	}
}
