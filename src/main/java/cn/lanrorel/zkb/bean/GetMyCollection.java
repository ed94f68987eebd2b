/*
 * Holds a saved-items list: a status string and a Table of MyCollection rows with trademark fields
 * and an end time; goodsid and goodid are two separate fields.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetMyCollection {

	public String status;
    public List<MyCollection> Table;
    
    public class MyCollection implements Serializable{
    	public String goodsid;
    	public String hao;
    	public String name;
    	public String notice;
    	public String category;
    	public String type;
    	public String logo;
    	public String goodid;
    	public String endtime;
    }

}
