/*
 * Similar-trademark search form. The user types a name and picks a category and a query type from
 * popups that list MyApplication.categorys and MyApplication.types. The flag field records which
 * label opened the popup, and both the adapter choice and the item-click handler read it. A search
 * needs a non-empty trimmed name and sends name, category (a String) and type (an int) to
 * SimilarSearchResultActivity.
 */
package cn.lanrorel.zkb.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.search.SimilarSearchResultActivity;
import cn.lanrorel.zkb.adapter.PopSearchAdapter;
import cn.lanrorel.zkb.myutils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商标查询：近似商标查询（名称、类别、查询方式）
 */
public class SimilarSearchFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "SimilarSearchFragment";

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.bt_search)
	private Button bt_search;

	private View rootView;
	private Intent intent;
	/**
	 * Used to read the screen width when each popup is sized.
	 */
	private WindowManager wm;

	// "0"为全部类别
	private String category = "0";
	// 默认按商标名称查询
	private int type = 3;
	/**
	 * Holds either "category" or "type". It is set just before showPopupWindow so that the popup
	 * shows the matching list and writes back to the matching field.
	 */
	private String flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_similar, null);
		ViewUtils.inject(this, rootView);
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The labels start on each list's first entry, while category and type keep their initial
		// values until a choice is made. Both lists need at least one entry, or get(0) throws.
		tv_category.setText(MyApplication.categorys.get(0).getValue());
		tv_type.setText(MyApplication.types.get(0).getValue());
		tv_category.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_category:
			flag = "category";
			showPopupWindow(v);
			break;
		case R.id.tv_type:
			flag = "type";
			showPopupWindow(v);
			break;
		case R.id.bt_search:
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				T.showShort(getActivity(), "请输入要查询的内容");
				return;
			}
			// category and type hold the last popup choice, or their initial values if nothing was
			// picked.
			intent = new Intent(getActivity(), SimilarSearchResultActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("category", category);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 类别或查询方式选择弹出窗 */
	private void showPopupWindow(View view) {
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_search, null);
		ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
		TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);

		if ("category".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(getActivity(), MyApplication.categorys);
			lv_pop.setAdapter(adapter);
		}
		if ("type".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(getActivity(), MyApplication.types);
			lv_pop.setAdapter(adapter);
		}

		// The popup is half the screen width, for example 540 px on a 1080 px display. Its height
		// is a fixed 330 px regardless of screen density.
		int width = wm.getDefaultDisplay().getWidth() / 2;
		final PopupWindow mPopupWindow = new PopupWindow(popLayout, width, 330);
		mPopupWindow.setFocusable(true);
		// Older Android versions need a background drawable before a touch outside the popup
		// dismisses it. Being focusable lets the popup receive the back key.
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.gray_line));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(view);

		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter was built from, so the key read here
				// belongs to the tapped row. A category key of 25 is stored as the string "25".
				if ("category".equals(flag)) {
					tv_category.setText(MyApplication.categorys.get(position).getValue());
					category = MyApplication.categorys.get(position).getKey() + "";
				}
				if ("type".equals(flag)) {
					tv_type.setText(MyApplication.types.get(position).getValue());
					type = MyApplication.types.get(position).getKey();
				}
				mPopupWindow.dismiss();
			}
		});
		tv_cancel.setVisibility(View.GONE);
	}
}
