/*
 * Builds a two-button confirm dialog. The constructor stores texts and both listeners, then
 * initView inflates alert_dialog_mu2, fills title and message, and attaches the sure and cancel
 * listeners. Unlike the one-button dialog, the view fields are assigned here, so setMsg,
 * setLeftText and setRightText update the visible text live. The remaining setters change only
 * fields.
 */
package cn.lanrorel.zkb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lanrorel.zkb.R;

public class CustomDialogMu2 extends Dialog {

    // context
    private Context mContext;
    private String title;
    private String msg;
    /**
     * rightText and leftText are only stored by their setters and never read back here.
     */
    private String rightText;
    private String leftText;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener sureClickListener;

    private TextView sureTextView;
    private TextView cancelTextView;
    private TextView titleTextView;
    private TextView msgTextView;

    public CustomDialogMu2(Context context, String title, String msg,
                           View.OnClickListener sureClickListener,
                           View.OnClickListener cancelClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.msg = msg;
        this.sureClickListener = sureClickListener;
        this.cancelClickListener = cancelClickListener;
        initView();
    }

    private void initView() {

        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_mu2);
        // An empty BitmapDrawable replaces the default dialog background, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(false);


        //获取标题
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(title);

        //获取描述文字
        msgTextView = (TextView) findViewById(R.id.message);
        msgTextView.setText(msg);

        //设置确定按钮
        sureTextView = (TextView) findViewById(R.id.btn_sure);
        // Neither button dismisses the dialog on its own; each listener decides whether to close
        // it.
        sureTextView.setOnClickListener(sureClickListener);

        //取消实现
        cancelTextView = (TextView) findViewById(R.id.btn_cancel);
        cancelTextView.setOnClickListener(cancelClickListener);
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

    /**
     * Works at any time after construction, because initView has already assigned msgTextView.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        msgTextView.setText(msg);
    }

    public TextView getMsgTextView() {
        return msgTextView;
    }

    public void setMsgTextView(TextView msgTextView) {
        this.msgTextView = msgTextView;
    }

    public View.OnClickListener getSureClickListener() {
        return sureClickListener;
    }

    /**
     * Only the field changes; the button keeps the listener attached in initView. To change
     * behavior, call setOnClickListener on getSureTextView() instead.
     */
    public void setSureClickListener(View.OnClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
    }
    /**
     * Like setSureClickListener, this leaves the listener already on the cancel button in place.
     */
    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Only the field changes; the shown title keeps its value from construction.
        this.title = title;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * The left text labels the cancel button, and the right text below labels the sure button.
     */
    public void setLeftText(String leftText){
        this.leftText = leftText;
        cancelTextView.setText(leftText);
    }
    public void setRightText(String rightText){
        this.rightText = rightText;
        sureTextView.setText(rightText);
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public TextView getSureTextView() {
        return sureTextView;
    }

    /**
     * Swaps only the reference, so a later setRightText writes to the new view rather than the one
     * in the layout.
     */
    public void setSureTextView(TextView sureTextView) {
        this.sureTextView = sureTextView;
    }

    public TextView getCancelTextView() {
        return cancelTextView;
    }

    public void setCancelTextView(TextView cancelTextView) {
        this.cancelTextView = cancelTextView;
    }
}
