/*
 * Shows the comments on one news item, lets a logged-in user post a new comment, and shares the
 * item. onCreate takes the item from the intent extra "info" or, when that is absent, from
 * "info1", and builds the share link from its id. initview then calls getComment, which posts the
 * id and passes each parsed reply to the main-thread handler as a message code. Codes 0 and 3 fill
 * the list through processData, and an empty list shows the "sofa" view that invites the first
 * comment. Posting happens in a popup editor: on success the new entry is inserted at the front of
 * the shared comments list. Status 4 from either request sends the user to login.
 */
package cn.lanrorel.zkb.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.CommentAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetComment;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.ClickFilter;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.TimeUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯评论界面
 */
public class CommentActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "CommentActivity";
	@ViewInject(R.id.lv_comment)
	private ListView lv_comment;
	@ViewInject(R.id.ll_comment)
	private RelativeLayout ll_comment;
	@ViewInject(R.id.ll_sofa)
	private RelativeLayout ll_sofa;
	@ViewInject(R.id.tv_sofa)
	private TextView tv_sofa;
	@ViewInject(R.id.et_comment)
	private TextView et_comment;
	
	@ViewInject(R.id.rl_reloading)
	private RelativeLayout rl_reloading;
	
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
	
	@ViewInject(R.id.tv_back)
	private Button tv_back;
	/**
	 * 网络请求成功，获取的评论数据
	 */
	private GetComment getComment;
	/**
	 * 评论集合
	 */
	private List<GetComment.TableEntity> comments;
	/**
	 * 资讯
	 */
	private NewInfo.Table1Entity info;
	/**
	 * Set only when the "info" extra is missing. Every info==null branch below then reads info1,
	 * so the code needs one of the two extras to be present.
	 */
	private NewInfo.TableEntity info1;
	
	/**
	 * Built lazily by showPopupWindow and reused while non-null. A successful post sets it back to
	 * null.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Null means the next load must bind a new adapter. Non-null means the list is only notified
	 * of changes. getComment clears it before each fetch.
	 */
	private CommentAdapter adapter;
	private User user;
	/**
	 * Holds the "uid" field from the last successful post reply. It becomes the id of the locally
	 * inserted entry.
	 */
	private String commentId;
	private InputMethodManager imm;
	
	@ViewInject(R.id.ll_loading)
	private RelativeLayout ll_loading;
	@ViewInject(R.id.rl_content)
	private RelativeLayout rl_content;
	private String infoUrl;
	/**
	 * Created with the activity on the main thread, so network callbacks hand results here to
	 * touch views. Codes: 0 list loaded, 1 show server text as a toast, 2 request failed, 3 no
	 * comments, 4 login token expired.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_loading.setVisibility(View.GONE);
				rl_content.setVisibility(View.VISIBLE);
				
				// This local shadows the field of the same name. Only its table is kept, in
				// comments.
				GetComment getComment=(GetComment) msg.obj;
				comments=getComment.getTable();
				
				// A reply with no table leaves the views as they are and only resets comments to
				// an empty list. Posts can then still be prepended to it.
				if(comments!=null){
					processData(comments);
				}else{
					comments=new ArrayList<GetComment.TableEntity>();
				}
				
				break;
			case 1:
				String fInfo=(String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
			case 2:
				ll_sofa.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				rl_reloading.setVisibility(View.VISIBLE);
				
				// Tapping the reload view runs the whole fetch again. getComment hides the reload
				// view as its first step.
				rl_reloading.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getComment();
					}
				});
				break;
			case 3:
				ll_loading.setVisibility(View.GONE);
				rl_content.setVisibility(View.VISIBLE);
				// Status 3 means there are no comments. Passing an empty list makes processData
				// hide the list and show the sofa view.
				comments=new ArrayList<GetComment.TableEntity>();
				processData(comments);
				break;
			case 4:
				refreshUser();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 身份验证过期，重新登录以刷新LoginToken
	 */
	public void refreshUser() {
		// Request code 1 pairs with onActivityResult, which picks up the new user when login
		// reports success.
		Toast.makeText(getApplicationContext(), "身份验证过期，请重新登陆", Toast.LENGTH_SHORT).show();
		
		Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the login screen counts as a fresh login. Any other result
		// leaves user unchanged.
		if(requestCode==1 && resultCode==1){
			user=MyApplication.getApplication().getCurrentUser();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		
		comments=new ArrayList<GetComment.TableEntity>();
		if(getIntent().getSerializableExtra("info")==null){
			info1=(NewInfo.TableEntity) getIntent().getSerializableExtra("info1");
			// infoUrl is used as the share link and is also appended to the share text.
			infoUrl="http://app.newsportal.example/Archives/Template?id="+info1.getId();
		}else{
			info=(NewInfo.Table1Entity) getIntent().getSerializableExtra("info");
			infoUrl="http://app.newsportal.example/Archives/Template?id="+info.getId();
		}
		// user stays null for a visitor. The send paths re-read the current user before building a
		// request.
		if (isLogin()) {
			user = ((MyApplication) getApplication()).getCurrentUser();
		}
		
		initTitle();
		initview();
		
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The bar is not edited in place. A tap opens the popup editor, or the login screen for a
		// visitor.
		et_comment.setHint("说点什么");
		et_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					T.showShort(getApplicationContext(), "请先登录");
					Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}else{
					showPopupWindow(ll_comment);
					popupInputMethodWindow();
				}
			}
		});
	}
	
	public boolean isLogin(){
		// Reads the application's current user rather than the field, so a login finished on
		// another screen counts at once.
		return ((MyApplication)getApplication()).getCurrentUser()!=null;
		
	}
	private void popupInputMethodWindow() {  
        // A zero delay queues the toggle until the current click handling returns, after
        // showPopupWindow has put the popup on screen.
        handler.postDelayed(new Runnable() {  
  
            @Override  
            public void run() {   
        		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);  
                // toggleSoftInput flips the keyboard's visibility rather than forcing it open.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }, 0);  
  
    } 

	private void showPopupWindow(View view) {
		RelativeLayout rl=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_comment, null);
		final EditText tv=(EditText) rl.findViewById(R.id.tv_send);
		Button btu=(Button) rl.findViewById(R.id.btu_send);
		tv.setHint("说点什么");
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(rl, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());	 

		// Adjust-resize makes the window resize for the soft keyboard rather than keep its size
		// under it.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Placed at the bottom of the window that holds the given view, spanning the full width.
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false intercepts nothing, so every touch reaches the popup's own
				// views.
				return false;
			}
		});
		// The keyboard's action key sends the comment in the same way as the send button below.
		tv.setOnEditorActionListener(new  EditText.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Nothing is sent unless ClickFilter.filter() returns true for this action.
				if (ClickFilter.filter()) {
					final String str=tv.getText().toString().trim();
					if(TextUtils.isEmpty(str)){
						Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
					}else{
						// Reached only after isLogin succeeded, so the current user is expected to
						// be non-null here. Uid and LoginToken come from it.
						user=MyApplication.getApplication().getCurrentUser();
						Map<String, Object> map=new HashMap<String, Object>();
						
						if(info==null){
							map.put("Aid", info1.getId());
						}else{
							map.put("Aid", info.getId());
						}
						
						map.put("Uid", user.getId());
						map.put("LoginToken", user.getToken());
						map.put("Content", str);
						
						// Reply status 4 means the token has expired and leads to re-login. Status
						// 0 means the comment was stored. Status 1 is handed to handler code 1.
						// Other values are ignored.
						MyHttpRequest.sendPost(map, "https://app.newsportal.example/api//CommentApi/AddCommentPost", new MyRequestCallBack(){
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								JSONObject object;
								try {
									object = new JSONObject(responseInfo.result);
									int status=object.getInt("status");
									if (4==status) {
										Message msg=Message.obtain();
										msg.what=4;
										handler.sendMessage(msg);
									}else if(status==0){
										Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
										// Using the server's id lets the new row stand for the
										// stored comment without reloading the list.
										commentId=object.getString("uid");
										
										final GetComment.TableEntity table=new GetComment.TableEntity();
										table.setContent(str);
										table.setId(commentId);
										table.setUserName(user.getUserName());
										table.setIcon(user.getImage());
										
										TimeUtils utils=new TimeUtils();
										String time=null;
										try {
											// Formats the current time as year/month/day
											// hour:minute:second. If formatting throws, the create
											// time stays null.
											time=utils.longToString(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
										} catch (ParseException e) {
											e.printStackTrace();
										}
										table.setReply(null);
										table.setCreateTime(time);
										
										// Inserting at index 0 shows the newest comment first.
										// This is the same list object that processData and
										// refreshAdapter bind.
										comments.add(0, table); 
										if(info==null){
											adapter=new CommentAdapter(getApplicationContext(),comments,info1.getId(),info,info1,CommentActivity.this);
										}else{
											adapter=new CommentAdapter(getApplicationContext(),comments,info.getId(),info,info1,CommentActivity.this);
										}
										lv_comment.setAdapter(adapter);
										
										ll_sofa.setVisibility(View.GONE);
										ll_sofa.setVisibility(View.GONE);
										
										// adapter was just assigned, so this call only hides the
										// sofa view and notifies the adapter.
										refreshAdapter();
										
										// processData hides this bar when the list was empty, so
										// it is shown again once a comment exists.
										ll_comment.setVisibility(View.VISIBLE);
										
										mPopupWindow.dismiss();
										// Dropping the window makes the next showPopupWindow build
										// a new one.
										mPopupWindow=null;
										
									}else if(1==status){
										Message msg=Message.obtain();
										msg.what=1;
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(getApplicationContext(), "发表失败，请检查网络", Toast.LENGTH_SHORT).show();
							}
							
						});
					}
				}
				// Returning true consumes every editor action, including ones that were filtered
				// out or had empty text.
				return true;
			}
		});
		
		// Runs the same request and reply handling as the editor action above. A change to one
		// path has to be made in the other too.
		btu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ClickFilter.filter()) {
					final String str=tv.getText().toString().trim();
					if(TextUtils.isEmpty(str)){
						Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
					}else{
						user=MyApplication.getApplication().getCurrentUser();
						Map<String, Object> map=new HashMap<String, Object>();
						
						if(info==null){
							map.put("Aid", info1.getId());
						}else{
							map.put("Aid", info.getId());
						}
						
						map.put("Uid", user.getId());
						map.put("LoginToken", user.getToken());
						map.put("Content", str);
						
						MyHttpRequest.sendPost(map, "https://app.newsportal.example/api//CommentApi/AddCommentPost", new MyRequestCallBack(){
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								JSONObject object;
								try {
									object = new JSONObject(responseInfo.result);
									int status=object.getInt("status");
									if (4==status) {
										Message msg=Message.obtain();
										msg.what=4;
										handler.sendMessage(msg);
									}else if(status==0){
										Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
										commentId=object.getString("uid");
										
										final GetComment.TableEntity table=new GetComment.TableEntity();
										table.setContent(str);
										table.setId(commentId);
										table.setUserName(user.getUserName());
										table.setIcon(user.getImage());
										
										TimeUtils utils=new TimeUtils();
										String time=null;
										try {
											time=utils.longToString(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
										} catch (ParseException e) {
											e.printStackTrace();
										}
										table.setReply(null);
										table.setCreateTime(time);
										
										comments.add(0, table); 
										if(info==null){
											adapter=new CommentAdapter(getApplicationContext(),comments,info1.getId(),info,info1,CommentActivity.this);
										}else{
											adapter=new CommentAdapter(getApplicationContext(),comments,info.getId(),info,info1,CommentActivity.this);
										}
										lv_comment.setAdapter(adapter);
										ll_sofa.setVisibility(View.GONE);
										ll_sofa.setVisibility(View.GONE);
										
										refreshAdapter();
										
										ll_comment.setVisibility(View.VISIBLE);
										
										// Dismissed and cleared as in the editor-action path, so
										// both paths leave the same state.
										mPopupWindow.dismiss();
										mPopupWindow=null;
										
									}else if(1==status){
										Message msg=Message.obtain();
										msg.what=1;
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(getApplicationContext(), "发表失败，请检查网络", Toast.LENGTH_SHORT).show();
							}
							
						});
					}
				}
			}
		});
		
		
	}
	
	/**
	 * The parameter shadows the field, but every caller passes the field itself. An empty list
	 * hides the comment bar and shows the sofa view, whose tap opens the editor. A non-empty list
	 * either binds a new adapter, when getComment has cleared the old one, or notifies the
	 * existing one.
	 */
	protected void processData(List<GetComment.TableEntity> comments) {
		if(comments.size()==0){
			ll_comment.setVisibility(View.GONE);
			ll_sofa.setVisibility(View.VISIBLE);
			
			tv_sofa.setClickable(true);
			tv_sofa.setOnClickListener(new  OnClickListener() {
				public void onClick(View v) {
					if (!isLogin()) {
						T.showShort(getApplicationContext(), "请先登录");
						Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
						startActivityForResult(intent, 1);
					}else{
						// The popup is anchored at the tapped sofa text, because the comment bar
						// is hidden in this state.
						showPopupWindow(v);
						popupInputMethodWindow();
					}
					
				}
			});
		}else{
			if(adapter==null){
				if(info==null){
					adapter=new CommentAdapter(getApplicationContext(),comments,info1.getId(),info,info1,this);
				}else{
					adapter=new CommentAdapter(getApplicationContext(),comments,info.getId(),info,info1,this);
				}
				lv_comment.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		
		txt_title.setText("资讯评论");
		
		btn_right.setVisibility(View.GONE);
		
		// When the item comes from "info" and has images, the share button is INVISIBLE rather
		// than GONE, so it keeps its space in the title bar.
		if(info!=null){
			if(info.getAImg()==null || info.getAImg().size()==0){
				imgbtn_right.setVisibility(View.VISIBLE);
			}else{
				imgbtn_right.setVisibility(View.INVISIBLE);
			}
		}else{
			imgbtn_right.setVisibility(View.VISIBLE);
		}
		
	}

	private void initview() {
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		imgbtn_right.setImageResource(R.drawable.share);
		imgbtn_right.setOnClickListener(this);
		
		// The first load starts here, after the title buttons are bound.
		getComment();
	}

	/**
	 * Shows only the loading view, then posts the item id as Aid. The reply is parsed twice: once
	 * as a JSONObject to read status, then with Gson into GetComment when status is 0. A JSON
	 * error is only logged, and the loading view stays on screen.
	 */
	private void getComment() {
		ll_loading.setVisibility(View.VISIBLE);
		rl_reloading.setVisibility(View.GONE);
		rl_content.setVisibility(View.GONE);
		ll_sofa.setVisibility(View.GONE);

		// Clearing the adapter makes processData bind a new one to the list that arrives, instead
		// of notifying the old one.
		if(adapter!=null){
			adapter=null;
		}
		Map<String, Object> map=new HashMap<String, Object>();
		if(info==null){
			map.put("Aid", info1.getId());
		}else{
			map.put("Aid", info.getId());
		}
		
		MyHttpRequest.sendPost(map, "http://app.newsportal.example/api//CommentApi/CommentPost/", new MyRequestCallBack(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					int status=object.getInt("status");
					if(4==status){
						Message msg=Message.obtain();
						msg.what=4;
						handler.sendMessage(msg);
						
					}else if(status==0){
						
						getComment = GsonUtils.changeGsonToBean(responseInfo.result, GetComment.class);
						
						Message msg=Message.obtain();
						msg.what=0;
						msg.obj=getComment;
						handler.sendMessage(msg);
					}else if(3==status){
						// The text rides along in msg.obj, but handler code 3 does not read it.
						String msginfo=object.optString("msg");
						Message msg=Message.obtain();
						msg.what=3;
						msg.obj=msginfo;
						handler.sendMessage(msg);
					}else if(1==status){
						String msginfo=object.optString("msg");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=msginfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// Any transport failure switches to the reload view.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Hides the sofa view, then binds a new adapter over comments if none exists, or else notifies
	 * the existing one.
	 */
	public void refreshAdapter() {
		ll_sofa.setVisibility(View.GONE);
		if(adapter==null){
			if(info==null){
				adapter=new CommentAdapter(getApplicationContext(),comments,info1.getId(),info,info1,this);
			}else{
				adapter=new CommentAdapter(getApplicationContext(),comments,info.getId(),info,info1,this);
			}
			lv_comment.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Handles the two title-bar image buttons that initview registered this activity for.
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.imgbtn_right:
			showShare();
			
			break;
		default:
			break;
		}
	}
	/**
	 * Only checked for null to decide whether ShareSDK still needs initSDK. A new OnekeyShare is
	 * built on every share.
	 */
	OnekeyShare oks;
	private void showShare() {
		if(oks==null){
			ShareSDK.initSDK(this);
		}
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		if(info==null){
			oks.setTitle(info1.getTitle());
			// text是分享文本
			oks.setText(info1.getBrief()+infoUrl);
			// imageUrl是图片的网络路径
			oks.setImageUrl(info1.getZkb_img_r());
		}else{
			oks.setTitle(info.getTitle());
			// text是分享文本
			oks.setText(info.getBrief()+infoUrl);
			// imageUrl是图片的网络路径
			oks.setImageUrl(info.getZkbImgR());
		}
		oks.setTitleUrl(infoUrl);
		oks.setUrl(infoUrl);
		
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.shareportal.example/");
		// 启动分享GUI
		oks.show(this);
	}
	public void refresh() {
		// Re-runs the full fetch, which also clears the adapter so the list is bound fresh.
		Toast.makeText(getApplicationContext(), "重新访问网络", Toast.LENGTH_SHORT).show();
		getComment();
	}
	protected void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause so MobclickAgent counts the time spent on this screen.
	    MobclickAgent.onPageStart("CommentActivity");
	    MobclickAgent.onResume(this);
	  }
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("CommentActivity");
	    MobclickAgent.onPause(this);
	  }
}
