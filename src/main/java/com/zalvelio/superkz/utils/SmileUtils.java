/*
 * Turns emoticon keys in text into inline pictures. The static block reflects over the public ee_
 * fields to map each key string to its field name, which is also the drawable name. getSmiledText
 * scans text for bracketed tokens and covers each known key with an ImageSpan, so adding an
 * emoticon needs both a new ee_ field and a drawable of the same name.
 */
package com.zalvelio.superkz.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的键 ee_N 显示成图片 R.drawable.ee_N
 * CircleFriendActivity 通过反射读取这些字段，不要混淆
 */
public class SmileUtils {
	public static final String ee_1 = "[em1]", ee_2 = "[em2]", ee_3 = "[em3]", ee_4 = "[em4]", ee_5 = "[em5]", ee_6 = "[em6]", ee_7 = "[em7]";
	public static final String ee_8 = "[em8]", ee_9 = "[em9]", ee_10 = "[em10]", ee_11 = "[em11]", ee_12 = "[em12]", ee_13 = "[em13]", ee_14 = "[em14]";
	public static final String ee_15 = "[em15]", ee_16 = "[em16]", ee_17 = "[em17]", ee_18 = "[em18]", ee_19 = "[em19]", ee_20 = "[em20]", ee_21 = "[em21]";
	public static final String ee_22 = "[em22]", ee_23 = "[em23]", ee_24 = "[em24]", ee_25 = "[em25]", ee_26 = "[em26]", ee_27 = "[em27]", ee_28 = "[em28]";
	public static final String ee_29 = "[em29]", ee_30 = "[em30]", ee_31 = "[em31]", ee_32 = "[em32]", ee_33 = "[em33]", ee_34 = "[em34]", ee_35 = "[em35]";
	public static final String ee_36 = "[em36]", ee_37 = "[em37]", ee_38 = "[em38]", ee_39 = "[em39]", ee_40 = "[em40]", ee_41 = "[em41]", ee_42 = "[em42]";
	public static final String ee_43 = "[em43]", ee_44 = "[em44]", ee_45 = "[em45]", ee_46 = "[em46]", ee_47 = "[em47]", ee_48 = "[em48]", ee_49 = "[em49]";
	public static final String ee_50 = "[em50]", ee_51 = "[em51]", ee_52 = "[em52]", ee_53 = "[em53]", ee_54 = "[em54]", ee_55 = "[em55]", ee_56 = "[em56]";
	public static final String ee_57 = "[em57]", ee_58 = "[em58]", ee_59 = "[em59]", ee_60 = "[em60]", ee_61 = "[em61]", ee_62 = "[em62]", ee_63 = "[em63]";
	public static final String ee_64 = "[em64]", ee_65 = "[em65]", ee_66 = "[em66]", ee_67 = "[em67]", ee_68 = "[em68]", ee_69 = "[em69]", ee_70 = "[em70]";
	public static final String ee_71 = "[em71]", ee_72 = "[em72]", ee_73 = "[em73]", ee_74 = "[em74]", ee_75 = "[em75]", ee_76 = "[em76]", ee_77 = "[em77]";

	/** 键 -> drawable 名 */
	private static final Map<String, String> emoticons = new HashMap<String, String>();
	/**
	 * Matches one bracketed token with no brackets inside it. For example, "[[em1]" matches
	 * "[em1]", and "[a][em2]" yields two tokens.
	 */
	private static final Pattern KEY = Pattern.compile("\\[[^\\[\\]]*\\]");

	static {
		// getFields returns only public fields, so the private map and pattern are never read
		// here.
		for (Field field : SmileUtils.class.getFields()) {
			if (field.getName().startsWith("ee_")) {
				try {
					// Example: field ee_3 holds "[em3]", which gives the entry "[em3]" to "ee_3".
					emoticons.put((String) field.get(null), field.getName());
				} catch (IllegalAccessException e) {
				}
			}
		}
	}

	/**
	 * 把文字里的每个表情键换成对应的图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = KEY.matcher(text);
		while (matcher.find()) {
			// Tokens that are not keys, such as "[hello]", stay as plain text.
			String name = emoticons.get(matcher.group());
			if (name != null) {
				// The drawable is looked up by name at run time. If it is missing, the id is 0 and
				// the key is left as text.
				int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				if (resId != 0) {
					// Exclusive on both ends, so text typed next to the picture does not join its
					// span.
					spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}

	/**
	 * Takes the bracketed key, such as "[em5]", not the field name.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
