/*
 * Keeps one Volley request queue and one BitmapCache-backed ImageLoader for the whole process.
 * createInstance builds them on the first call and returns the same object every time after that.
 */
package cn.lanrorel.zkb.myutils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import cn.lanrorel.zkb.utils.BitmapCache;

/**
 * 全局唯一的Volley请求队列和图片加载器
 */
public class NetworkSingleton {

	private static NetworkSingleton mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private NetworkSingleton(Context context) {
		// The application context is used so the queue never holds on to the Activity that created
		// it. Contexts passed on later calls are ignored.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	public static synchronized NetworkSingleton createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkSingleton(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

}
