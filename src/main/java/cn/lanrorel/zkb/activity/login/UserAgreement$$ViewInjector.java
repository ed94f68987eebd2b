/*
 * Binds UserAgreement's three view fields. inject finds each view by id in source through the
 * finder, passing a field description for the required-view error, and casts it to the field's
 * type. reset nulls the same fields.
 */
package cn.lanrorel.zkb.activity.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lanrorel.zkb.R;

public class UserAgreement$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserAgreement target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgbtn_left, "field 'imgbtn_left'");
    target.imgbtn_left = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'txt_title'");
    target.txt_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.wv_agreement, "field 'wv_agreement'");
    target.wv_agreement = (WebView) view;
  }

  /**
   * Drops the references set by inject.
   */
  public static void reset(UserAgreement target) {
    target.imgbtn_left = null;
    target.txt_title = null;
    target.wv_agreement = null;
  }
}
