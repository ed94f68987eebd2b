/*
 * Immutable pair of an int key and a display string, used for selectable options such as
 * categories and states.
 */
package cn.lanrorel.zkb.bean;

/**
 * 键值对，用于分类、状态等选项。
 */
public class MyKeyValue {

	private int key;
	private String value;

	public MyKeyValue(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
