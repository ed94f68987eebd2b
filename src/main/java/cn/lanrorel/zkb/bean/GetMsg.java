/*
 * A status string plus a Table of Msg rows with service number, trademark number, contact, company
 * name and delstate.
 */
package cn.lanrorel.zkb.bean;

import java.util.List;

public class GetMsg {

	public String status;
    public List<Msg> Table;
    
    public class Msg{
    	public String number;//服务编号
    	public String trademarkID;//商标编号
    	public String regaddrcn;//联系方式
    	public String regnamecn;//申请企业名称
    	public String delstate;
    }

}
