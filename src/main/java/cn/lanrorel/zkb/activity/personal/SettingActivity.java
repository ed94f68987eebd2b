/*
 * Runs the settings screen. Each row either opens another screen or starts an action: the cache
 * row empties the app cache directory after a confirmation dialog, and the update row posts the
 * installed version to a server. Every server reply becomes a Message for the handler, which
 * closes the loading dialog and then shows a toast or an update dialog. The single customDialogMu2
 * field is reused for the clean prompt, the update prompt, the download progress, the install
 * button and failure cleanup. The APK downloads into private storage and is installed only after
 * it passes a signature check against this app.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.MainActivity;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.setting.AboutUsActivity;
import cn.lanrorel.zkb.activity.setting.IdeaActivity;
import cn.lanrorel.zkb.activity.setting.MessageSettingActivity;
import cn.lanrorel.zkb.activity.setting.NewMsgActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.DataCleanManager;
import cn.lanrorel.zkb.utils.MyDataCleanManager;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.view.CustomDialogMu2;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    @ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.rl_newmsg)
	private RelativeLayout rl_newmsg;
	@ViewInject(R.id.rl_clean)
	private RelativeLayout rl_clean;
	@ViewInject(R.id.rl_idea)
	private RelativeLayout rl_idea;
	@ViewInject(R.id.rl_update)
	private RelativeLayout rl_update;
	@ViewInject(R.id.rl_about)
	private RelativeLayout rl_about;
	@ViewInject(R.id.tv_cache)
	private TextView tv_cache;
	@ViewInject(R.id.rl_menssage)
	private RelativeLayout rl_menssage;
	@ViewInject(R.id.iv_version)
	private ImageView iv_version;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	private Intent intent;
	private String mCacheSize;
	private CustomProgressDialog loading;
	private CustomDialogMu2 customDialogMu2;
	private String version_new;
	/**
	 * Read once in onCreate and used only by initView to choose whether the version badge shows.
	 */
	private boolean isNewVersion;
	/**
	 * Kept so cancelDownload can stop the transfer; it is assigned only once downloadAPK has run.
	 */
	HttpHandler handler_download;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		// Must run before initView, which reads this flag to set the badge visibility.
		isNewVersion = ((MyApplication)getApplication()).isUpdate();
		initTitle();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-measures on every return to the foreground, so the size is also computed twice on
		// first launch because initView measures it too.
		getCacheSize();
		MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
	}
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("设置");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		
		imgbtn_left.setImageResource(R.drawable.back);

		imgbtn_left.setOnClickListener(this);
	}
	private void initView() {		
		getCacheSize();
		rl_newmsg.setOnClickListener(this);
		rl_clean.setOnClickListener(this);
		rl_idea.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_menssage.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
		if(isNewVersion){
			iv_version.setVisibility(View.VISIBLE);
		}else{
			iv_version.setVisibility(View.INVISIBLE);
		}
		tv_version.setText( "版本号  "+MyUtils.getVersion(getApplicationContext()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:		//返回
			finish();
			break;
		case R.id.rl_newmsg:		//新信息推送
			intent = new Intent(this, NewMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_clean:		//清理缓存
			// Nothing is deleted here; deletion happens only in the dialog's confirm listener.
			showMyDialog("提示", "确定删除已保存缓存？");
			break;
		case R.id.rl_menssage:		//留言消息
			intent = new Intent(this, MessageSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_idea:		//意见反馈
			intent = new Intent(this, IdeaActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_update:		//版本更新
			//  提交后台，获取最新版本号等信息
			checkUpdate();
			break;
		case R.id.rl_about:		//关于我们
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void showMyDialog(String title, String msg){
		customDialogMu2 = new CustomDialogMu2(this, title, msg, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recursively deletes the whole cache directory, then re-measures so the label
				// shows the emptied size.
				File directory = getCacheDir();
		    	if(directory != null && directory.exists()){
		    		removeDir(directory);
		    	}
				customDialogMu2.dismiss();
				getCacheSize();
			}
		}, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogMu2.dismiss();
			}
		});
		customDialogMu2.show();
	}
	
	/**
	 * Depth-first delete: children go before their parent because File.delete fails on a non-empty
	 * directory. Failed deletes are ignored, and a null listFiles result skips straight to
	 * deleting dir itself.
	 */
	private void removeDir(File dir){

		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					removeDir(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		dir.delete();// 删除目录本身
	}
	 /**
	  * If measuring throws, mCacheSize keeps its previous value and the label shows that value
	  * again.
	  */
	 private void getCacheSize()
	    {
	        try
	        {
	            mCacheSize = MyDataCleanManager.getCacheSize(getCacheDir());
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        
	        tv_cache.setText(mCacheSize);
	    }
	 private void cleanCache()
	    {
	        DataCleanManager.deleteFilesByDirectory(getCacheDir());
	        getCacheSize();
	    }
	
	/**
	 * The loading dialog opened here is closed only by the handler, so every callback path below
	 * must send it a message.
	 */
	private void checkUpdate() {
		initLoading();
		String version_old = MyUtils.getVersion(getApplicationContext());
		String system = "android";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("version", version_old);
		map.put("system", system);
		MyHttpRequest.sendPost(map, "https://app.update-host.example/api/VersionApi/VersionPost",
				new MyHttpRequest.MyRequestCallBack() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// Status "0" means an update exists. For example,
							// {"status":"0","version":"2.1","url":...} stores version_new "2.1"
							// and sends what 0 carrying the url.
							if ("0".equals(status)) {
								version_new = obj.optString("version");
								String url = obj.optString("url");
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = url;
								handler.sendMessage(msg);
							} else {
								String fInfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = fInfo;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Log.e(TAG, "", e);
							handler.sendEmptyMessage(2);
						}
					}

					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(2);
					}
				});
	}
	/**
	 * Replies arrive through this handler so that dialogs and toasts are handled on the main
	 * thread. what 0 opens the update dialog, 1 shows server text and 2 reports failure.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message closes the loading dialog first; dismissLoading does nothing when
			// loading is already null, as after a download failure.
			dismissLoading();
			switch (msg.what) {
			case 0:
				String url = (String) msg.obj;				
				processUpdate(url);
				break;
			case 1:		//服务端返回的提示信息
				String noINfo = (String) msg.obj;
				T.showShort(getApplicationContext(), noINfo);
				break;
			case 2:		//网络访问失败
				T.showShort(getApplicationContext(), "网络访问失败，请稍后重试");
				// Download failures also send what 2, so this closes an open progress dialog.
				if(customDialogMu2 != null && customDialogMu2.isShowing()){
					customDialogMu2.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Needs version_new set by checkUpdate. Confirming starts the download without dismissing, so
	 * the same dialog can show progress.
	 */
	private void processUpdate(String downloadUrl) {
		String msg = "发现新版本, 当前版本V"+MyUtils.getVersion(this)+", 新版本V"+version_new+", 是否立即更新？";
		customDialogMu2 = new CustomDialogMu2(this, "更新提示", msg, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadAPK(downloadUrl, version_new);
			}
		}, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogMu2.dismiss();
			}
		});
		customDialogMu2.show();
	}
	
	
	private void downloadAPK(String url, String nVersion){
		HttpUtils downutils = new HttpUtils();
		// For example, version_new "2.1" gives zhikubao_2.1.apk in the app's files directory.
		final String apkname = "zhikubao_"+version_new+".apk"; 
		String apkpath = getFilesDir()+"/"+apkname;
		// With xUtils, true lets an existing partial file resume and false keeps this fixed file
		// name rather than one taken from the server.
		handler_download = downutils.download(url, apkpath, true, false, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				L.e("更新", "开始下载");
				// Disables confirm so a second download cannot start, and repoints cancel so it
				// also aborts the transfer.
				customDialogMu2.getSureTextView().setTextColor(getResources().getColor(R.color.gray_text));
				customDialogMu2.getSureTextView().setClickable(false);
				customDialogMu2.getCancelTextView().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cancelDownload();
					}
				});
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Shows bytes received over the total, both formatted by getFormatSize, replacing
				// the dialog message on each progress callback.
				String tv_msg = "当前下载进度："+DataCleanManager.getFormatSize(current)+"/"+DataCleanManager.getFormatSize(total);
				customDialogMu2.setMsg(tv_msg);
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Re-enables the same confirm button and relabels it, so the next tap installs
				// instead of downloading.
				customDialogMu2.getSureTextView().setClickable(true);
				customDialogMu2.getSureTextView().setTextColor(getResources().getColor(R.color.blue_dialog));
				customDialogMu2.getSureTextView().setText("立即安装");
				customDialogMu2.getSureTextView().setOnClickListener(new View.OnClickListener() {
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
	/**
	 * Dismisses first, then cancels; handler_download is set, because this listener is attached
	 * only from the download's onStart.
	 */
	private void cancelDownload(){
		customDialogMu2.dismiss();
		handler_download.cancel();
	}
	
	private void installAPK(String apkpatch){
		// The dialog may already be closed, so it is dismissed only when still showing.
		if(customDialogMu2.isShowing()){
			customDialogMu2.dismiss();
		}
		// A package that fails the check is deleted and never handed to the installer.
		if (!MainActivity.isSignedAsThisApp(this, apkpatch)) {
			new File(apkpatch).delete();
			T.showShort(this, "安装包校验失败");
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_VIEW);
		File file = new File(apkpatch);
		file.setReadable(true, false);// 安装程序在另一个进程中读取私有目录里的安装包
        intent.setDataAndType(Uri.fromFile(file),  
                "application/vnd.android.package-archive");  
        startActivity(intent);
	}
	private void initLoading() {
        // Created fresh after each dismissLoading, which nulls the field.
        if (loading == null)
            loading = new CustomProgressDialog(this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
        loading.show();
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
