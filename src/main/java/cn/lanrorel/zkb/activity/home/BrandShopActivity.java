/*
 * Shows three tabs of brands for sale, each backed by its own fragment in one container. Tapping a
 * tab label calls changePage, which recolours the three labels and then calls setSelection.
 * setSelection hides every fragment already created and shows the chosen one, creating and adding
 * it on first use. Fragments are kept rather than replaced, so each tab keeps its state while
 * another tab is showing. The tags "hot", "best" and "new" used when adding must match the lookups
 * in onCreate.
 */
package cn.lanrorel.zkb.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseFragmentActivity;
import cn.lanrorel.zkb.fragment.brandshop.BrandShopBestFragment;
import cn.lanrorel.zkb.fragment.brandshop.BrandShopHotFragment;
import cn.lanrorel.zkb.fragment.brandshop.BrandShopNewFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 商标购买
 *
 */
public class BrandShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "BrandShopActivity";
    /**
     * Tab indices shared by onClick, changePage and setSelection.
     */
    private static final int PAGER_HOT = 0;
    private static final int PAGER_BEST = 1;
    private static final int PAGER_NEW = 2;

    /**
     * Each fragment stays null until its tab is first shown, unless onCreate restored it.
     * hideFragments and setSelection both test for null.
     */
    private BrandShopHotFragment hotFragment;
    private BrandShopBestFragment bestFragment;
    private BrandShopNewFragment newFragment;


    @ViewInject(R.id.btn_left)
    private Button btn_left;

    @ViewInject(R.id.btn_right)
    private Button btn_right;

    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;

    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.tv_hot)
    private TextView tv_hot;

    @ViewInject(R.id.tv_best)
    private TextView tv_best;

    @ViewInject(R.id.tv_new)
    private TextView tv_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandshop);
        ViewUtils.inject(this);
        // After a recreation, such as a rotation, the fragment manager has restored the tab
        // fragments; taking them up again keeps setSelection from adding a second set.
        hotFragment = (BrandShopHotFragment) getSupportFragmentManager().findFragmentByTag("hot");
        bestFragment = (BrandShopBestFragment) getSupportFragmentManager().findFragmentByTag("best");
        newFragment = (BrandShopNewFragment) getSupportFragmentManager().findFragmentByTag("new");

        initTitle();
        initView();
        // setSelection is called directly rather than through changePage, so changePage's tab
        // colouring does not run at start.
        setSelection(PAGER_HOT);
    }

    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);

        txt_title.setText("商标购买");

        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.INVISIBLE);

        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);
    }

    private void initView() {
        tv_hot.setOnClickListener(this);
        tv_best.setOnClickListener(this);
        tv_new.setOnClickListener(this);
    }

    /**
     * 切换页卡
     */
    @SuppressLint("NewApi")
    private void changePage(int page) {
        // The selected tab gets dark text on the gray background. The other two tabs get gray text
        // on white.
        if (page == PAGER_HOT) {
            tv_hot.setTextColor(getResources().getColor(R.color.black_info_title));
            tv_best.setTextColor(getResources().getColor(R.color.gray_text));
            tv_new.setTextColor(getResources().getColor(R.color.gray_text));
            tv_hot.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tv_best.setBackgroundColor(getResources().getColor(R.color.white));
            tv_new.setBackgroundColor(getResources().getColor(R.color.white));

        }
        if (page == PAGER_BEST) {
            tv_hot.setTextColor(getResources().getColor(R.color.gray_text));
            tv_best.setTextColor(getResources().getColor(R.color.black_info_title));
            tv_new.setTextColor(getResources().getColor(R.color.gray_text));
            tv_hot.setBackgroundColor(getResources().getColor(R.color.white));
            tv_best.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tv_new.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (page == PAGER_NEW) {
            tv_hot.setTextColor(getResources().getColor(R.color.gray_text));
            tv_best.setTextColor(getResources().getColor(R.color.gray_text));
            tv_new.setTextColor(getResources().getColor(R.color.black_info_title));
            tv_hot.setBackgroundColor(getResources().getColor(R.color.white));
            tv_best.setBackgroundColor(getResources().getColor(R.color.white));
            tv_new.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        }
        // The colours are set first, and then the fragment switch is committed.
        setSelection(page);
    }

    private void setSelection(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding first and then showing or adding the chosen fragment, all in one transaction,
        // leaves only that fragment visible after the commit.
        hideFragments(transaction);
        switch (index) {
            case PAGER_HOT:
                if (hotFragment == null) {
                    hotFragment = new BrandShopHotFragment();
                    // This tag lets onCreate find the fragment again after the activity is
                    // recreated.
                    transaction.add(R.id.content_brandshop, hotFragment, "hot");
                } else {
                    transaction.show(hotFragment);
                }
                break;
            case PAGER_BEST:
                if (bestFragment == null) {
                    bestFragment = new BrandShopBestFragment();
                    transaction.add(R.id.content_brandshop, bestFragment, "best");
                } else {
                    transaction.show(bestFragment);
                }
                break;
            case PAGER_NEW:
                if (newFragment == null) {
                    newFragment = new BrandShopNewFragment();
                    transaction.add(R.id.content_brandshop, newFragment, "new");
                } else {
                    transaction.show(newFragment);
                }
                break;
        }
        // None of these transactions is added to the back stack, so Back does not step through
        // tabs. An index outside the three cases still commits, with every fragment hidden.
        transaction.commit();
    }

    /**
     * 隐藏全部的Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that have already been created are hidden.
        if (hotFragment != null) {
            transaction.hide(hotFragment);
        }

        if (bestFragment != null) {
            transaction.hide(bestFragment);
        }

        if (newFragment != null) {
            transaction.hide(newFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hot:
                changePage(PAGER_HOT);
                break;
            case R.id.tv_best:
                changePage(PAGER_BEST);
                break;
            case R.id.tv_new:
                changePage(PAGER_NEW);
                break;
            // The back image button ends the activity directly.
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only session tracking happens here, with no per-page start or end calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
