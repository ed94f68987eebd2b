/*
 * Hands a logged-in user straight to the KFAPIs customer-service chat and closes itself. With no
 * logged-in user it stays open. onCreate runs initView, which reads the application's current
 * user, sets the chat nickname from the user name, starts the chat with the user's image and
 * finishes. KFAPIs.visitorLogin is then called in both cases. Between onStart and onStop a
 * receiver listens for three XMPP broadcasts from the chat library and writes message and
 * workgroup-status events to KFLog, while the lifecycle methods report page and session events to
 * Umeng.
 */
package cn.lanrorel.zkb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.bean.User;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.appkefu.lib.utils.KFLog;
import com.appkefu.smack.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 在线客服
 *
 */
public class CustomServiceActivity extends Activity{
	
	private static final String TAG = "CustomServiceActivity";
	/**
	 * Current user taken from MyApplication in initView; null when no one is logged in.
	 */
	private User user;
	/**
	 * Stays null when there is no current user, in which case startChat is never reached.
	 */
	private String userImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// initView may already have called finish(); the visitor login below still runs
		// afterwards.
		initView();
		// 游客登录
		KFAPIs.visitorLogin(this);        
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Registered here and removed in onStop, so broadcasts arrive only while the activity is
		// started. Unregistering a receiver that was never registered throws, so these two calls
		// must stay paired across the two lifecycle methods.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
		intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
		intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
		registerReceiver(mXmppreceiver, intentFilter);
		MobclickAgent.onPageStart("CustomServiceActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mXmppreceiver);
		MobclickAgent.onPageStart("CustomServiceActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
    
    /**
     * Without a current user nothing happens here: no chat is started and the activity is not
     * finished.
     */
    private void initView(){
    	MyApplication app = (MyApplication) getApplication();
		user = app.getCurrentUser();
		if(user!=null){
			// Read before startChat, which passes userImage into KFAPIs.startChat.
			userImage = user.getImage();
			// Runs before startChat, so the nickname is already set on KFAPIs when the chat opens.
			KFAPIs.setTagNickname(user.getUserName(), this);
			startChat();
			// Ends this activity right after the chat is started; it never sets a layout of its
			// own.
			finish();
		}
    }
 
    
    /**
     * 
     * 开始聊天
     */
    private void startChat(){

        
        // Starts the chat for the workgroup id given here, with userImage among the arguments. In
        // the callback, the top-right handler logs and shows a toast, the goods handlers only log,
        // and OnEcGoodsInfoClicked does nothing.
        KFAPIs.startChat(CustomServiceActivity.this, 
        		"YOUR_WORKGROUP_ID", 
        		"示例客服", 
        		null, 
        		false, 
        		3, 
        		null, 
        		userImage, 
        		false,
        		false,
        		new KFCallBack(){

					@Override
					public Boolean useTopRightBtnDefaultAction() {
						return true;
					}

					@Override
					public void OnChatActivityTopRightButtonClicked() {
						Log.d("KFMainActivity", "右上角回调接口调用");
                        Toast.makeText(CustomServiceActivity.this, "右上角回调接口调用", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnECGoodsImageViewClicked(String imageViewURL) {
						Log.d("KFMainActivity", "OnECGoodsImageViewClicked");
					}

					@Override
					public void OnECGoodsTitleDetailClicked(String titleDetailString) {
						Log.d("KFMainActivity", "OnECGoodsIntroductionClicked");
					}

					@Override
					public void OnECGoodsPriceClicked(String priceString) {
						Log.d("KFMainActivity", "OnECGoodsPriceClicked");
					}

					@Override
					public void OnEcGoodsInfoClicked(String callbackId) {
					}
        	
                });
    }
   
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomServiceActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomServiceActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter built in onStart holds only these three actions, so each broadcast
            // matches one branch.
            String action = intent.getAction();
            // xmpp连接状态变化，此处不做处理
            if (action.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
            } // 收到一条新的xmpp消息，记录日志
            else if (action.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {
                String message = intent.getStringExtra("body");
                // parseName keeps only the user part of an XMPP address, so "user1@host/res" gives
                // "user1".
                String from = StringUtils.parseName(intent.getStringExtra("from"));
                KFLog.d("消息来自于:" + from + " 消息内容:" + message);
                
            } // 客服工作组在线状态变化，记录日志
            else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
                String workgroupname = intent.getStringExtra("from");
                String onlinestatus = intent.getStringExtra("onlinestatus");

                KFLog.d("客服工作组:" + workgroupname + " 在线状态:" + onlinestatus);

                // 按工作组及在线状态区分，目前均不做处理
                if(workgroupname.equalsIgnoreCase("wgdemo"))
                {
                	if(onlinestatus.equals("online"))
                	{
                	}
                	else {
                	}
                	
                }
                else {
                	if(onlinestatus.equals("online"))
                	{
                	}
                	else {
                	}
				}
            }
        }
    };
}
