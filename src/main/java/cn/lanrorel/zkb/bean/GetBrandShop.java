/*
 * Holds a trademark goods listing: a data list of BrandShop rows, an int status and a msg string,
 * with toString on both classes printing every field.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetBrandShop {
    public List<BrandShop> data;
    public int status;
    public String msg;

    @Override
    public String toString() {
        // Builds the text by concatenation; data goes through List.toString, which calls each
        // BrandShop.toString, and a null data prints as data=null.
        return "GetBrandShop{" +
                "data=" + data +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * 商品数据
     */
    public class BrandShop implements Serializable{
        public String goods_id;//商品id
        public String mc;//mince注册商品名
        public String valid_date;//过期时间
        public String bh;//注册号
        public String sysp;//适用商品
        public String cat_id;
        public String goods_img;

        @Override
        public String toString() {
            // Fields print in alphabetical order, not declaration order; each value is wrapped in
            // quotes, so a null mc prints as mc='null'.
            return "BrandShop{" +
                    "bh='" + bh + '\'' +
                    ", cat_id='" + cat_id + '\'' +
                    ", goods_id='" + goods_id + '\'' +
                    ", goods_img='" + goods_img + '\'' +
                    ", mc='" + mc + '\'' +
                    ", sysp='" + sysp + '\'' +
                    ", valid_date='" + valid_date + '\'' +
                    '}';
        }
    }

}
