package cn.lanrorel.zkb.activity.copyright;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.lanrorel.zkb.adapter.PopCopyrightCategoryAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.myutils.KeyBoardUtils;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.utils.MyUtils;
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

/**
 *  版权申请详情
 */
public class CopyRightApplyDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CopyRightApplyDetailActivity";

    private Intent intent;
    private int mPosition = -1;

    @ViewInject(R.id.txt_title)
    private TextView txt_title; // 标题
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;
    @ViewInject(R.id.copyright_btn_commit_apply)
    private LinearLayout copyright_btn_commit_apply; //递交申请按钮
    @ViewInject(R.id.copyright_detail_service)
    private LinearLayout copyright_detail_service;  //拨打客服电话
    @ViewInject(R.id.tv_service)
    private TextView tv_service;   //客服电话
    @ViewInject(R.id.copyright_detail_contact)
    private EditText copyright_detail_contact; //联系人姓名
    @ViewInject(R.id.copyright_detail_phone)
    private EditText copyright_detail_phone; //手机号码
    @ViewInject(R.id.copyright_detail_describe)
    private EditText copyright_detail_describe; //申请描述
    @ViewInject(R.id.copyright_detail_qq)
    private EditText copyright_detail_qq; //QQ号码
    /**
     * Not injected like its neighbours; initTitle looks it up directly, and that must happen
     * before the description watcher is attached, since the watcher writes to it.
     */
    private TextView tv_length;    //申请描述的字符数量
    @ViewInject(R.id.text_category)
    private TextView text_category; //选择作品类型
    @ViewInject(R.id.copyright_relative_layout_category)
    private RelativeLayout copyright_relative_layout_category; //选择种类按钮

    private CustomProgressDialog loading; //加载动画
    private CustomDialogMu customDialog;  //自定义提示框
    private CustomDialogMu2 customDialogMu2;  //自定义需要登陆
    /**
     * Set only after a successful submission; the result dialog's click handler reads it to finish
     * the activity.
     */
    private boolean goOut;  // 申请成功后关闭页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_right_apply_detail);
        // Must follow setContentView and precede initTitle, which uses the injected views.
        ViewUtils.inject(CopyRightApplyDetailActivity.this);
        initTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    // 初始化标题栏
    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("版权申请");
        btn_right.setVisibility(View.INVISIBLE);
        // Unlike the intro screen, the right-hand title button is hidden here and gets no
        // listener.
        imgbtn_right.setVisibility(View.INVISIBLE);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);

        copyright_relative_layout_category.setOnClickListener(this);

        copyright_btn_commit_apply.setOnClickListener(this);
        copyright_detail_service.setOnClickListener(this);
        tv_service.setCompoundDrawablePadding(10); //设置文字与图片间的间隙

        tv_length = (TextView) findViewById(R.id.tv_length);
        //申请描述限制
        copyright_detail_describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = copyright_detail_describe.getText().toString();
                // Recomputes the count from the whole field on every edit, so twelve characters
                // show "12/50".
                tv_length.setText(content.length() + "/50");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                CopyRightApplyDetailActivity.this.finish();
                break;

            case R.id.copyright_detail_service:     //拨打客服电话
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0199"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.copyright_relative_layout_category:  //选择作品类型
                // Closes the keyboard for whichever of the four fields has focus (at most one
                // can), so it does not cover the bottom popup opened next.
                if (copyright_detail_contact.isFocused()) {
                    KeyBoardUtils.closeKeybord(copyright_detail_contact, getApplicationContext());
                } else if (copyright_detail_phone.isFocused()){
                    KeyBoardUtils.closeKeybord(copyright_detail_phone, getApplicationContext());
                } else if(copyright_detail_describe.isFocused()){
                    KeyBoardUtils.closeKeybord(copyright_detail_describe, getApplicationContext());
                } else if(copyright_detail_qq.isFocused()){
                    KeyBoardUtils.closeKeybord(copyright_detail_qq, getApplicationContext());
                }
                showPopupCategoryWindow(copyright_relative_layout_category);
                break;

            case R.id.copyright_btn_commit_apply:  //递交申请
                // All fields are trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String contact = copyright_detail_contact.getText().toString().trim();
                String phone = copyright_detail_phone.getText().toString().trim();
                String describe = copyright_detail_describe.getText().toString().trim();
                String qq = copyright_detail_qq.getText().toString().trim();
                String category = text_category.getText().toString().trim();

                // Checks run in this order and stop at the first failure, so only one message
                // appears per tap; QQ is never checked and may be empty.
                if(TextUtils.isEmpty(category)){
                    showMyDialog("提示", "申请类型不能为空");
                }else if (TextUtils.isEmpty(describe)){
                    showMyDialog("提示", "申请描述不能为空");
                }else if (TextUtils.isEmpty(contact)){
                    showMyDialog("提示", "联系人不能为空");
                }else if (TextUtils.isEmpty(phone)){
                    showMyDialog("提示", "联系电话不能为空");
                }else if(!MyUtils.isMobileNO(phone)){
                    showMyDialog("提示", "请核对您输入的手机号码");
                }else {
                    // Login is checked only after the form passes validation, so the user sees
                    // field errors first; with no user, the login screen opens and nothing is
                    // sent.
                    if (MyApplication.getApplication().getCurrentUser() == null) {
                        intent = new Intent(CopyRightApplyDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        //递交申请
                        initLoading();
                        // The loading dialog is already showing here and is dismissed by every
                        // branch of the request callback.
                        String userId = MyApplication.getApplication().getCurrentUser().getId();
                        String token = MyApplication.getApplication().getCurrentUser().getToken();
                        copyrightApply(userId, token, contact, phone, qq, describe);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * 申请版权的服务器请求
     */
    private void copyrightApply(String uId, String loginToken,
                                String contact, String phone, String qq, String des){
        String copyrightApplyUrl = "https://app.patentdesk.example/api/CopyrightApi/AddCopyright";
        Map<String, Object> map = new HashMap<>();
        map.put("Uid", uId);
        map.put("LoginToken", loginToken);
        // The category is sent as a 1-based code taken from the popup position, so the list order
        // in showPopupCategoryWindow defines the codes: position 5 becomes "6".
        map.put("Ctype", String.valueOf(mPosition + 1));
        map.put("Person", contact);
        map.put("Mobile", phone);
        map.put("QQ", qq);
        map.put("Remark", des);
        // Every path through both callbacks dismisses the loading dialog before showing a result
        // dialog, so the two never stack.
        MyHttpRequest.sendPost(map, copyrightApplyUrl, new MyHttpRequest.MyRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    final JSONObject object = new JSONObject(responseInfo.result);
                    // A response that is not JSON or has no integer status throws JSONException
                    // and is reported as a failure with the parser's message.
                    int code = object.getInt("status");
                    if (code == 0){ //申请版权成功
                        dismissLoading();
                        showMyDialog("申请成功", "等待客服与您联系");
                        // Set after show() returns; the flag is read only when the user taps the
                        // dialog, and by then it is already true.
                        goOut = true;
                    }else if (code == 4){ //未登录
                        dismissLoading();
                        String errorInfo = object.optString("msg");
                        showMyDialog2("是否重新登录", errorInfo);
                    }else { //申请失败
                        dismissLoading();
                        String errorInfo = object.optString("msg");
                        showMyDialog("申请失败", errorInfo);
                    }
                } catch (JSONException e) {
                    dismissLoading();
                    showMyDialog("申请失败",e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissLoading();
                showMyDialog("申请失败", "网络连接异常");
            }
        });
    }

    /**
     * 提示对话框
     */
    private void showMyDialog(String title,String msg){
        // A new dialog is built on each call; its single button dismisses it and, once goOut is
        // set, also finishes the activity.
        customDialog = new CustomDialogMu(CopyRightApplyDetailActivity.this,title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (goOut){  //申请成功后关闭页面
                    CopyRightApplyDetailActivity.this.finish();
                }
            }
        });
        customDialog.show();
    }

    /**
     * 显示需要登陆提示框
     */
    private void showMyDialog2(String title, String msg){
        // Two-button dialog: the first listener dismisses it and opens LoginActivity, the second
        // only dismisses it.
        customDialogMu2 = new CustomDialogMu2(CopyRightApplyDetailActivity.this,title,msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialogMu2.dismiss();
                        intent = new Intent(CopyRightApplyDetailActivity.this, LoginActivity.class);
                        startActivity(intent);       //跳转到登录界面
                    }
                },new View.OnClickListener() {   //在弹出的提示框中,不登陆
                    @Override
                    public void onClick(View v) {
                        customDialogMu2.dismiss();
                    }
                });
        customDialogMu2.show();
    }

    /**
     * 选择作品类型的弹窗
     * @param view  presentation view
     */
    private void showPopupCategoryWindow(View view) {
        LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_search, null);
        ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
        TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);
        final ArrayList<String> categoryValue = new ArrayList<String>();
        categoryValue.add("口述作品");
        categoryValue.add("音乐作品");
        categoryValue.add("戏剧作品");
        categoryValue.add("舞蹈作品");
        categoryValue.add("杂技作品");
        categoryValue.add("计算机软件著作权登记");
        categoryValue.add("美术作品");
        categoryValue.add("摄影作品");
        categoryValue.add("工程设计图");
        categoryValue.add("产品设计图");
        categoryValue.add("地图");
        categoryValue.add("示意图");
        categoryValue.add("作品著作权登记");
        categoryValue.add("模型作品");
        categoryValue.add("建筑作品");
        categoryValue.add("电影作品");
        categoryValue.add("摄影创作作品");
        categoryValue.add("汇编作品");
        categoryValue.add("多媒体汇编作品");
        categoryValue.add("文字作品");
        categoryValue.add("计算机软件");
        categoryValue.add("著作权查询");
        categoryValue.add("著作权转让变更");
        categoryValue.add("著作权撤销");
        categoryValue.add("著作权补证");
        categoryValue.add("其他作品");
        PopCopyrightCategoryAdapter copyrightCategoryAdapter = new PopCopyrightCategoryAdapter(categoryValue, this);
        lv_pop.setAdapter(copyrightCategoryAdapter);

        // Full width with a fixed height of 600 pixels, so the list scrolls inside the popup.
        final PopupWindow mPopupWindow = new PopupWindow(popLayout, LinearLayout.LayoutParams.MATCH_PARENT, 600);
        // Being focusable lets the list take touches and lets the back key dismiss the popup.
        mPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        // The background is set together with outside-touchable because older platform versions
        // dismiss on outside touches only when the popup has a background.
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true); //点击外部自动消失
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the bottom of the window that holds the given view; the view only supplies
        // that window.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the chosen name and stores its index for the request; picking again
                // overwrites both.
                text_category.setText(categoryValue.get(position));
                mPosition = position;
                mPopupWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 加载方法
     */
    private void initLoading() {
        // Reuses a dialog that is still referenced; dismissLoading clears the field, so the next
        // submission builds a new one.
        if (loading == null) {
            loading = new CustomProgressDialog(CopyRightApplyDetailActivity.this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
        }
        loading.show();
    }

    /**
     * 取消加载方法
     */
    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
