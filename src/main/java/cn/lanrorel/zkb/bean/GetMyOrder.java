/*
 * Holds an order list: a status string and a Table of MyOrder rows with order id, brand class,
 * name, image, price, state and quantity.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetMyOrder {

	public String status;
    public List<MyOrder> Table;
    
    public class MyOrder implements Serializable{
    	public String OrderId;//订单号
    	public String BrandName;//品牌类
    	public String Name;//品牌名称
    	public String ImageUrl;//图片
    	public String Price;//价格
    	public String Plan;//状态
    	public String Num;//数量
    }

}
