/*
 * Draws a random captcha image and remembers its text. Each createBitmap call picks a new code and
 * renders it, and getCode returns the code behind the last bitmap, so a check must compare against
 * the code of the image now shown.
 */
package com.zalvelio.superkz.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码
 */
public class CodeUtil {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 50, LENGTH = 4;

	private static CodeUtil instance;
	private Random random = new Random();
	private String code;

	/**
	 * There is one shared instance, so every screen sees the same last code.
	 */
	public static CodeUtil getInstance() {
		if (instance == null) {
			instance = new CodeUtil();
		}
		return instance;
	}

	/**
	 * 生成新的验证码并画出来
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Example: character 3 starts at x 88 to 93 with a baseline y of 35 to 42, which keeps
			// the 30-pixel text inside the 120 by 50 image.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 26 + random.nextInt(6),
					HEIGHT * 0.7f + random.nextInt(8), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最后一次画出的验证码
	 */
	public String getCode() {
		// This is null until createBitmap has run once.
		return code;
	}

	private int randomColor() {
		// Keeping each channel below 160 makes the text and lines darker than the grey 238
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
