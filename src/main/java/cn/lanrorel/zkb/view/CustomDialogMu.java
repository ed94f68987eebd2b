/*
 * Builds a one-button alert dialog. The constructor stores title, message and listener, then
 * initView inflates alert_dialog_mu, fills both texts and attaches the listener to the sure
 * button. Because the view is set up only in the constructor, the setters afterwards change fields
 * and not what is shown.
 */
package cn.lanrorel.zkb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lanrorel.zkb.R;

public class CustomDialogMu extends Dialog {

    // context
    private Context mContext;
    private String title;
    private String msg;
    /**
     * initView uses local variables, so this field, msgTextView and sure stay null unless their
     * setters are called.
     */
    private TextView titleTextView;
    private TextView msgTextView;
    private TextView sure;

    //点击按钮的监听器
    private View.OnClickListener sureClickListener;

    /**
     * The view is built here, so title, msg and the listener must be passed now to appear.
     */
    public CustomDialogMu(Context context, String title, String msg, View.OnClickListener sureClickListener) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.msg = msg;
        this.sureClickListener = sureClickListener;
        initView();
    }

    private void initView() {

        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题
        setContentView(R.layout.alert_dialog_mu);
        // An empty BitmapDrawable replaces the default dialog background, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        //取消点击屏幕外取消
        setCanceledOnTouchOutside(false);

        //获取标题
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(title);

        //获取描述文字
        TextView messageTextView = (TextView) findViewById(R.id.message);
        messageTextView.setText(msg);

        //设置确定按钮
        TextView sureTextView = (TextView) findViewById(R.id.btn_sure);
        // Nothing here dismisses the dialog, so closing it on tap is left to this listener.
        sureTextView.setOnClickListener(sureClickListener);
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TextView getMsgTextView() {
        return msgTextView;
    }

    public void setMsgTextView(TextView msgTextView) {
        this.msgTextView = msgTextView;
    }

    public TextView getSure() {
        return sure;
    }

    public void setSure(TextView sure) {
        this.sure = sure;
    }

    public View.OnClickListener getSureClickListener() {
        return sureClickListener;
    }

    /**
     * Only the field changes; the button keeps the listener given to the constructor.
     */
    public void setSureClickListener(View.OnClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Only the field changes; the shown title stays as it was at construction.
        this.title = title;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }
}
