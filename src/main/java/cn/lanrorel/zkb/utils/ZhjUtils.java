/*
 * Provides two independent helpers with no shared state: a centered crop of a Bitmap to an x:y
 * aspect ratio, and a chunked copy from an input stream to an output stream.
 */
package cn.lanrorel.zkb.utils;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 类 名 称：ZhjUtils
 * 内容摘要：图片的操作
 *
 */
public class ZhjUtils {

	
	/**
	 * 		从图片中心按 x:y 的比例裁剪出最大的区域
	 * @param bmp  图片
	 * @param x		宽的比例
	 * @param y		高的比例
	 */
	public static Bitmap cutBitMap(Bitmap bmp,int x,int y){
		if (bmp != null) {			
			
			int width=bmp.getWidth();
			
			int height=bmp.getHeight();
			
			// Cross-multiplication compares the ratios without division. Example: 1000x500 at 1:1
			// gives 1000 against 500, so the else branch keeps width 500 and starts the crop at
			// x=250.
			if (x*height != width*y) {
				
				if (width*y < x*height) {
					
					int H=width*y/x;
					
					bmp = Bitmap.createBitmap(bmp, 0, (height-H)/2, width, H);
					
				}else {
					
					int W=height*x/y;
					
					bmp = Bitmap.createBitmap(bmp, (width-W)/2, 0, W, height);
					
				}
				
			}
		}
		// A null bitmap, or one already at the ratio, is returned unchanged.
		return bmp;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, and
	 * neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];

			while (true) {
				int count = is.read(bytes, 0, 1024);

				if (count == -1) {
					break;
				}

				os.write(bytes, 0, count);

			}

		} catch (Exception ex) {
		}

	}
}
