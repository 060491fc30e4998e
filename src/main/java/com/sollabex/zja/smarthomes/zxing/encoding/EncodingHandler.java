/*
 * Encodes a string as a UTF-8 QR code with ZXing and paints it into an ARGB_8888 Bitmap, black
 * where a module is set and transparent elsewhere.
 */
package com.sollabex.zja.smarthomes.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 这个类是用来实现二维码的生成的功能类
 */
public final class EncodingHandler {

	private static final int BLACK = 0xff000000; // 颜色一定要定义的比较深，否则无法识别

	public static Bitmap createQRCode(String str, int widthAndHeight)
			throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(); // 可选择性的包含字符编码集合
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints); // 按UTF-8对字符串编码成二维码矩阵
		// Sizes come from the matrix rather than the argument, so the pixel array and the bitmap
		// always match what was encoded.
		int width = matrix.getWidth(); // 获得宽度
		int height = matrix.getHeight();// 获得高度
		int[] pixels = new int[width * height]; // 数组长度为二维码的宽度*高度
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row: with width 10, the module at x=3, y=2 lands at index
			// 2*10+3 = 23.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[offset + x] = BLACK; // 为true的位置设置为BLACK，其余保持透明
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the array holds rows back to back with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;

	}
}
