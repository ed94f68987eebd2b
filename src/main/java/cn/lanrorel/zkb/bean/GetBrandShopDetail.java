/*
 * Holds one goods item's detail: an int status, a msg string and a single BrandShopDetail in data
 * rather than a list, covering name and style, category, expiry, registration number, goods,
 * service notes, image, description, transfer mode, similar group, state, keywords and type.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;

public class GetBrandShopDetail implements Serializable{
    public BrandShopDetail data;
    public int status;
    public String msg;

    public class BrandShopDetail implements Serializable {
        public String mc;//注册商品名
        public String mc_style;//mince样式
        public String cat_id;
        public String goods_id;
        public String valid_data;//过期时间
        public String bh;//注册号
        public String sysp;//适用商品
        public String sm;//服务说明
        public String goods_img;
        public String goods_desc;
        public String trade_mode;//转让方式
        public String similar_group;//相似群
        public String goods_state;//订单状态
        public String keywords;//meta
        public String goods_type;//订单类型（商品）
    }

}
