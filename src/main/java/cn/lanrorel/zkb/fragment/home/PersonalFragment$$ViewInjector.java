/*
 * Binds and unbinds PersonalFragment's view fields: inject looks up each id in the source through
 * the ButterKnife Finder and casts the result into the matching package-visible field, and reset
 * sets all fourteen back to null. PersonalFragment reaches these through ButterKnife.inject in
 * onCreateView and ButterKnife.reset in onDestroyView, so the ids and casts here must stay in step
 * with its @InjectView fields.
 */
package cn.lanrorel.zkb.fragment.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.view.CircleImageView;

public class PersonalFragment$$ViewInjector
{
    public PersonalFragment$$ViewInjector() {}

    public static void inject(ButterKnife.Finder finder, PersonalFragment target, Object source)
    {
        // findRequiredView fails with the quoted field description when an id is missing from the
        // layout, so every view here is mandatory; a view of the wrong type would surface as a
        // ClassCastException at the cast.
        View view = finder.findRequiredView(source, R.id.iv_head, "field 'iv_head'");
        target.iv_head = ((CircleImageView)view);
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = ((TextView)view);
        view = finder.findRequiredView(source, R.id.ll_integral, "field 'll_integral'");
        target.ll_integral = ((LinearLayout)view);
        view = finder.findRequiredView(source, R.id.tv_integral, "field 'tv_integral'");
        target.tv_integral = ((TextView)view);
        view = finder.findRequiredView(source, R.id.rl_person, "field 'rl_person'");
        target.rl_person = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_order, "field 'rl_order'");
        target.rl_order = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_attention, "field 'rl_attention'");
        target.rl_attention = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_collect, "field 'rl_collect'");
        target.rl_collect = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_coupon, "field 'rl_coupon'");
        target.rl_coupon = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_integral, "field 'rl_integral'");
        target.rl_integral = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_gift, "field 'rl_gift'");
        target.rl_gift = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_address, "field 'rl_address'");
        target.rl_address = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.rl_setting, "field 'rl_setting'");
        target.rl_setting = ((RelativeLayout)view);
        view = finder.findRequiredView(source, R.id.bt_logout, "field 'bt_logout'");
        target.bt_logout = ((Button)view);
    }

    /**
     * Drops every reference so the fragment does not hold the old view tree after its view is
     * destroyed; the fields stay null until the next inject.
     */
    public static void reset(PersonalFragment target)
    {
        target.iv_head = null;
        target.tv_name = null;
        target.ll_integral = null;
        target.tv_integral = null;
        target.rl_person = null;
        target.rl_order = null;
        target.rl_attention = null;
        target.rl_collect = null;
        target.rl_coupon = null;
        target.rl_integral = null;
        target.rl_gift = null;
        target.rl_address = null;
        target.rl_setting = null;
        target.bt_logout = null;
    }
}
