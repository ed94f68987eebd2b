package cn.lanrorel.zkb.activity.copyright;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版权详情界面
 *
 */
public class CopyrightDetailFragment extends Fragment implements View.OnClickListener {

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;
    @ViewInject(R.id.copyright_detail_describe)
    private EditText copyright_detail_describe;
    @ViewInject(R.id.copyright_detail_contact)
    private EditText copyright_detail_contact;
    @ViewInject(R.id.copyright_detail_phone)
    private EditText copyright_detail_phone;
    @ViewInject(R.id.copyright_detail_qq)
    private EditText copyright_detail_qq;
    @ViewInject(R.id.copyright_relative_layout_category)
    private RelativeLayout copyright_relative_layout_category;
    @ViewInject(R.id.text_category)
    private TextView text_category;
    @ViewInject(R.id.tv_length)
    private TextView tv_length;

    private View rootView;
    private Intent intent;
    private int mPosition = -1;
    private CustomDialogMu customDialog;
    /**
     * Becomes true after a successful submission and is read whenever a showMyDialog dialog is
     * confirmed; while it is true, confirming leaves the fragment. Nothing in this class sets it
     * back to false.
     */
    private boolean goOut;
    private CopyrightActivity copyrightActivity;
    private LinearLayout copyright_btn_apply;
    private CustomProgressDialog loading;
    private CustomDialogMu2 customDialogMu2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Devices at API 19 or later get the full layout; older devices get the short variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView = inflater.inflate(R.layout.fragment_copyright_detail_mu, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_copyright_detail_mu_short, null);
        }
        // Injection must run before initTitle, which uses the injected views.
        ViewUtils.inject(this, rootView);
        initTitle();
        return rootView;
    }

    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("版权申请");
        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.INVISIBLE);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);
        copyright_relative_layout_category.setOnClickListener(this);
        copyrightActivity = (CopyrightActivity) getActivity();
        copyright_btn_apply = (LinearLayout) copyrightActivity.findViewById(R.id.copyright_btn_apply);
        copyright_btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //联系人
                String contact = copyright_detail_contact.getText().toString().trim();
                //电话
                String phone = copyright_detail_phone.getText().toString().trim();
                //申请描述
                String des = copyright_detail_describe.getText().toString().trim();
                //qq
                String qq = copyright_detail_qq.getText().toString().trim();
                //申请类型
                String category = text_category.getText().toString().trim();
                // Checks stop at the first failure and show a single dialog, in this order: type,
                // description, contact, empty phone, then phone format. QQ is never checked.
                if (TextUtils.isEmpty(category)) {
                    showMyDialog("提示", "申请类型不能为空");
                } else if (TextUtils.isEmpty(des)) {
                    showMyDialog("提示", "申请描述不能为空");
                } else if (TextUtils.isEmpty(contact)) {
                    showMyDialog("提示", "联系人不能为空");
                } else if (TextUtils.isEmpty(phone)) {
                    showMyDialog("提示", "联系电话不能为空");
                } else if (!MyUtils.isMobileNO(phone)) {
                    showMyDialog("提示", "请核对您输入的手机号码");
                } else {
                    // With no signed-in user, the form keeps what was typed and LoginActivity is
                    // opened; nothing is sent.
                    if (MyApplication.getApplication().getCurrentUser() == null) {
                        //跳到登录界面
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        //网络请求
                        initLoading();
                        String uId = MyApplication.getApplication().getCurrentUser().getId();
                        String loginToken = MyApplication.getApplication().getCurrentUser().getToken();
                        //发送网络请求
                        copyrightApply(uId, loginToken, contact, phone, qq, des);
                    }
                }
            }
        });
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
                // Shows the current length over 50; for example, 12 characters gives "12/50". It
                // only updates the label.
                tv_length.setText(content.length() + "/50");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                getActivity().onBackPressed();
                copyrightActivity.setApply_txt("立即申请");
                break;
            case R.id.copyright_relative_layout_category:
                // Hides the keyboard of whichever of the four fields has focus before the popup
                // opens; at most one branch runs.
                if (copyright_detail_contact.isFocused()) {
                    KeyBoardUtils.closeKeybord(copyright_detail_contact, getActivity().getApplicationContext());
                } else if (copyright_detail_phone.isFocused()) {
                    KeyBoardUtils.closeKeybord(copyright_detail_phone, getActivity().getApplicationContext());
                } else if (copyright_detail_describe.isFocused()) {
                    KeyBoardUtils.closeKeybord(copyright_detail_describe, getActivity().getApplicationContext());
                } else if (copyright_detail_qq.isFocused()) {
                    KeyBoardUtils.closeKeybord(copyright_detail_qq, getActivity().getApplicationContext());
                }
                showPopupCategoryWindow(copyright_relative_layout_category);
                break;
        }
    }

    /**
     * 点击申请类型后弹出的PopupWindow
     */
    private void showPopupCategoryWindow(View view) {
        final LinearLayout popLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_search, null);
        final ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
        TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);
        // The list order defines the type code: the tapped position plus one is sent as Ctype.
        // With 26 entries, "口述作品" at position 0 is sent as "1" and "其他作品" at position 25 as "26",
        // so reordering or inserting entries changes the codes sent.
        final ArrayList<String> categoryValue = new ArrayList<>();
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
        PopCopyrightCategoryAdapter copyrightCategoryAdapter = new PopCopyrightCategoryAdapter(categoryValue, getActivity());
        lv_pop.setAdapter(copyrightCategoryAdapter);
        // The popup is full width and 600 pixels tall, and it is shown at the bottom of the
        // window.
        final PopupWindow mPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, 600);
        mPopupWindow.setFocusable(true);
        //实例化一个ColorDrawable颜色为白色
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        //监听
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores both the visible label, which the empty-type check reads, and the index,
                // which becomes Ctype.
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

    private void showMyDialog(String title, String msg) {
        // A new dialog is built on each call and kept in customDialog so that its own button can
        // dismiss it.
        customDialog = new CustomDialogMu(getActivity(), title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // goOut is read when the button is clicked, so setting it just after the success
                // dialog is shown still takes effect.
                if (goOut) {
                    getActivity().onBackPressed();
                    copyrightActivity.setApply_txt("立即申请");
                }
            }
        });
        customDialog.show();
    }

    private void showMyDialog2(String title, String msg) {
        // The dialog has two buttons: the first dismisses it and opens LoginActivity, the second
        // only dismisses it.
        customDialogMu2 = new CustomDialogMu2(getActivity(), title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogMu2.dismiss();
                //跳到登录界面
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogMu2.dismiss();
            }
        });
        customDialogMu2.show();
    }

    //显示等待框
    private void initLoading() {
        // Reuses the existing dialog if there is one; dismissLoading clears the reference, so the
        // next call builds a fresh dialog.
        if (loading == null) {
            loading = new CustomProgressDialog(getActivity(), getResources().getString(R.string.submitcertificate_string_wait_dialog));
        }
        loading.show();
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /***
     * 版权申请
     */
    private void copyrightApply(String uId, String loginToken, String contact, String phone, String qq, String des) {
        String copyrightApplyUrl = "https://app.service.example/api/CopyrightApi/AddCopyright";
        Map<String, Object> map = new HashMap<>();
        map.put("Uid", uId);
        map.put("LoginToken", loginToken);
        // Ctype is the index plus one; for example, position 5 ("计算机软件著作权登记") gives "6". Every
        // value in the map is a String.
        map.put("Ctype", String.valueOf(mPosition + 1));
        map.put("Person", contact);
        map.put("Mobile", phone);
        map.put("QQ", qq);
        map.put("Remark", des);
        // Every branch of both callbacks calls dismissLoading before showing a dialog.
        MyHttpRequest.sendPost(map, copyrightApplyUrl, new MyHttpRequest.MyRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int statusCode = object.getInt("status");
                    // Status 0 means success, and 4 prompts the user to log in again with the
                    // server's msg; any other code shows msg as a failure. optString yields an
                    // empty string when msg is missing.
                    switch (statusCode) {
                        case 0:
                            dismissLoading();
                            showMyDialog("等待客服与您联系", "申请成功");
                            goOut = true;
                            break;
                        case 4:
                            dismissLoading();
                            String errorInfo1 = object.optString("msg");
                            showMyDialog2("是否重新登录", errorInfo1);
                            break;
                        default:
                            dismissLoading();
                            String errorInfo2 = object.optString("msg");
                            showMyDialog("申请失败", errorInfo2);
                            break;
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks an integer status; the dialog
                    // shows the parser's message.
                    dismissLoading();
                    showMyDialog("申请失败", e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures show a fixed network-error message instead of server text.
                dismissLoading();
                showMyDialog("申请失败", "网络连接异常");
            }
        });
    }

}
