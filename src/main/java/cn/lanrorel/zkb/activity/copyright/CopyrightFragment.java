package cn.lanrorel.zkb.activity.copyright;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CopyrightFragment extends Fragment implements View.OnClickListener
{
	private View rootView;

	private Intent intent;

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

	@ViewInject(R.id.copyright_web_view)
	private WebView webView;

	@ViewInject(R.id.tv_service)
	private TextView tv_service;

	@ViewInject(R.id.copyright_image)
	private RelativeLayout copyright_image;

	@ViewInject(R.id.copyright_image_error)
	private RelativeLayout copyright_image_error;

	private TextView apply_txt;
	
	/**
	 * Host activity, cast in initTitle. It is used to relabel its apply button after the detail
	 * fragment is shown.
	 */
	private CopyrightActivity copyrightActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// KitKat and newer devices get the full layout and older ones get the short variant. Both
		// must contain every id injected above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			rootView = inflater.inflate(R.layout.fragment_copyright_mu, null);
		}
		else
		{
			rootView = inflater.inflate(R.layout.fragment_copyright_mu_short, null);
		}
		// Fills the @ViewInject fields from rootView. initTitle and initWebView use those fields,
		// so this call must come first.
		ViewUtils.inject(this, rootView);


		initTitle();

		initWebView();

		webView.loadUrl("http://203.0.113.10:81/copyright.html");

		return rootView;
	}

	private void initWebView()
	{
		webView.getSettings().setJavaScriptEnabled(true);// 启用js
		// With no cache, each load and each reload fetches the page from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links open in this same WebView instead of being handed to another app.
				// Returning true marks the navigation as handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				copyright_image.setVisibility(View.INVISIBLE);
				// onPageFinished can follow the error callback for the same load. This check keeps
				// the WebView hidden while the error image is showing.
				if (copyright_image_error.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{

				copyright_image_error.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				copyright_image.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_SHORT).show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	private void initTitle()
	{
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);

		txt_title.setText("版权申请");

		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.comment);
		imgbtn_right.setOnClickListener(this);

		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);

		copyrightActivity = (CopyrightActivity)getActivity();
		// The apply button is in the activity's layout, not in rootView, so it is found through
		// the activity.
		final LinearLayout copyright_btn_apply = (LinearLayout)copyrightActivity.findViewById(R.id.copyright_btn_apply);
		copyright_btn_apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				CopyrightDetailFragment fragment = new CopyrightDetailFragment();
				transaction.replace(R.id.copyright_container, fragment, "CopyrightDetailFragment");
				transaction.addToBackStack("CopyrightDetailFragment");
				transaction.commit();
				// Relabels the activity's apply button once the detail fragment has replaced this
				// one. The transaction is on the back stack, so Back returns to this page.
				copyrightActivity.setApply_txt("提交申请");

			}
		});

		copyright_image_error.setOnClickListener(this);

	}



	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// A tap on the error image retries: it hides the error, shows the loading image and
			// reloads. onPageFinished or onReceivedError then decides what shows next.
			case R.id.copyright_image_error:
				copyright_image_error.setVisibility(View.GONE);
				webView.setVisibility(View.INVISIBLE);
				copyright_image.setVisibility(View.VISIBLE);
				webView.reload();
				break;
			case R.id.copyright_btn_apply:
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				CopyrightDetailFragment fragment = new CopyrightDetailFragment();
				transaction.replace(R.id.copyright_container, fragment, "CopyrightDetailFragment");
				transaction.addToBackStack("CopyrightDetailFragment");
				transaction.commit();
				break;

			case R.id.imgbtn_left:
				getActivity().onBackPressed();
				break;
			case R.id.imgbtn_right:
				// With no user from getCurrentUser, the tap goes to login instead of customer service.
				if (MyApplication.getApplication().getCurrentUser() == null)
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), CustomServiceActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
}
