/*
 * Shows the personal tab: a header with avatar and name that depends on whether a user is logged
 * in, a list of entries that open account screens, and a logout button. The user is read from
 * MyApplication in onCreateView, again in every onResume, and after a successful login result, and
 * loadInfo repaints the header from it each time. Most entries send a logged-out user to
 * LoginActivity with request code 1, and that result comes back through onActivityResult. Views
 * are bound by ButterKnife on create and released on view destroy.
 */
package cn.lanrorel.zkb.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.AddressMangerActivity;
import cn.lanrorel.zkb.activity.personal.MyAccountActivity;
import cn.lanrorel.zkb.activity.personal.MyAttentionActivity;
import cn.lanrorel.zkb.activity.personal.MyCollectActivity;
import cn.lanrorel.zkb.activity.personal.MyOrderActivity;
import cn.lanrorel.zkb.activity.personal.SettingActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.BitmapCache;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CircleImageView;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.appkefu.lib.interfaces.KFAPIs;

import java.util.Set;

public class PersonalFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PersonalFragment";
    @InjectView(R.id.iv_head)
    CircleImageView iv_head;
    @InjectView(R.id.tv_name)
    TextView tv_name;
    @InjectView(R.id.ll_integral)
    LinearLayout ll_integral;
    @InjectView(R.id.tv_integral)
    TextView tv_integral;
    @InjectView(R.id.rl_person)
    RelativeLayout rl_person;
    @InjectView(R.id.rl_order)
    RelativeLayout rl_order;
    @InjectView(R.id.rl_attention)
    RelativeLayout rl_attention;
    @InjectView(R.id.rl_collect)
    RelativeLayout rl_collect;
    @InjectView(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    @InjectView(R.id.rl_integral)
    RelativeLayout rl_integral;
    @InjectView(R.id.rl_gift)
    RelativeLayout rl_gift;
    @InjectView(R.id.rl_address)
    RelativeLayout rl_address;
    @InjectView(R.id.rl_setting)
    RelativeLayout rl_setting;
    @InjectView(R.id.bt_logout)
    Button bt_logout;

    private View rootview;
    private Intent intent;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private User user;// 用户
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_personal, null);
        // Binding must happen before initView, which attaches listeners to the injected views.
        ButterKnife.inject(this, rootview);
        user=MyApplication.getApplication().getCurrentUser();
        // Order matters: loadInfo inside initView calls imageLoader when a logged-in user has an
        // image, so the loader is set up first.
        initImageLoad();
        initView();
        return rootview;
    }

    private void initImageLoad() {
        mQueue = NetworkSingleton.createInstance(getActivity()).getRequestQueue();
        // The ImageLoader sends avatar requests through the queue from NetworkSingleton and keeps
        // decoded bitmaps in a BitmapCache.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on resume so a login or logout made on another screen shows here; on first
        // display loadInfo therefore runs twice, once from initView and once here.
        user=MyApplication.getApplication().getCurrentUser();
        loadInfo();
    }

    private void initView() {
        loadInfo();
        rl_person.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_attention.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_integral.setOnClickListener(this);
        rl_gift.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    private void loadInfo() {
        if (user != null) {// 如果登录了
            // The integral row is hidden in both branches, so the points text set below is not
            // shown by this code.
            ll_integral.setVisibility(View.GONE);
            bt_logout.setVisibility(View.VISIBLE);
            // 用戶信息
            if (user.getImage() != null) {
                // head_default serves as both the loading and the error image, so a failed
                // download leaves the default avatar.
                imageLoader.get(user.getImage(),
                        ImageLoader.getImageListener(iv_head, R.drawable.head_default, R.drawable.head_default));
            }
            if (user.getUserName() != null) {
                tv_name.setText(user.getUserName());
            }
            if (user.getIntegral() != null) {
                tv_integral.setText("积分" + user.getIntegral());
            }

        } else {// 没有登录,默认信息
            iv_head.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
            tv_name.setText("点击登录");
            ll_integral.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between the two states.
            bt_logout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        // rl_integral and rl_gift get listeners in initView but have no case here, so taps on them
        // do nothing.
        switch (v.getId()) {
            case R.id.rl_person:
                // Every gated entry uses request code 1 so onActivityResult can repaint after
                // login; only this entry and logout also pass fromPersonal.
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("fromPersonal", true);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.rl_collect:
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_attention:
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), MyAttentionActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_coupon:
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_order:
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_address:
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    intent = new Intent(getActivity(), AddressMangerActivity.class);
                    startActivity(intent);
                }

                break;
            // Settings opens whether or not a user is logged in.
            case R.id.rl_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_logout:

                // Logout clears the customer-service messages and session, drops the in-memory
                // user, clears the stored user through UserUtils, then opens login with request
                // code 1 so returning here repaints the header.
                T.showShort(getActivity(), "已退出登录");
                KFAPIs.clearMessageRecords("YOUR_KEFU_WORKGROUP", getActivity());
                KFAPIs.Logout(getActivity());
                user = null;
                UserUtils.cleanUser(getActivity());
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("fromPersonal",true);
                startActivityForResult(intent, 1);
                //设置极光别名为空
                JPushInterface.setAlias(MyApplication.getApplication().getApplicationContext(), "", new TagAliasCallback(){
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        // The callback only logs the response code; nothing retries if clearing
                        // the alias fails.
                        L.e("JPushAlias",responseCode + "");
                    }

                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 means a login finished, so the user is read from the application before
        // repainting. After a logout, backing out of login returns RESULT_CANCELED with user still
        // null, and loadInfo shows the default "点击登录" header.
        if (requestCode == 1 && resultCode == 1) {// 登录页面返回
                user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
                loadInfo();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
                loadInfo();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
