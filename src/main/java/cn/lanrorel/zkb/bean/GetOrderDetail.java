/*
 * Holds an order detail reply: a status string and a Table of OrderDetail rows joining item fields
 * with a contact block.
 */
package cn.lanrorel.zkb.bean;

import java.util.List;

public class GetOrderDetail {

    public String status;
    public List<OrderDetail> Table;

    public class OrderDetail{
        public String OrderId;
        public String BrandName;
        public String Catagory;
        public String Name;
        public String Denomination;
        public String Num;
        public String Price;
        public String Remark;//备注
        public String ImageCurl;

        /**
         * From here the fields describe the contact: address, person, phones, City and Code.
         */
        public String Address;
        public String Person;
        public String Mobile;
        public String City;//省
        public String Phone;
        public String Code;
    }

}
