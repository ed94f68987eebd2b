/*
 * Brand-name search form. xUtils fills the annotated views from the inflated layout. When the
 * search button is clicked, the trimmed name is checked and SearchResultActivity opens with it
 * under the "name" extra.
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
import cn.lanrorel.zkb.activity.search.SearchResultActivity;
import cn.lanrorel.zkb.myutils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商标查询：按商标名称查询
 */
public class BrandSearchFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "BrandSearchFragment";

	// 外部（fragment/home/BrandSearchFragment）会清空输入框
	@ViewInject(R.id.et_name)
	public EditText et_name;
	@ViewInject(R.id.bt_search)
	private Button bt_search;

	private View rootView;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_brand, null);
		// Injection has to run before the click listener is set, because bt_search stays null
		// until the annotated fields are filled.
		ViewUtils.inject(this, rootView);
		bt_search.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			String name = et_name.getText().toString().trim();
			// Because the text is trimmed first, input made only of spaces counts as empty and
			// shows the prompt instead of searching.
			if (TextUtils.isEmpty(name)) {
				T.showShort(getActivity(), "请输入要查询的商标名称");
				return;
			}
			intent = new Intent(getActivity(), SearchResultActivity.class);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
