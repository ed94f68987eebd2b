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
			
			int a=bmp.getWidth();
			
			int b=bmp.getHeight();
			
			if (x*b != a*y) {
				
				if (a*y < x*b) {
					
					int H=a*y/x;
					
					bmp = Bitmap.createBitmap(bmp, 0, (b-H)/2, a, H);
					
				}else {
					
					int W=b*x/y;
					
					bmp = Bitmap.createBitmap(bmp, (a-W)/2, 0, W, b);
					
				}
				
			}
		}
		return bmp;
	}
	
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
