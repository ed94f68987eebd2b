/*
 * Application object that fills process-wide state once in onCreate and hands it out through
 * static getters. It records the main thread, its id, a Handler and Looper, keeps itself in
 * mInstance, starts the push, speech and analytics SDKs, builds a Volley image queue and loader,
 * and fills the static key/value lists. It then restores the saved User from SharedPreferences,
 * and finally installs a handler that writes any uncaught crash to a file. Every static getter and
 * loadImage return null, -1 or fail until onCreate has run.
 */
package cn.lanrorel.zkb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.BitmapCache;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 项目中的Application对象
 */
public class MyApplication extends Application {

	/**
	 * Static, so loadImage can be called without an Application reference; it stays null until
	 * initImageLoad runs in onCreate.
	 */
	public static ImageLoader imageLoader;
	private RequestQueue imageQueue;
	private boolean isUpdate = false;
	/** 获取主线程的id */
	private static int mMainThreadId = -1;

	/** 获取到主线程 */
	private static Thread mMainThread;

	/** 获取到主线程的handler */

	private static Handler mMainThreadHandler;

	private static Looper mMainLooper;

	/**
	 * Set first in onCreate; toLogin and getApplication depend on it being non-null.
	 */
	private static MyApplication mInstance;
	/**
	 * These three lists are only ever appended to, never cleared, and each onCreate appends a
	 * fresh copy.
	 */
	public static ArrayList<MyKeyValue> categorys = new ArrayList<>();
	public static ArrayList<MyKeyValue> status = new ArrayList<>();
	public static ArrayList<MyKeyValue> types = new ArrayList<>();

	private User user;
	private boolean newLogin;
	private boolean isThird;

	@Override
	public void onCreate() {

		// Captured before super.onCreate, on the thread that runs Application.onCreate, which is
		// the main thread.
		mMainThreadId = android.os.Process.myTid();
		mMainThread = Thread.currentThread();
		// With no Looper argument the Handler binds to the current thread's Looper, so posts to it
		// run on the main thread.
		mMainThreadHandler = new Handler();
		mMainLooper = getMainLooper();
		mInstance = this;

		super.onCreate();
		    JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
	        JPushInterface.init(mInstance);     		//初始化 JPush
	        //语音听写
	        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(mInstance);
		AnalyticsConfig.enableEncrypt(true);
		initImageLoad();
		initMyKeyValue();
		initUser();

		// Installed last, so an exception thrown by any of the earlier init calls is not written
		// by this handler.
		Thread.setDefaultUncaughtExceptionHandler(
				new MyUncaughtExceptionHandler());
	}
	private void initUser(){
		// The result is stored as is, so getCurrentUser can return null here, just as it does after
		// toLogin.
		User user = (User) SharedPreferencesUtils.getObject(mInstance, "user");
		setUser(user);
	}
	
	public static void toLogin(Context context){
		// Uses the static instance, so onCreate must have run; clearing the user makes
		// getCurrentUser return null until someone calls setUser again.
		mInstance.setUser(null);
		// Clearing the saved mobile and password means the login screen starts with no saved
		// credentials.
		SharedPreferencesUtils.saveString(context, "mobile", null);
		SharedPreferencesUtils.saveString(context, "password", null);
		Intent intent = new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}

	private void initImageLoad() {
		imageQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(imageQueue, new BitmapCache());
	}

	public static void loadImage(String url, ImageView imageView) {

		// The same placeholder drawable serves as both the loading image and the error image, and
		// cached bitmaps come from BitmapCache.
		imageLoader.get(
				url,
				ImageLoader.getImageListener(imageView,
						R.drawable.img_default_little,
						R.drawable.img_default_little));
	}

	public static MyApplication getApplication() {
		return mInstance;
	}

	/** 获取主线程的id */
	public static int getMainThreadId() {
		return mMainThreadId;
	}

	/** 获取到主线程 */
	public static Thread getMainThread() {
		return mMainThread;
	}

	/** 获取到主线程的handler */

	public static Handler getMainHandler() {
		return mMainThreadHandler;
	}

