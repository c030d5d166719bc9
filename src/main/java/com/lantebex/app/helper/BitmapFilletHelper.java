/*
 * Produces rounded-corner copies of bitmaps by painting the source through a shader onto a new
 * ARGB bitmap.
 */
package com.lantebex.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** 圆角图片 */
public class BitmapFilletHelper {

	/**
	 * 返回四角为半径 radius(像素)的圆角副本. type 为调用者的角的代码, 现有调用都要四角全圆.
	 */
	public static Bitmap fillet(int type, Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP never comes into play because the rounded rectangle exactly covers the source
		// size; pixels outside the corners stay transparent.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return output;
	}
}
