package cn.lanrorel.zkb.activity.copyright;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseFragmentActivity;

/**
 * 知识产权界面
 *
 */
public class CopyrightActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Intent intent;
    private View.OnClickListener onClickListener;
    private LinearLayout copyright_detail_service;
    private LinearLayout copyright_btn_apply;
    private TextView apply_txt;
    private TextView tv_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        //加载布局
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uses add rather than replace because the container starts empty; the detail fragment
        // later replaces this one.
        FragmentTransaction ft0 = fragmentManager.beginTransaction();
        CopyrightFragment copyrightFragment = new CopyrightFragment();
        ft0.add(R.id.copyright_container, copyrightFragment);
        ft0.commit();
        copyright_detail_service = (LinearLayout) findViewById(R.id.copyright_detail_service);
        copyright_btn_apply = (LinearLayout) findViewById(R.id.copyright_btn_apply);
        apply_txt = (TextView) findViewById(R.id.apply_txt);
        tv_service = (TextView) findViewById(R.id.tv_service);
        // The activity itself handles both clicks in onClick.
        copyright_detail_service.setOnClickListener(this);
        copyright_btn_apply.setOnClickListener(this);
        tv_service.setCompoundDrawablePadding(10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright_detail_service:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.copyright_btn_apply:
                // The check is against the current label, so once it reads "提交申请" this branch does
                // nothing and repeated taps cannot stack several detail fragments.
                if (apply_txt.getText().toString().equals("立即申请")) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft0 = fragmentManager.beginTransaction();
                    CopyrightDetailFragment copyrightDetailFragment = new CopyrightDetailFragment();
                    ft0.replace(R.id.copyright_container, copyrightDetailFragment, "CopyrightDetailFragment");
                    ft0.addToBackStack("CopyrightDetailFragment");
                    ft0.commit();
                    apply_txt.setText("提交申请");
                }
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public TextView getApply_txt() {
        return apply_txt;
    }

    public void setApply_txt(String str) {
        apply_txt = apply_txt;
        apply_txt.setText(str);
    }

    public LinearLayout getCopyright_btn_apply() {
        return copyright_btn_apply;
    }
}
