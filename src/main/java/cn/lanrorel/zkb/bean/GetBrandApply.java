/*
 * Holds a brand application list: a status string, an int total kept apart from Table's own size,
 * and BrandApply rows with name, remark, two image URLs, price, code, row number and time.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetBrandApply {

    public String status;
    public int total;
    public List<BrandApply> Table;

    public class BrandApply implements Serializable{
        public String Id;
        public String Name;
        public String Remark;//申请备注
        public String ImageUrl;
        public String ImageCurl;
        public String Price;
        public String Code;
        public String rownumber;
        public String CreateTime;
    }

}
