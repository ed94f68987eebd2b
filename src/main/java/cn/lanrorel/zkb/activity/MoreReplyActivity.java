/*
 * Shows one comment on a news item with its replies, lets the signed-in user post a reply from a
 * bottom popup, and shares the item. onCreate reads the comment and either the "info" or "info1"
 * extra from the intent, builds the share URL from whichever item is present, then runs
 * initImageLoad, initTitle and initview in that order, since initview uses the loader and views
 * prepared before it. A null info is what selects info1 everywhere: back navigation, the reply's
 * Aid and the share content. A successful reply POST adds a locally built reply to the front of
 * the comment's reply list.
 */
package cn.lanrorel.zkb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.adapter.CommentReplyAdapter;
import cn.lanrorel.zkb.bean.GetComment;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.utils.BitmapCache;
import cn.lanrorel.zkb.utils.TimeUtils;
import cn.lanrorel.zkb.view.MyListView;
import cn.lanrorel.zkb.view.RoundImageView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the two title image buttons only; the other clickable views get
 * their own anonymous listeners in initview.
 */
public class MoreReplyActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.btn_back)
	private Button btn_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.lv_reply)
	private MyListView lv_reply;
	@ViewInject(R.id.et_comment)
	private TextView et_comment;

	/**
	 * The comment being shown, taken from the "getComment" extra; its id becomes Cid in every
	 * reply posted from this screen.
	 */
	private GetComment.TableEntity getComment;
	private User user;
	private CommentReplyAdapter adapter;
	/**
	 * Filled from getComment in onCreate; each successful post inserts at index 0, so the newest
	 * local reply comes first.
	 */
	private List<GetComment.TableEntity.ReplyEntity> replyEntities;

	// imageloader
	private RequestQueue imageQueue;
	private ImageLoader imageLoader;

	@ViewInject(R.id.iv_head)
	private RoundImageView iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.iv_comment)
	private LinearLayout iv_comment;
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment;
	/**
	 * Set only when the intent carries "info"; while it is null, info1 supplies the id, the share
	 * content and the back target.
	 */
	private NewInfo.Table1Entity info;
	OnekeyShare oks;
	/**
	 * Template page address ending in "?id=" plus the item id; used as the share title URL and
	 * link, and appended to the share text.
	 */
	private String infoUrl;
	private NewInfo.TableEntity info1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_reply);
		ViewUtils.inject(this);
		getComment = (GetComment.TableEntity) getIntent().getSerializableExtra(
				"getComment");
		info = (NewInfo.Table1Entity) getIntent().getSerializableExtra("info");

		info1 = (NewInfo.TableEntity) getIntent().getSerializableExtra("info1");
		// The "info" extra decides which item's id goes into the URL; for example, an info1 with
		// id 42 gives the template address ending in "?id=42".
		if (getIntent().getSerializableExtra("info") == null) {
			info1 = (NewInfo.TableEntity) getIntent().getSerializableExtra("info1");
			infoUrl = "http://app.infohub.example/Archives/Template" + "?id="
					+ info1.getId();
		} else {
			info = (NewInfo.Table1Entity) getIntent().getSerializableExtra("info");
			infoUrl = "http://app.infohub.example/Archives/Template" + "?id="
					+ info.getId();
		}

		// The user supplies Uid, LoginToken and the display name of replies posted here.
		user = ((MyApplication) getApplication()).getCurrentUser();
		replyEntities = getComment.getReply();

		initImageLoad();
		initTitle();
		initview();
	}

	private void initImageLoad() {
		// The loader draws on the request queue from NetworkSingleton and caches decoded bitmaps
		// in a BitmapCache.
		imageQueue = NetworkSingleton.createInstance(getApplicationContext()).getRequestQueue();
		imageLoader = new ImageLoader(imageQueue, new BitmapCache());
	}

	/**
	 * The same default drawable is shown while the image loads and if the load fails.
	 */
	private void LoadImage(String requestUrl, ImageView imageView) {
		imageLoader.get(requestUrl, ImageLoader.getImageListener(imageView,
				R.drawable.ad_home_default, R.drawable.ad_home_default));
	}

	private void initTitle() {
		// left gone, imgleft visible
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("资讯评论");
		// right gone, imgright visible
		btn_right.setVisibility(View.GONE);
		imgbtn_right.setVisibility(View.VISIBLE);

		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_comment = (LinearLayout) findViewById(R.id.iv_comment);
		lv_reply = (MyListView) findViewById(R.id.lv_reply);
	}

	private void initview() {
		// An empty icon leaves the head view with whatever its layout shows.
		if (!TextUtils.isEmpty(getComment.getIcon())) {
			LoadImage(getComment.getIcon(), iv_head);
		}

		tv_name.setText(getComment.getUserName());
		// 一秒以内显示“刚刚”，否则显示相对时间
		if (getComment.getCreateTime() != null) {
			// changDate turns the stored "yyyy/MM/dd HH:mm:ss" time into epoch milliseconds; a
			// comment created 500 ms ago gives 500 < 1000 and takes the first branch, while one
			// 5000 ms old is passed to TimeUtils.getTime.
			if ((System.currentTimeMillis() - changDate(getComment
					.getCreateTime()) < 1000)) {
				tv_time.setText("刚刚");
			} else {
				tv_time.setText(TimeUtils.getTime(changDate(getComment.getCreateTime())));

			}
		}

		tv_content.setText(getComment.getContent());
		// The comment icon and the reply hint field both open the same reply popup, which always
		// replies to getComment; only the anchor view differs.
		iv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(iv_comment);
			}
		});

		lv_reply.setAdapter(adapter);

		// img left
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);

		// img right
		imgbtn_right.setImageResource(R.drawable.share);
		imgbtn_right.setOnClickListener(this);

		// Back reopens a detail screen rather than just closing: with no info it opens
		// InfoDetailActivity with info1, an info state of "0" or empty opens InfoDetailActivity,
		// and any other state opens InfoDetailTwoActivity; finish then removes this screen.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info == null) {
					Intent intent = new Intent(getApplicationContext(),
							InfoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info1", info1);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else if ("0".equals(info.getState())
						|| "".equals(info.getState())) {
					Intent intent = new Intent(getApplicationContext(),
							InfoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							InfoDetailTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}

			}
		});

		et_comment.setHint("请您回复");
		et_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(ll_comment);
			}
		});
	}

	/**
	 * Each call inflates a new popup, 240 pixels high and full width, shown at the bottom of the
	 * anchor's window; it is focusable so its EditText can take keyboard input, and it resizes for
	 * the soft keyboard.
	 */
	private void showPopupWindow(View view) {
		RelativeLayout rl = (RelativeLayout) LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.popupwindow_reply, null);
		final EditText tv = (EditText) rl.findViewById(R.id.tv_send);
		final Button btu = (Button) rl.findViewById(R.id.btu_send);
		btu.setText("回复");
		tv.setHint("请回复评论");
		final PopupWindow mPopupWindow = new PopupWindow(rl,
				LayoutParams.MATCH_PARENT, 240);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.setBackgroundDrawable(new PaintDrawable());
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		btu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String str = tv.getText().toString();
				// Empty input only shows a toast, and nothing is sent.
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(getApplicationContext(), "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// 表示点击的是回复
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Uid", user.getId());
					map.put("Cid", getComment.getId());
					if (info == null) {
						map.put("Aid", info1.getId());
					} else {
						map.put("Aid", info.getId());
					}
					map.put("LoginToken", user.getToken());
					map.put("Content", str);
					MyHttpRequest.sendPost(map,
							"https://app.infohub.example/api//CommentApi/AddReplyPost",
							new MyRequestCallBack() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// The reply is built locally from the typed text and the
									// current user instead of being fetched again, and it is
									// stamped with the current time in the pattern changDate
									// parses; if formatting throws, createTime stays null.
									GetComment.TableEntity.ReplyEntity replyEntity = new GetComment.TableEntity.ReplyEntity();
									replyEntity.setContent(str);
									TimeUtils timeUtils = new TimeUtils();
									String createTime = null;
									try {
										createTime = TimeUtils.longToString(
												System.currentTimeMillis(),
												"yyyy/MM/dd HH:mm:ss");
									} catch (ParseException e) {
										e.printStackTrace();
									}
									replyEntity.setCreateTime(createTime);
									replyEntity.setUsername(user.getUserName());
									// The list is updated first, and the adapter is refreshed only
									// if one exists.
									replyEntities.add(0, replyEntity);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}

									// The popup closes only on success; onFailure does nothing, so
									// after a failure the popup stays open with the typed text.
									mPopupWindow.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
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

	private void showShare() {
		// The SDK is initialised only while oks is still null, that is, on the first share in this
		// activity instance; every call still builds a fresh OnekeyShare.
		if (oks == null) {
			ShareSDK.initSDK(this);
		}
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// The title, the brief followed by infoUrl, and the image URL come from info, or from
		// info1 when info is null.
		if (info == null) {
			oks.setTitle(info1.getTitle());
			oks.setText(info1.getBrief() + infoUrl);
			oks.setImageUrl(info1.getZkb_img_r());
		} else {
			oks.setTitle(info.getTitle());
			oks.setText(info.getBrief() + infoUrl);
			oks.setImageUrl(info.getZkbImgR());
		}
		oks.setTitleUrl(infoUrl);
		oks.setUrl(infoUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.infosite.example/");
		// 启动分享GUI
		oks.show(this);

	}

	private void showToast() {
		// A centered long toast with a check image added at index 0 of its view; the cast assumes
		// the default toast view is a LinearLayout.
		Toast toast = Toast
				.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.checked);
		toastView.addView(imageCodeProject, 0);
		toast.show();

	}

	/**
	 * Parses strTime with the "yyyy/MM/dd HH:mm:ss" pattern into epoch milliseconds; a string that
	 * does not match leaves currentTime null, so the final getTime call throws a
	 * NullPointerException.
	 */
	public long changDate(String strTime) {
		Date currentTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		try {
			currentTime = formatter.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime.getTime();
	}
}
