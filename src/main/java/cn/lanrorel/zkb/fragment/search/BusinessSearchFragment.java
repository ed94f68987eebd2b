/*
 * Company search form. After the annotated views are injected, a search click needs a non-empty
 * trimmed company name, then opens BusinessSearchResultActivity with the name and address as
 * extras.
 */
package cn.lanrorel.zkb.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.search.BusinessSearchResultActivity;
import cn.lanrorel.zkb.myutils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商标查询：按企业名称和地址查询
 */
public class BusinessSearchFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "BusinessSearchFragment";

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.bt_search)
	private Button bt_search;

	private View rootView;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_business, null);
		// The annotated fields stay null until this injection runs, so the button listener can
		// only be attached afterwards.
		ViewUtils.inject(this, rootView);
		bt_search.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			String name = et_name.getText().toString().trim();
			// 地址可以不填
			String address = et_address.getText().toString().trim();
			// Only the name is checked. A blank address is still sent, as an empty string and
			// never null, because it comes from trimmed EditText text.
			if (TextUtils.isEmpty(name)) {
				T.showShort(getActivity(), "请输入要查询的企业名称");
				return;
			}
			intent = new Intent(getActivity(), BusinessSearchResultActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("address", address);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
