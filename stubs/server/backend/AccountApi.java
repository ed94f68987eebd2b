/*
 * Stand-in for the app's backend: accounts (AppUserApi: SMS code, register, log in, third-party
 * log in, reset password, nickname, password) and addresses (AddressApi).
 * The SMS code is returned in the Regsms reply, as the stand-in for the text message; the same
 * code is returned again for that phone until a register or reset uses it.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Account;

import com.google.gson.JsonObject;

public class AccountApi {

	static void register(BackendServer.Routes r) {
		r.add("/api/AppUserApi/Regsms", AccountApi::regsms);
		r.add("/api/AppUserApi/AddUserPost", AccountApi::addUser);
		r.add("/api/AppUserApi/LoginPost", AccountApi::login);
		r.add("/api/AppUserApi/RetrievePwdPost", AccountApi::retrievePwd);
		r.add("/api/AppUserApi/EidtUsernamePost", AccountApi::editName);
		r.add("/api/AppUserApi/ChChangePwd", AccountApi::changePwd);
		r.add("/api/AddressApi/AddressPost", AccountApi::addresses);
		r.add("/api/AddressApi/AddAddressPost", AccountApi::addAddress);
		r.add("/api/AddressApi/EditAddressPost", AccountApi::editAddress);
		r.add("/api/AddressApi/DelAddressPost", AccountApi::deleteAddress);
		r.add("/api/AddressApi/EditDefault", AccountApi::setDefault);
	}

	static boolean isPhone(String s) {
		return s.matches("^1\\d{10}$");
	}

	/** {"status":"0","msg":..,"type":..,"Table":{user}} */
	static JsonObject userReply(String msg, Account a, String type) {
		JsonObject o = BackendServer.reply("0", msg);
		o.addProperty("type", type);
		o.add("Table", a.table());
		return o;
	}

	/** mobile, type "0" register / "1" reset password. */
	static Object regsms(Req r) {
		String mobile = r.s("mobile").trim();
		String type = r.s("type");
		if (!isPhone(mobile)) {
			return BackendServer.reply("1", "手机号格式不正确");
		}
		Account a = Store.byPhone(mobile);
		if ("1".equals(type) && a == null) {
			return BackendServer.reply("1", "该手机号未注册");
		}
		if (!"1".equals(type) && a != null) {
			return BackendServer.reply("1", "该手机号已注册");
		}
		String code = Store.smsCodes.get(mobile);
		if (code == null) {
			code = Store.newCode();
			Store.smsCodes.put(mobile, code);
		}
		JsonObject o = BackendServer.reply("0", "验证码已发送");
		o.addProperty("code", code);
		return o;
	}

	/** type "1": register (mobile, code, pwd); type "0": third-party log in (userid, username). */
	static Object addUser(Req r) {
		if ("0".equals(r.s("type"))) {
			String thirdId = r.s("userid");
			if (thirdId.isEmpty()) {
				return BackendServer.reply("1", "第三方账号信息有误");
			}
			Account a = Store.byThirdId(thirdId);
			if (a == null) {
				a = new Account();
				a.id = Store.newId();
				a.thirdId = thirdId;
				a.userName = r.s("username").isEmpty() ? "用户" + a.id : r.s("username");
				Store.accounts.add(a);
			}
			a.token = Store.newToken();
			return userReply("登录成功", a, "1");
		}
		String mobile = r.s("mobile").trim();
		String code = r.s("code");
		String pwd = r.s("pwd");
		if (!isPhone(mobile)) {
			return BackendServer.reply("1", "手机号格式不正确");
		}
		if (Store.byPhone(mobile) != null) {
			return BackendServer.reply("1", "该手机号已注册");
		}
		if (code.isEmpty() || !code.equals(Store.smsCodes.get(mobile))) {
			return BackendServer.reply("1", "验证码错误");
		}
		if (pwd.isEmpty()) {
			return BackendServer.reply("1", "密码不能为空");
		}
		Store.smsCodes.remove(mobile);
		Account a = new Account();
		a.id = Store.newId();
		a.phone = mobile;
		a.pwd = pwd;
		a.userName = "用户" + mobile.substring(mobile.length() - 4);
		a.token = Store.newToken();
		Store.accounts.add(a);
		return userReply("注册成功", a, "0");
	}

	/** loginId, Password: a new token each time, older ones become stale. */
	static Object login(Req r) {
		Account a = Store.byPhone(r.s("loginId").trim());
		if (a == null) {
			return BackendServer.reply("1", "该手机号未注册");
		}
		if (!a.pwd.equals(r.s("Password"))) {
			return BackendServer.reply("1", "密码错误");
		}
		a.token = Store.newToken();
		return userReply("登录成功", a, "0");
	}

	/** mobile, code (the issued one), pwd */
	static Object retrievePwd(Req r) {
		String mobile = r.s("mobile").trim();
		Account a = Store.byPhone(mobile);
		if (a == null) {
			return BackendServer.reply("1", "该手机号未注册");
		}
		String code = r.s("code");
		if (code.isEmpty() || !code.equals(Store.smsCodes.get(mobile))) {
			return BackendServer.reply("1", "验证码错误");
		}
		if (r.s("pwd").isEmpty()) {
			return BackendServer.reply("1", "密码不能为空");
		}
		Store.smsCodes.remove(mobile);
		a.pwd = r.s("pwd");
		return userReply("密码重置成功", a, "0");
	}

	static Object editName(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		String name = r.s("username").trim();
		if (name.isEmpty()) {
			return BackendServer.reply("1", "昵称不能为空");
		}
		a.userName = name;
		return userReply("修改成功", a, a.thirdId == null ? "0" : "1");
	}

	static Object changePwd(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		if (a.pwd == null || !a.pwd.equals(r.s("oldpwd"))) {
			return BackendServer.reply("1", "原密码错误");
		}
		if (r.s("pwd").isEmpty()) {
			return BackendServer.reply("1", "新密码不能为空");
		}
		a.pwd = r.s("pwd");
		return userReply("修改成功", a, "0");
	}

	// ---- addresses: Id, Uid, Person, Mobile, Phone, City, Daddress, Zipcode, CreateTime, Dft ----

	static Object addresses(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		if (a.addresses.isEmpty()) {
			return BackendServer.reply("3", "暂无收货地址");
		}
		JsonObject o = BackendServer.reply("0", "");
		o.add("Table", Store.array(a.addresses));
		return o;
	}

	/** Sets the address fields that the add and edit forms send. */
	static void fill(JsonObject addr, Req r) {
		for (String k : new String[] { "Person", "Mobile", "Phone", "Zipcode", "City", "Daddress" }) {
			addr.addProperty(k, r.s(k).trim());
		}
	}

	static void makeDefault(Account a, JsonObject addr) {
		for (JsonObject o : a.addresses) {
			o.addProperty("Dft", o == addr ? "1" : "0");
		}
	}

	static Object addAddress(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject addr = new JsonObject();
		addr.addProperty("Id", Store.newId());
		addr.addProperty("Uid", a.id);
		fill(addr, r);
		if (Store.str(addr, "Person").isEmpty() || Store.str(addr, "Mobile").isEmpty()
				|| Store.str(addr, "Daddress").isEmpty()) {
			return BackendServer.reply("1", "请填写完整的收货信息");
		}
		addr.addProperty("CreateTime", Store.now());
		addr.addProperty("Dft", "0");
		a.addresses.add(addr);
		if (a.addresses.size() == 1) {
			makeDefault(a, addr);
		}
		JsonObject o = BackendServer.reply("0", "添加成功");
		o.addProperty("Id", Store.str(addr, "Id"));
		return o;
	}

	static Object editAddress(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject addr = Store.find(a.addresses, "Id", r.s("Id"));
		if (addr == null) {
			return BackendServer.reply("1", "地址不存在");
		}
		fill(addr, r);
		return BackendServer.reply("0", "修改成功");
	}

	/** ids: one id */
	static Object deleteAddress(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject addr = Store.find(a.addresses, "Id", r.s("ids"));
		if (addr == null) {
			return BackendServer.reply("1", "地址不存在");
		}
		a.addresses.remove(addr);
		return BackendServer.reply("0", "删除成功");
	}

	static Object setDefault(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject addr = Store.find(a.addresses, "Id", r.s("Id"));
		if (addr == null) {
			return BackendServer.reply("1", "地址不存在");
		}
		makeDefault(a, addr);
		return BackendServer.reply("0", "设置成功");
	}
}
