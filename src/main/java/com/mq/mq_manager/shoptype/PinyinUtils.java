/*
 * Turns Chinese text into pinyin with the pinyin4j library, giving either the initial of each
 * character or its full spelling without tones.
 */
package com.mq.mq_manager.shoptype;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	/**
	 * Configured once in the static block and used only by getPingYin: lowercase, no tone marks,
	 * and ü written as v.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 各字拼音首字母(大写)，如 "餐饮" 得 "CY"；其他字符转大写保留
	 */
	public static String getAlpha(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			// Without a format the syllable carries a tone digit, but only its first letter is
			// used; for a character with several readings the first reading is taken.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// A character with no reading, such as a Latin letter or a digit, is kept and
			// upper-cased, so a8 gives A8.
			sb.append(pinyin != null && pinyin.length > 0 ? Character.toUpperCase(pinyin[0].charAt(0)) : Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/**
	 * 汉字转为全拼，其他字符保留
	 */
	public static String getPingYin(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : s.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				// A null or empty result keeps the character itself, so spaces and ASCII pass
				// through unchanged.
				sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The exception is checked; wrapping it spares callers a throws clause.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
