/*
 * Renders a list of ReplyEntity rows whose user names are coloured and tappable, and lets a
 * logged-in user send a reply to the tapped name from a popup at the bottom of the screen. getView
 * builds a SpannableString for each row. A tap on a name either sends the user to login through
 * the hosting CommentActivity, or calls showPopupWindow and then raises the soft keyboard. Sending
 * posts the reply together with the constructor's id and cid. On success it appends a local
 * ReplyEntity to the shared list and asks the activity to refresh. A server status of 4 goes
 * through the handler to CommentActivity.refreshUser, and mPopupWindow holds the open popup until
 * its dismiss listener clears it.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CommentActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.bean.GetComment.TableEntity.ReplyEntity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.ClickFilter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyAdapter extends BaseAdapter {

	/**
	 * Stored as passed to the constructor, so replies added after a successful post go into the
	 * same list object the caller handed in.
	 */
	private List<ReplyEntity> list;
	private Context context;
	/**
	 * Null until the first tap and again after each dismissal; that null check decides whether
	 * showPopupWindow builds a new window.
	 */
	private PopupWindow mPopupWindow;
	private User user;
	private ReplyEntity replyEntity;
	/**
	 * id is sent as Aid and cid as Cid with every reply.
	 */
	private String id;
	private String cid;
	private InputMethodManager imm;
	private CommentActivity commentActivity;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so a
	 * status-4 result from a network callback is acted on there; only what 4 is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:// 被挤下线的handler
				commentActivity.refreshUser();
				break;
			default:
				break;
			}
		}
	};

	public CommentReplyAdapter(Context context, List<ReplyEntity> list,
			String id, String cid, CommentActivity commentActivity) {
		super();
		this.list = list;
		this.context = context;
		this.id = id;
		this.cid = cid;
		this.commentActivity = commentActivity;
	}
	
	/**
	 * Posting with zero delay runs the toggle after the current message finishes, i.e. after
	 * showPopupWindow has put the focusable window on screen; toggleSoftInput flips the keyboard
	 * state, so it shows the keyboard only if it was hidden.
	 */
	private void popupInputMethodWindow() {  
		handler.postDelayed(new Runnable() {  
			@Override  
			public void run() {  
				imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}  
		}, 0);
	}  

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id changes whenever rows are added before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout rl = null;
		// A Buid other than "0" (null included) selects the two-name layout "user回复target: text";
		// "0" selects the single-name layout "user: text".
		if (!"0".equals(list.get(position).getBuid())) {
			rl = (RelativeLayout) View.inflate(context,
					R.layout.comment_item_reply_2, null);
			final TextView tv_comment_reply = (TextView) rl
					.findViewById(R.id.tv_comment_reply);
			// The commas in content serve only as split markers: split gives [username, "回复",
			// busername + ": ", content...], and those lengths locate the names inside content2,
			// the comma-free text that is displayed.
			String content = list.get(position).getUsername() + ",回复,"
					+ list.get(position).getBusername() + ": ,"
					+ list.get(position).getContent();

			String content2 = list.get(position).getUsername() + "回复"
					+ list.get(position).getBusername() + ": "
					+ list.get(position).getContent();

			final String[] split = content.split(",");

			SpannableString sp = new SpannableString(content2);

			// With username "Al" and busername "Bo", content2 is "Al回复Bo: hi"; this span and the
			// first click span cover [0, 2), the author's name.
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.replyUsername)), 0, split[0].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// A logged-out user gets a toast and LoginActivity, started on the activity with
			// request code 1; otherwise the popup opens addressed to the author (getUsername,
			// getUid).
			sp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (!commentActivity.isLogin()) {
						T.showShort(context, "请先登录");
						Intent intent = new Intent(context, LoginActivity.class);
						commentActivity.startActivityForResult(intent, 1);
					}else{
						showPopupWindow(tv_comment_reply, position, list.get(position).getUsername(), list.get(position).getUid());//实例化PopupWindow
						popupInputMethodWindow();//弹起软键盘
					}
				}

				// Forces the name colour and removes the link underline; without this the
				// ClickableSpan would draw in the default link style.
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.replyUsername));
					ds.setUnderlineText(false);
				}
			}, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Continuing the example, the target span runs from 2 + 2 = 4 to 4 + "Bo: ".length() =
			// 8, so the trailing ": " is coloured and clickable too.
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.replyUsername)), split[0].length()
					+ split[1].length(),
					split[0].length() + split[1].length() + split[2].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Same login check, but the popup addresses the reply target (getBusername, getBuid)
			// instead of the author.
			sp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (!commentActivity.isLogin()) {
						T.showShort(context, "请先登录");
						Intent intent = new Intent(context, LoginActivity.class);
						commentActivity.startActivityForResult(intent, 1);
					}else{
						showPopupWindow(tv_comment_reply, position, list.get(position).getBusername(), list.get(position).getBuid());//实例化PopupWindow
						popupInputMethodWindow();//弹起软键盘
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.replyUsername));
					ds.setUnderlineText(false);
				}
			}, split[0].length() + split[1].length(), split[0].length()
					+ split[1].length() + split[2].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tv_comment_reply.setText(sp);
			// LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
			// names would not respond.
			tv_comment_reply.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			rl = (RelativeLayout) View.inflate(context,
					R.layout.comment_item_reply, null);
			final TextView comment_reply = (TextView) rl
					.findViewById(R.id.comment_reply);
			// Here split[0] is username + ": ", so for "Al: hi" the coloured and clickable range
			// is [0, 4), the name and the colon together.
			String content = list.get(position).getUsername() + ": ,"
					+ list.get(position).getContent();

			String content2 = list.get(position).getUsername() + ": "
					+ list.get(position).getContent();

			final String[] split = content.split(",");

			SpannableString sp = new SpannableString(content2);

			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.replyUsername)), 0, split[0].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (!commentActivity.isLogin()) {
						T.showShort(context, "请先登录");
						Intent intent = new Intent(context, LoginActivity.class);
						commentActivity.startActivityForResult(intent, 1);
					}else{
						showPopupWindow(comment_reply, position, list.get(position).getUsername(), list.get(position).getUid());
						popupInputMethodWindow();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.replyUsername));
					ds.setUnderlineText(false);
				}
			}, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			comment_reply.setText(sp);
			comment_reply.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return rl;
	}

	/**
	 * 显示评论窗口
	 */
	private void showPopupWindow(View anchor, final int position, String username, String buid) {
		
		// A content view is inflated on every call, but it becomes the popup's content only when
		// mPopupWindow is null and a new window is built below.
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popupwindow_comment, null);
		
		final EditText editText = (EditText) contentView.findViewById(R.id.tv_send);
		final Button sendButton = (Button) contentView.findViewById(R.id.btu_send);
		
		sendButton.setText("回 复");
		editText.setHint("请回复 "+ username +":");
		
		if(mPopupWindow == null){
			// 实例化PopupWindow
			mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		
		// With a non-null background, the focusable popup can be dismissed by a touch outside it
		// or by the back key.
		mPopupWindow.setBackgroundDrawable(new PaintDrawable()); 
		// PopupWindow的显示及位置设置
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		
		//设置消失监听
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Clearing the field makes the next showPopupWindow build a new window around its
			// newly inflated content.
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		
		//设置可触屏
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false consumes no touch and leaves every event to the window's normal
				// handling.
				return false;
			}
		});
		
		//设置软键盘的完成键的监听
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The send proceeds only when ClickFilter.filter() returns true; this handler and
				// the send button's listener carry the same request logic, so a change to one must
				// also go into the other.
				if(ClickFilter.filter()){
					String content = editText.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
					} else {
						// 发布回复点评
						user = MyApplication.getApplication().getCurrentUser();
						
						Map<String, Object> map = new HashMap<String, Object>();
						// Uid and LoginToken identify the sender, Buid and Busername are the name
						// tapped in getView, and Cid and Aid come from the constructor.
						map.put("Uid", user.getId());
						map.put("Buid", buid);
						map.put("Busername", username);
						map.put("Cid", cid);
						map.put("Aid", id);
						map.put("LoginToken", user.getToken());
						map.put("Content", content);
						MyHttpRequest.sendPost(map, "https://app.replyservice.example/api//CommentApi/AddReplyPost",new MyHttpRequest.MyRequestCallBack() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										try {
											JSONObject json = new JSONObject(responseInfo.result);
											int status = json.getInt("status");
											// Status 4 reaches refreshUser through the handler, 0
											// is success and 1 shows a failure toast; any other
											// status, or a body that fails to parse, shows
											// nothing.
											if(4 == status){
												Message msg = Message.obtain();
												msg.what = 4;
												handler.sendMessage(msg);
											}else if(status == 0){
												// The local entry has no Buid set, so getView
												// renders it with the two-name layout (null is not
												// "0"), showing username as the target.
												ReplyEntity replyEntity = new ReplyEntity();
												replyEntity.setContent(content);
												replyEntity.setUsername(user.getUserName());
												replyEntity.setBusername(username);
												list.add(replyEntity);
												commentActivity.refreshAdapter();
												showToast();
												// dismiss also fires the dismiss listener, which
												// sets mPopupWindow back to null.
												mPopupWindow.dismiss();
											}else if(1 == status){
												Toast.makeText(context, "回复失败",Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(HttpException error,String msg) {
										Toast.makeText(context, "回复失败，请检查网络",Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
				
				 // Returning true consumes the editor action whether or not a reply was sent.
				 return true;
			}
		});
		
		//给发布按钮注册监听
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the editor-action handler above: same empty-input check, request fields
				// and status handling.
				if(ClickFilter.filter()){
					String content = editText.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
					} else {
						// 发布回复点评
						user = MyApplication.getApplication().getCurrentUser();
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Uid", user.getId());
						map.put("Buid", buid);
						map.put("Busername", username);
						map.put("Cid", cid);
						map.put("Aid", id);
						map.put("LoginToken", user.getToken());
						map.put("Content", content);
						MyHttpRequest.sendPost(map, "https://app.replyservice.example/api//CommentApi/AddReplyPost",new MyHttpRequest.MyRequestCallBack() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										try {
											JSONObject json = new JSONObject(responseInfo.result);
											int status = json.getInt("status");
											if(4 == status){
												Message msg = Message.obtain();
												msg.what = 4;
												handler.sendMessage(msg);
											}else if(status == 0){
												ReplyEntity replyEntity = new ReplyEntity();
												replyEntity.setContent(content);
												replyEntity.setUsername(user.getUserName());
												replyEntity.setBusername(username);
												list.add(replyEntity);
												commentActivity.refreshAdapter();
												showToast();
												mPopupWindow.dismiss();
											}else if(1 == status){
												Toast.makeText(context, "回复失败",Toast.LENGTH_SHORT).show();
											} 
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(HttpException error,
											String msg) {
										Toast.makeText(context, "回复失败，请检查网络",Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			}
		});
	}
	
	/**
	 * 显示自定义成功的Toast
	 */
	private void showToast() {
		Toast toast = Toast.makeText(context, "回复成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Assumes the stock toast view is a LinearLayout; the image is inserted at index 0 so it
		// appears before the message text.
		LinearLayout ll= (LinearLayout) toast.getView();
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.checked);
		ll.addView(image, 0);
		toast.show();
	}
}
