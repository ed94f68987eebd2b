/*
 * Holds an address-list reply: a status string and a Table list of Address rows, each one contact
 * address with phones, region, street detail, postcode and creation time kept as strings.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetAddress {

    public String status;
    public List<Address> Table;

    public class Address implements Serializable {
    	public String Id;
        public String Uid;
        public String Person;//联系人
        public String Mobile;//联系电话
        public String Phone;
        public String Province;//省
        public String City;//市
        public String Area;//区域
        public String Daddress;//详细地址
        public String Zipcode;//邮政编码
        public String CreateTime;
        public String Dft;//非空串——默认地址
    }

}
