/*
 * Holds a trademark detail reply: a status string and a Table list of BrandDetail rows with
 * ownership, applicant, application and registration dates, right term, notice numbers and dates,
 * service info and a deletion state, all strings.
 */
package cn.lanrorel.zkb.bean;

import java.util.List;

public class GetBrandDetail {

    public String status;
    public List<BrandDetail> Table;

    public class BrandDetail{
        public String goodsid;
        public String name;
        public String state;
        public String qz;//商标权属
        public String sqr;//申请人
        public String sqrq;//申请日期
        public String gjzcrq;//国际注册日期
        public String zyqqx;//专用权期限
        public String hqzdrq;//后期指定日期
        public String csggh;//初审公告号
        public String csggrq;//初审公告日期
        public String zcggh;//注册公告号
        public String zcggrq;//注册公告日期
        public String fwxx;//服务信息
        public String delstate;
    }

}