	public static Looper getMainThreadLooper() {
		return mMainLooper;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void initMyKeyValue() {
		// Each key equals its list index (0 to 45), so a category's position can be used as its
		// id.
		categorys.add(new MyKeyValue(0, "全部"));
		categorys.add(new MyKeyValue(1, "1类化学原料"));
		categorys.add(new MyKeyValue(2, "2类颜料油漆"));
		categorys.add(new MyKeyValue(3, "3类日化用品"));
		categorys.add(new MyKeyValue(4, "4类燃料油脂"));
		categorys.add(new MyKeyValue(5, "5类医药"));
		categorys.add(new MyKeyValue(6, "6类金属材料"));
		categorys.add(new MyKeyValue(7, "7类机械设备"));
		categorys.add(new MyKeyValue(8, "8类手工器械"));
		categorys.add(new MyKeyValue(9, "9类科学仪器"));
		categorys.add(new MyKeyValue(10, "10类医疗器械"));
		categorys.add(new MyKeyValue(11, "11类灯具空调"));
		categorys.add(new MyKeyValue(12, "12类运输工具"));
		categorys.add(new MyKeyValue(13, "13类军火烟火"));
		categorys.add(new MyKeyValue(14, "14类珠宝钟表"));
		categorys.add(new MyKeyValue(15, "15类乐器"));
		categorys.add(new MyKeyValue(16, "16类办公用品"));
		categorys.add(new MyKeyValue(17, "17类橡胶制品"));
		categorys.add(new MyKeyValue(18, "18类皮革皮具"));
		categorys.add(new MyKeyValue(19, "19类建筑材料"));
		categorys.add(new MyKeyValue(20, "20类家具"));
		categorys.add(new MyKeyValue(21, "21类厨房洁具"));
		categorys.add(new MyKeyValue(22, "22类绳网袋篷"));
		categorys.add(new MyKeyValue(23, "23类纱线丝"));
		categorys.add(new MyKeyValue(24, "24类布料床单"));
		categorys.add(new MyKeyValue(25, "25类服装鞋帽"));
		categorys.add(new MyKeyValue(26, "26类钮扣拉链"));
		categorys.add(new MyKeyValue(27, "27类地毯席垫"));
		categorys.add(new MyKeyValue(28, "28类健身器材"));
		categorys.add(new MyKeyValue(29, "29类食品"));
		categorys.add(new MyKeyValue(30, "30类方便食品"));
		categorys.add(new MyKeyValue(31, "31类饲料种籽"));
		categorys.add(new MyKeyValue(32, "32类啤酒饮料"));
		categorys.add(new MyKeyValue(33, "33类酒"));
		categorys.add(new MyKeyValue(34, "34类烟草烟具"));
		categorys.add(new MyKeyValue(35, "35类广告销售"));
		categorys.add(new MyKeyValue(36, "36类金融物管"));
		categorys.add(new MyKeyValue(37, "37类建筑修理"));
		categorys.add(new MyKeyValue(38, "38类通讯服务"));
		categorys.add(new MyKeyValue(39, "39类运输贮藏"));
		categorys.add(new MyKeyValue(40, "40类材料加工"));
		categorys.add(new MyKeyValue(41, "41类教育娱乐"));
		categorys.add(new MyKeyValue(42, "42类网站服务"));
		categorys.add(new MyKeyValue(43, "43类餐饮住宿"));
		categorys.add(new MyKeyValue(44, "44类医疗园艺"));
		categorys.add(new MyKeyValue(45, "45类社会服务"));

		status.add(new MyKeyValue(0, "全部"));
		// Keys here do not follow list order: position 1 holds key 1027, so callers must read the
		// key rather than use the index.
		status.add(new MyKeyValue(1027, "正常"));
		status.add(new MyKeyValue(1009, "申请中"));
		status.add(new MyKeyValue(1022, "过期"));
		status.add(new MyKeyValue(1023, "宽展"));
		status.add(new MyKeyValue(1024, "续展"));

		// List order is 3, 1, 0, 2, so position 0 carries key 3; the key and the index differ for
		// every entry except position 1.
		types.add(new MyKeyValue(3, "商标名称"));
		types.add(new MyKeyValue(1, "注册号"));
		types.add(new MyKeyValue(0, "申请人"));
		types.add(new MyKeyValue(2, "服务小项"));
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * 全局捕获异常
	 * 
	 */
	private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// 这里保存在SDcard目录下
			try {
				// Each crash overwrites the same file in external storage; if it cannot be opened,
				// only the stack trace of that failure is printed.
				File file = new File(Environment.getExternalStorageDirectory(),
						"carch_zkb.txt");
				PrintWriter print = new PrintWriter(file);
				ex.printStackTrace(print);
				print.flush();
				print.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isNewLogin() {
		return newLogin;
	}

	public void setNewLogin(boolean newLogin) {
		this.newLogin = newLogin;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

}
