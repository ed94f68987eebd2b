/*
 * Shows an article's pictures as a swipeable gallery with a page counter, its title and brief, a
 * comment count and comment and share actions. onCreate reads the required "info" entity, collects
 * one URL per attached image into urls and builds infoUrl from its id. initViewPager then makes
 * one ImageView per URL and gives both lists to InfoImageAdapter. Swiping against the end of the
 * last picture opens CommentActivity, as do the comment text and the count button. getComment
 * posts the id and hands the returned "Total" to the handler to refresh the count.
 */
package cn.lanrorel.zkb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.adapter.InfoImageAdapter;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情2
 */
public class InfoDetailTwoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "InfoDetailTwoActivity";
	@ViewInject(R.id.vp_info_imgs)
	private ViewPager vp_info_imgs;
	@ViewInject(R.id.tv_imgdesc)
	private TextView tv_imgdesc;
	@ViewInject(R.id.tv_imgnumber)
	private TextView tv_imgnumber;
	@ViewInject(R.id.tv_comment)
	private TextView tv_comment;
	@ViewInject(R.id.tv_number_comment)
	private Button tv_number_comment;
	@ViewInject(R.id.tv_info_title)
	private TextView tv_info_title;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	/**
	 * Parallel to urls: the ImageView at index i belongs to the URL at index i.
	 */
	private List<ImageView> imgs = new ArrayList<ImageView>();
	private ArrayList<String> urls = new ArrayList<String>();
	
	private NewInfo.Table1Entity info;
	private String infoUrl;
	private String total;
	private User user;
	/**
	 * Cleared when a drag begins and set by settling or idle; it tells the idle state whether the
	 * last gesture moved to another page.
	 */
	private boolean flag;
	OnekeyShare oks;
	/**
	 * what 0 shows the server total; what 1 and what 2 show a toast and put back the count carried
	 * in info.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				total = (String)msg.obj;
				tv_number_comment.setText(total);
				break;
			case 1:
				String fInfo = (String)msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				tv_number_comment.setText(info.getNumber());
				break;
			case 2:
				T.showShort(getApplicationContext(), "网络超时");
				tv_number_comment.setText(info.getNumber());
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a black window background before the layout is inflated.
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.black));
		setContentView(R.layout.activity_infodetail_two);
		ViewUtils.inject(this);
		// This extra is required; without it getId throws.
		info = (NewInfo.Table1Entity) getIntent().getSerializableExtra("info");
		 infoUrl = "http://app.newsportal.example/Archives/Template?id="+info.getId();
		// List order fixes the page order and the counter.
		for(NewInfo.Table1Entity.AImgEntity inf : info.getAImg()){
			urls.add(inf.getImg());
		}
		user =((MyApplication) getApplication()).getCurrentUser();
		initview();
		initViewPager();
        getComment();
	}
	/**
	 * 获取评论数目
	 */
	private void getComment() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Aid", info.getId());
		MyHttpRequest.sendPost(map, "http://app.newsportal.example/api//CommentApi/GetCommentTotal/", new MyHttpRequest.MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					String result = responseInfo.result;
					JSONObject jsonObject = new JSONObject(result);
					String Total = jsonObject.getString("Total");
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = Total;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				
			}
		});
	}
	/**
	 * 初始化界面
	 */
	private void initview() {
		// The counter starts on the first page; with no images it reads "1/0".
		tv_imgnumber.setText("1/"+urls.size());
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		
		tv_comment.setClickable(true);
		tv_info_title.setText(info.getTitle());
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		tv_number_comment.setText(info.getNumber());
		tv_number_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initViewPager() {
		
		// Only the number of URLs matters here; each one yields an empty ImageView for the adapter
		// to fill.
		for (String s : urls){
			
			ImageView iv = new ImageView(getApplicationContext());
			imgs.add(iv);
		}
		
		InfoImageAdapter madapter = new InfoImageAdapter(getApplicationContext(),urls,imgs);
		vp_info_imgs.setAdapter(madapter);
		// Six leading spaces indent the first line of the brief.
		tv_imgdesc.setText("      "+info.getBrief());
		vp_info_imgs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// position is zero-based and the addition happens before the string join, so
				// position 2 of 4 images shows "3/4".
				tv_imgnumber.setText(position+1+"/"+urls.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch(state){
				case ViewPager.SCROLL_STATE_IDLE ://空闲，最后一页再次滑动时进入评论
					// A swipe from the second-last page goes through DRAGGING, SETTLING and IDLE,
					// so flag is true here and nothing opens. A drag on the last page that stops
					// without SETTLING leaves flag false and opens the comments. With 3 images,
					// the last index checked is 2.
					if(vp_info_imgs.getCurrentItem()==vp_info_imgs.getAdapter().getCount()-1 && !flag){
						Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// Set on every idle, so a later idle without a new drag does not open the
					// comments again.
					flag = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING ://拖动中
					flag = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING ://自动滑向目标页
					flag = true;
					break;
				}
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			showShare();
			break;

		default:
			break;
		}
	}
	
	
	
	private void showShare() {
		if(oks == null){
			ShareSDK.initSDK(this);
		}
		// A new OnekeyShare is built on each tap; initSDK above runs only while oks is still null.
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(info.getTitle());
		oks.setTitleUrl(infoUrl);
		// The brief and the URL are joined with no separator.
		oks.setText(info.getBrief()+infoUrl);
		oks.setImageUrl(info.getZkbImgR());
		oks.setUrl(infoUrl);
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl("http://share.newsportal.example/");
		
		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	protected void onStart() {
		// Fetches the count on every start, so it is refreshed after returning from
		// CommentActivity.
		getComment();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InfoDetailTwoActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InfoDetailTwoActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
