/*
 * Holds the logged-in user. Gson fills the capitalized fields by reflection, and afterwards only
 * the user name and the third-party flag can be changed.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;

/**
 * 登录用户。Gson 从登录等接口返回的 "Table" 对象填充，字段名与 JSON 键一致。
 */
public class User implements Serializable {

	/**
	 * A fixed serialVersionUID keeps byte-serialized copies readable after compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String Id;
	private String Token;
	private String UserName;
	private String Image;
	private String Integral;
	/** 第三方登录，客户端自己设置 */
	private boolean isThird;

	public String getId() {
		return Id;
	}

	public String getToken() {
		return Token;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getImage() {
		return Image;
	}

	public String getIntegral() {
		return Integral;
	}

	public void setIsThird(boolean isThird) {
		this.isThird = isThird;
	}

}
