/*
 * Hosts the app's bottom tab bar and swaps the home, brand search and personal fragments inside
 * one container, while the service tab opens a separate screen. Tab changes flow from the radio
 * group listener through position into setSelection, which hides every known fragment and then
 * adds or shows the chosen one. On creation it also asks the server for a newer version. A
 * positive reply travels through the main-thread handler to an update dialog, whose buttons drive
 * download, cancel and a signature-checked install. The dialog and the new version string are
 * fields shared across those steps.
 */
package cn.lanrorel.zkb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseFragmentActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.fragment.home.BrandSearchFragment;
import cn.lanrorel.zkb.fragment.home.CustomServiceFragment;
import cn.lanrorel.zkb.fragment.home.HomeFragment;
import cn.lanrorel.zkb.fragment.home.PersonalFragment;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.DataCleanManager;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomDialogMu2;

import com.appkefu.lib.interfaces.KFAPIs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {
	protected static final String TAG = "MainActivity";
	@ViewInject(R.id.rb_brand_search)
	public RadioButton rb_brand_search;
	@ViewInject(R.id.rb_custom_service)
	public RadioButton rb_custom_service;
	@ViewInject(R.id.rb_home)
	public RadioButton rb_home;
	@ViewInject(R.id.rb_personal)
	private RadioButton rb_personal;
	@ViewInject(R.id.main_radio)
	public RadioGroup main_radio;
	@ViewInject(R.id.content)
	private FrameLayout content;
	public static final int PAGER_HOME = 0;
	public static final int PAGER_BRAND_SEARCH = 1;
	public static final int PAGER_CUSTOM_SERVICE = 2;
	public static final int PAGER_PERSONAL = 3;
	private long m_exitTime = 0;
	private Intent intent;
	private boolean selectPersonal;
	private boolean newLogin;
	private String tokenid;
	private TelephonyManager tm;
	private User user;
	
	private HomeFragment homeFragment;
	private BrandSearchFragment brandSearchFragment;
	private CustomServiceFragment customServiceFragment;
	private PersonalFragment personalFragment;
	private CustomDialogMu2 customDialogMu2;
	private String version_new;
	HttpHandler handler_download;
	/**
	 * Last tab page shown, as a PAGER_ constant. The service tab never stores itself here, so this
	 * is the page the bar is put back to.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintColor(getResources().getColor(R.color.colorless));
		// After recreation the fragment manager has already re-added the fragments under their
		// tags. Looking them up keeps setSelection from adding second copies into the container.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			homeFragment = (HomeFragment) fm.findFragmentByTag("homeFragment");
			brandSearchFragment = (BrandSearchFragment) fm.findFragmentByTag("brandSearchFragment");
			customServiceFragment = (CustomServiceFragment) fm.findFragmentByTag("customServiceFragment");
			personalFragment = (PersonalFragment) fm.findFragmentByTag("personalFragment");
		}
		setContentView(R.layout.activity_main);
		intent = getIntent();
		selectPersonal = intent.getBooleanExtra("SelectPersonal", false);
		ViewUtils.inject(this); // 注入view和事件
		// This is read before autoLogin runs in initView, so a restored user only reaches this
		// field on the next onResume.
		user = MyApplication.getApplication().getCurrentUser();
		initView();
		// The listener is registered after initView, so the check() calls made there do not reach
		// it and initView calls setSelection itself.
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_home:
					position = PAGER_HOME;
					setSelection(PAGER_HOME);
					break;
				case R.id.rb_brand_search:
					position = PAGER_BRAND_SEARCH;
					setSelection(PAGER_BRAND_SEARCH);
					break;
				// The service tab opens its own activity, or LoginActivity when no user is set.
				// The following check() fires this listener again with the previous tab's id,
				// which re-runs setSelection for the page already shown and leaves position
				// unchanged.
				case R.id.rb_custom_service:
					if (!isLogin()) {
						T.showShort(MainActivity.this, "请先登录");
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, CustomServiceActivity.class);
						startActivity(intent);
					}
					// 客服页单独打开，底部标签恢复到原来的页
					main_radio.check(getPoistionId(position));
					break;
				case R.id.rb_personal:
					position = PAGER_PERSONAL;
					setSelection(PAGER_PERSONAL);
					break;
				default:
					break;
				}
			}

		});
		checkUpdate();
	}
	
	/**
	 * Maps a stored page back to its tab id: PAGER_BRAND_SEARCH gives rb_brand_search,
	 * PAGER_PERSONAL gives rb_personal, and PAGER_HOME or any other value gives rb_home.
	 */
	private int getPoistionId(int position) {
		if (position == PAGER_BRAND_SEARCH) {
			return R.id.rb_brand_search;
		} else if (position == PAGER_PERSONAL) {
			return R.id.rb_personal;
		} else {
			return R.id.rb_home;
		}
	}

	@Override
	 protected void onResume () {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the cached user on every return, picking up a login done in LoginActivity or a
		// user restored by autoLogin.
		user = MyApplication.getApplication().getCurrentUser();
		KFAPIs.Logout(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tokenid = tm.getDeviceId();
		// A caller can ask for the personal tab through the SelectPersonal extra. Only the home
		// start restores the saved user.
		if (selectPersonal) {
			main_radio.check(R.id.rb_personal);
			position = PAGER_PERSONAL;
			setSelection(PAGER_PERSONAL);
		} else {
			main_radio.check(R.id.rb_home);
			position = PAGER_HOME;
			setSelection(PAGER_HOME);
			autoLogin();
		}
	}
	
	private void autoLogin(){
		// Reads the object saved under key "user". Whatever is found, including null, replaces the
		// application's current user.
		User user = (User) SharedPreferencesUtils.getObject(this, "user");
		MyApplication.getApplication().setUser(user);
	}

	/**
	 * Each call runs in one transaction: all four fragment fields are hidden, then the chosen page
	 * is created and tagged on first use, or shown again. Index PAGER_CUSTOM_SERVICE or any
	 * unknown value falls to default, so that transaction only hides.
	 */
	public void setSelection(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case PAGER_HOME:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.content_home, homeFragment, "homeFragment");
			} else {
				transaction.show(homeFragment);
			}
			break;
		case PAGER_BRAND_SEARCH:
			if (brandSearchFragment == null) {
				brandSearchFragment = new BrandSearchFragment();
				transaction.add(R.id.content_home, brandSearchFragment, "brandSearchFragment");
			} else {
				transaction.show(brandSearchFragment);
			}
			break;
		case PAGER_PERSONAL:
			if (personalFragment == null) {
				personalFragment = new PersonalFragment();
				transaction.add(R.id.content_home, personalFragment, "personalFragment");
			} else {
				transaction.show(personalFragment);
			}
			break;
		default:
			break;
		}
		// Allows committing after state is saved, where a plain commit would throw. A change made
		// at that point can be lost on recreation.
		transaction.commitAllowingStateLoss();

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (brandSearchFragment != null) {
			transaction.hide(brandSearchFragment);
		}
		if (customServiceFragment != null) {
			transaction.hide(customServiceFragment);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms of the first finishes the activity. Otherwise a toast
		// is shown and a timer thread clears isExit after two seconds. super.onBackPressed is not
		// called.
		if (isExit) {
			finish();
		} else {
			isExit = true;
			T.showShort(this, "再按一次退出应用");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
		// 不执行父类点击事件
	}

	private boolean isExit = false;

	public User getCurrentUser() {
		return this.user;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch that reaches the activity itself hides the soft keyboard from the focused view
		// before normal handling.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Sends the installed version name with system "android". A reply whose status is "0"
		// carries the new version and download URL, and any other status carries a message.
		String version_old = MyUtils.getVersion(getApplicationContext());
		String system = "android";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("version", version_old);
		map.put("system", system);
		MyHttpRequest.sendPost(map, "https://app.brandvault.example/api/VersionApi/VersionPost", new MyHttpRequest.MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					if ("0".equals(status)) {
						// Stored in a field because processUpdate builds its prompt from it and
						// downloadAPK builds its file name from it.
						version_new = obj.optString("version");
						String url = obj.optString("url");
						Message msg = Message.obtain();
						msg.what =  0;
						msg.obj = url;
						// The reply goes through the handler so dialog work runs on the thread
						// that created the handler, the main thread, since it is a field created
						// with the activity.
						handler.sendMessage(msg);
					} else {
						String fInfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what =  1;
						msg.obj = fInfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String url = (String) msg.obj;
				// Marks on the application that an update was offered before the dialog is built.
				MyApplication.getApplication().setUpdate(true);
				processUpdate(url);
				break;
			}
		}
	};
	
	private void processUpdate(final String downloadUrl){
		String msg = "发现新版本, " + "当前版本V" + MyUtils.getVersion(this) + ", 新版本V" + version_new + ", 是否立即更新？";
		// The first listener starts the download and the second only dismisses. The download
		// callbacks later rewire both buttons on this same dialog.
		customDialogMu2 = new CustomDialogMu2(this, "更新提示", msg,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadAPK(downloadUrl, version_new);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogMu2.dismiss();
			}
		});
		customDialogMu2.show();
	}
	
	private void downloadAPK(String url, String nVersion) {
		HttpUtils downutils = new HttpUtils();
		// With version_new "2.3.0" the file is zhikubao_2.3.0.apk under getFilesDir().
		final String apkname = "zhikubao_" + version_new + ".apk";
		final String apkpath = getFilesDir() + "/" + apkname;
		// Downloads to the app's own files folder as zhikubao_<new version>.apk, where other apps
		// cannot replace it, with resume on and auto-rename off.
		handler_download = downutils.download(url,apkpath,true,false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				L.e("更新", "开始下载");
				// While downloading, the confirm button is greyed and disabled, and the cancel
				// button is switched from dismissing to cancelling the transfer.
				customDialogMu2.getSureTextView().setTextColor(getResources().getColor(R.color.gray_text));
				customDialogMu2.getSureTextView().setClickable(false);
				customDialogMu2.getCancelTextView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDownload();
					}
				});
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress text shows bytes received over total, each formatted by
				// DataCleanManager.getFormatSize.
				String tv_msg = "当前下载进度："
						+ DataCleanManager.getFormatSize(current) + "/"
						+ DataCleanManager.getFormatSize(total);
				customDialogMu2.setMsg(tv_msg);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// On completion the confirm button is re-enabled, relabelled to install and
				// rebound to installAPK with the downloaded path.
				customDialogMu2.getSureTextView().setClickable(true);
				customDialogMu2.getSureTextView().setTextColor(getResources().getColor(R.color.blue_dialog));
				customDialogMu2.getSureTextView().setText("立即安装");
				customDialogMu2.getSureTextView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						installAPK(apkpath);
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	private void cancelDownload(){
		customDialogMu2.dismiss();
		// Uses the handle returned by the download call to stop the transfer.
		handler_download.cancel();
	}
	
	private void installAPK(String apkpatch) {
		if(customDialogMu2.isShowing()){
			customDialogMu2.dismiss();
		}
		// A file whose package name or signature set does not match this app is deleted and never
		// handed to the installer.
		if (!isSignedAsThisApp(this, apkpatch)) {
			new File(apkpatch).delete();
			T.showShort(this, "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		File file = new File(apkpatch);
		// The installer runs in another process and reads the file from the private folder.
		file.setReadable(true, false);
		// A file URI with the package-archive MIME type makes ACTION_VIEW resolve to an app that
		// installs APK files.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 */
	public static boolean isSignedAsThisApp(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// Returns false when the archive cannot be parsed, carries no signatures, or names
			// another package.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compares signatures as sets, so order and repeats do not matter and both sides must
			// hold the same certificates. Example: archive {A} against installed {A, B} gives
			// false.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown when this app's own package info cannot be found; the check then counts as
			// failed.
			Log.e(TAG, "", e);
			return false;
		}
	}
	
	public boolean isLogin(){
		// Checks the application's user rather than the activity's cached field, so a login made
		// elsewhere counts immediately.
		return MyApplication.getApplication().getCurrentUser() != null;
	}
}
