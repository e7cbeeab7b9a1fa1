/*
 * Produces a numeric image captcha. createBitmap draws a fresh random four-digit code onto a
 * 200×76 bitmap, with shifted and rotated digits plus noise lines, and remembers that code so
 * getCodeResult can check what the user types. Because there is one shared instance, each
 * createBitmap call replaces the code shown by any earlier image.
 */
package com.garretor.citicfuturecity.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：随机字符画进 Bitmap，保留本次验证码供比对
 */
public class CodeGenerator {

	private static final char[] CHARS = "0123456789".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 200;
	private static final int HEIGHT = 76;
	private static final int LINE_COUNT = 4;

	private static CodeGenerator instance;

	private final Random random = new Random();
	/**
	 * Null until createBitmap is first called.
	 */
	private String code;

	public static synchronized CodeGenerator getInstance() {
		if (instance == null) {
			instance = new CodeGenerator();
		}
		return instance;
	}

	/**
	 * 生成新验证码并返回其图片
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		// 200 / 5 gives 40 px per slot, so four digits leave one slot's width free on the right
		// for shifting and rotation.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Digit i starts at 40*i + 20 plus 0 to 19 px; for example, the first digit lands
			// between 20 and 39.
			float x = step * i + step / 2f + random.nextInt(step / 2);
			// The baseline is 49.4 plus 0 to 14 px, and the text size is 45.6 px (0.6 of 76).
			float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
			canvas.save();
			// Each digit is rotated between -15 and 14 degrees about its own origin. save and
			// restore keep the rotation from carrying over to later digits.
			canvas.rotate(random.nextInt(30) - 15, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}

		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最近一次 createBitmap 生成的验证码
	 */
	public String getCodeResult() {
		return code;
	}

	private int randomColor() {
		// Each channel is capped at 159, so colours stay dark against the light grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
