/*
 * Reuses the add-address screen to edit the address passed in the "address" extra. It prefills the
 * fields, sends the address Id to the edit endpoint, and on success returns result 1 with the
 * trimmed values under the keys name, mobile, phone, zipcode, szdq and detailaddr. Validation,
 * sending and login handling are inherited unchanged.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.os.Bundle;

import cn.lanrorel.zkb.bean.GetAddress;
import cn.lanrorel.zkb.utils.ZKBApi;

import java.util.Map;

/**
 * 编辑收货地址（extra "address"）。返回码：1 保存成功，带回修改后的各项；3 登录失效且未重新登录
 */
public class EditAddressActivity extends AddAddressActivity {

	private GetAddress.Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the extra is missing, address is null and the setText calls below throw
		// NullPointerException.
		address = (GetAddress.Address) getIntent().getSerializableExtra("address");
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, whose initTitle has already set the add title, so this text
		// replaces it.
		txt_title.setText("编辑地址");
		et_name.setText(address.Person);
		et_mobile.setText(address.Mobile);
		et_phone.setText(address.Phone);
		et_zipcode.setText(address.Zipcode);
		et_szdq.setText(address.City);
		et_detailaddr.setText(address.Daddress);
	}

	@Override
	protected String url(Map<String, Object> map) {
		// The Id goes into the same map as the other fields, so an edit request carries everything
		// an add request does, plus the Id.
		map.put("Id", address.Id);
		return ZKBApi.ADDRESS_EDIT_URL;
	}

	@Override
	protected void saved() {
		Intent intent = new Intent();
		// Values are read from the fields at save time and trimmed the same way as when they were
		// sent.
		intent.putExtra("name", et_name.getText().toString().trim());
		intent.putExtra("mobile", et_mobile.getText().toString().trim());
		intent.putExtra("phone", et_phone.getText().toString().trim());
		intent.putExtra("zipcode", et_zipcode.getText().toString().trim());
		intent.putExtra("szdq", et_szdq.getText().toString().trim());
		intent.putExtra("detailaddr", et_detailaddr.getText().toString().trim());
		setResult(1, intent);
	}
}
