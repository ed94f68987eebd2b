/*
 * Collects a patent application (category, field, contact, phone, description), checks it, and
 * posts it through MyHttpRequest once a user is logged in. Category and field come from bottom
 * popup lists built by showPopupWindow, which stores the chosen index in categoryPosition or
 * fieldPosition; patentApply sends those as 1-based ids. initLoading shows a progress dialog
 * before the request, and every response branch dismisses it. Results appear through showMyDialog,
 * whose button closes the screen only after a success has set goOut; status 4 instead opens
 * showMyDialog2, which offers a new login.
 */
package cn.lanrorel.zkb.activity.patent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.PopCategoryAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.myutils.KeyBoardUtils;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.CustomDialogMu;
import cn.lanrorel.zkb.view.CustomDialogMu2;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatentApplyDetailActivity extends BaseActivity implements View.OnClickListener {
private static final String TAG = "PatentApplyDetailActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_left)
	private  ImageButton  imgbtn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	/***是否要退出这页面**/
	private boolean goOut;
	/**
	 * Not bound by injection; initTitle looks it up with findViewById before attaching the text
	 * watcher that writes to it.
	 */
	private TextView tv_length;
	@ViewInject(R.id.imgbtn_right)
	private  ImageButton  imgbtn_right;   
	@ViewInject(R.id.patent_relative_layout_category)
	private RelativeLayout patent_relative_layout_category;
	@ViewInject(R.id.patent_relative_layout_field)
	private RelativeLayout patent_relative_layout_field;
	@ViewInject(R.id.patent_btn_commit_apply)
	private LinearLayout patent_btn_commit_apply;
	@ViewInject(R.id.patent_detail_service)
	private LinearLayout patent_detail_service;
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	/**popupWindow弹框*/
	private PopupWindow mPopupWindow;
	/**
	 * Option lists for the two popups: the category list gets three entries and the field list
	 * five in initData, and showPopupWindow relies on that size difference to know which index to
	 * store.
	 */
	private ArrayList<String> categorys;
	private ArrayList<String> fields;
	@ViewInject(R.id.text_category)
	private TextView text_category;
	@ViewInject(R.id.text_filed)
	private TextView text_filed;
	
	/***申请类别*************/
	private int categoryPosition = -1;
	/***申请领域*************/
	private int fieldPosition = -1;
	@ViewInject(R.id.patent_detail_contact)
	private EditText patent_detail_contact;    //联系人
	@ViewInject(R.id.patent_detail_phone)
	private EditText patent_detail_phone;
	@ViewInject(R.id.patent_detail_describe)
	private EditText patent_detail_describe;
	/**
	 * Shared by onClick and showMyDialog2; each use overwrites the intent built before it.
	 */
	private Intent intent;
	private CustomProgressDialog  loading;       //进度条
	private CustomDialogMu  customDialog;
	private CustomDialogMu2  customDialogMu2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patent_apply_detail);
		ViewUtils.inject(this);
		initTitle();
		// initData fills the option lists read by the popups; running it after initTitle is
		// enough, because the lists are only read on a tap.
		this.initData();  
	}
	
	private void initData() {
		categorys=new ArrayList<String>();
		categorys.add("发明专利");
		categorys.add("实用新型专利");
		categorys.add("外观专利");
		fields=new ArrayList<String>();
		fields.add("机械");
		fields.add("化学");
		fields.add("电学");
		fields.add("电子通信");
		fields.add("其他");
	
	}
	/***
	 * 友盟显示页面开始
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);	
	}
	/***
	 * 友盟显示页面结束
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);	
	}
	private void initTitle(){
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("专利申请");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		patent_relative_layout_category.setOnClickListener(this);
		patent_relative_layout_field.setOnClickListener(this);
		patent_btn_commit_apply.setOnClickListener(this);
		patent_detail_service.setOnClickListener(this);
		tv_service.setCompoundDrawablePadding(10);
		tv_length = (TextView)  findViewById(R.id.tv_length);
		patent_detail_describe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so typing a 12-character description shows "12/50"; the
				// counter only shows the count and does not cut the text.
				String content = patent_detail_describe.getText().toString();
				tv_length.setText(content.length() + "/50");
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			this.finish();
			break;
		case R.id.patent_detail_service:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.patent_relative_layout_category:
			// Closes the soft keyboard of whichever text field holds focus so it does not cover
			// the bottom popup; one branch is enough since only one view has focus at a time.
			if(patent_detail_contact.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_contact, getApplicationContext());
			}else if(patent_detail_phone.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_phone, getApplicationContext());
			}else if(patent_detail_describe.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_describe, getApplicationContext());
			}
			showPopupWindow(patent_relative_layout_category,categorys,text_category);
			break;
	    case R.id.patent_relative_layout_field:
	    	if(patent_detail_contact.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_contact, getApplicationContext());
			}else if(patent_detail_phone.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_phone, getApplicationContext());
			}else if(patent_detail_describe.isFocused()){
				KeyBoardUtils.closeKeybord(patent_detail_describe, getApplicationContext());
			}
			showPopupWindow(patent_relative_layout_field,fields,text_filed);
			break;
	    case R.id.patent_btn_commit_apply:  //提交申请
	    	/***联系人，电话号码，申请描述*/
	    	String contact=patent_detail_contact.getText().toString().trim();
	    	String phone=patent_detail_phone.getText().toString().trim();
	    	String describe=patent_detail_describe.getText().toString().trim();
	    	
	    	/**申请类别和申请领域*/
	    	String category=text_category.getText().toString().trim();
	    	String field=text_filed.getText().toString().trim();
	    	
	    	// Checks run in a fixed order and stop at the first failure: category, field, contact,
	    	// phone present, phone format via MyUtils.isMobileNO, then description; each failure
	    	// shows a dialog and breaks out of the switch without sending anything.
	    	if(TextUtils.isEmpty(category)){
	    		this.showMyDialog("提示", "申请类型不能为空");
	    		break;
	    	}
	    	if(TextUtils.isEmpty(field)){
	    		this.showMyDialog("提示", "申请领域不能为空");
	    		break;
	    	}
	    	
	    	if(TextUtils.isEmpty(contact)){
	    		this.showMyDialog("提示", "联系人不能为空");
	    		break;
	    	}
	    	if(TextUtils.isEmpty(phone)){
	    		this.showMyDialog("提示", "联系电话不能为空");
	    		break;
	    	}
	    	if(!MyUtils.isMobileNO(phone)){
	    		this.showMyDialog("提示", "请核对您输入的手机号码");
	    		break;
	    	}
	    	if(TextUtils.isEmpty(describe)){
	    		this.showMyDialog("提示", "申请描述不能为空");
	    		break;
	    	}
	    	// Login is checked only after the form passes; a logged-out user is sent to login
	    	// while this activity, with its entered values, stays open.
	    	if(MyApplication.getApplication().getCurrentUser()==null){
	    		intent=new Intent(PatentApplyDetailActivity.this,LoginActivity.class);
	    		startActivity(intent);
	    		break;
	    	}else{
	    		// The progress dialog opens before the request; every callback branch in
	    		// patentApply dismisses it.
	    		this.initLoading();
	    		String userId=MyApplication.getApplication().getCurrentUser().getId();
		    	String loginToken=MyApplication.getApplication().getCurrentUser().getToken();
		    	this.patentApply(userId,loginToken,contact,phone,describe);
	    	}
	    	
	    	break;
		default:
			break;
		}
		
	}
	
	/***提交申请*************/
	private void patentApply(String uId, String loginToken, String contact,
			String phone, String des) {
		// Builds the POST form from the user's id and token plus the form values. TypeId and
		// FieldId are the 0-based list positions plus one, so choosing the second category
		// (position 1) sends TypeId "2"; a position still at its initial -1 would send "0".
		String patentApplyUrl = ZKBApi.getPatentApplyUrl();
		Log.d("xxxpatentApplyUrl", patentApplyUrl);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Uid", uId);
		map.put("LoginToken", loginToken);
		map.put("TypeId", String.valueOf(categoryPosition+1));
		map.put("FieldId", String.valueOf(fieldPosition+1));
		map.put("Persion", contact);
		map.put("Mobile", phone);
		map.put("Remark", des);
		Log.d("xxx", "patentApply="+String.valueOf(categoryPosition+1)+"--"+String.valueOf(fieldPosition+1));
		MyHttpRequest.sendPost(map,patentApplyUrl ,new MyHttpRequest.MyRequestCallBack(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Status 0 is success and sets goOut so the dialog's button then closes this
					// screen; status 4 offers a new login; any other status shows the server's msg
					// field, which optString turns into an empty string when missing.
					int statusCode = object.getInt("status");
					if (statusCode == 0) {						
						dismissLoading();						
						showMyDialog("申请成功", "等待客服与您联系");	
						goOut=true;
					} else if (statusCode == 4) {
						dismissLoading();
						String errorInfo=object.optString("msg");
						showMyDialog2("是否重新登录",errorInfo);
						
					} else  {
						dismissLoading();
						String errorInfo = object.optString("msg");
						showMyDialog("申请失败",errorInfo);		
					} 
						
				} catch (JSONException e) {					
					// A body that is not JSON or has no integer status ends up here and is
					// reported the same way as a network failure.
					dismissLoading();
					showMyDialog("申请失败", "网络连接异常");
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoading();
				showMyDialog("申请失败", "网络连接异常");		
			}
			
		});
	}
    private void showMyDialog(String title,String msg){
		// The single button always dismisses the dialog but finishes the activity only when goOut
		// is true, so check and failure messages leave the user on the form while the success
		// message leaves it.
		customDialog=new CustomDialogMu(PatentApplyDetailActivity.this,title,msg,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if(goOut){
					finish();
				}
			}
		});
		customDialog.show();
	}
    
    private void showMyDialog2(String title,String msg){
		// First button dismisses and opens LoginActivity, second only dismisses; this activity
		// stays open either way.
		customDialogMu2=new CustomDialogMu2(PatentApplyDetailActivity.this,title,msg,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialogMu2.dismiss();
				intent = new Intent(PatentApplyDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		},new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialogMu2.dismiss();
			}
		});
		customDialogMu2.show();
	}
    /***
     * 显示popWindow
     * */
	private void showPopupWindow(final View view,final ArrayList<String> data,final TextView textView) {
		//解析pop里面的layout内容
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_search, null);
		// A new popup is inflated on every call with the given options; the tapped item's text
		// goes into textView and its index into categoryPosition or fieldPosition.
		ListView lv_pop = (ListView)popLayout.findViewById(R.id.lv_pop);
		TextView tv_cancel=(TextView)popLayout.findViewById(R.id.tv_cancel);
		PopCategoryAdapter categoryAdapter = new PopCategoryAdapter(data, PatentApplyDetailActivity.this);
		lv_pop.setAdapter(categoryAdapter);
		//设置popWindow中的layout内容
		mPopupWindow = new PopupWindow(popLayout, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background set and outside touches enabled, so a tap outside the popup
		// or the back key dismisses it.
		mPopupWindow.setFocusable(true);
		// 实例化一个白色的ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true); 
		// 设置popWindow的显示和消失动画
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Shown full width at the bottom of the window that holds the tapped row.
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	
		//监听范围
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				textView.setText(data.get(position));			
				// Picks the index to store by list size: fields has five entries and categorys
				// three, so tapping the fourth field stores fieldPosition 3, while any category
				// tap stores categoryPosition.
				if(data.size()>3){
					fieldPosition=position;
				}else{
					categoryPosition=position;
				}
				mPopupWindow.dismiss();
			}
		});
		  tv_cancel.setOnClickListener(new View.OnClickListener() {		
		  @Override public void onClick(View v) { 
			   mPopupWindow.dismiss(); 
		  } 
		  });
	}
	/**
	 * 设置进度条
	 * 
	 */
	private void initLoading() {
		// Reuses an existing dialog; dismissLoading clears the field, so the next submit after a
		// response builds a new one.
		if (loading == null) {
			loading = new CustomProgressDialog(this,
					getResources().getString(
							R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();

	}
	
	/**
	 * 取消进度条
	 */
	private void dismissLoading() {
		// Clearing the field after dismissing makes a second call do nothing and lets initLoading
		// build a fresh dialog.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
