/*
 * Holds a trademark listing reply: a status string and a Table list of Brand rows carrying goods
 * id, number, name, classes, state, logo, type and notice issue, all as strings.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 注册亮相
 */
public class GetBrand implements Serializable{

    public String status;

    public List<Brand> Table;

    public class Brand implements Serializable{
        public String goodsid;
        public String hao;//商标编号
        public String name;//公告名称
        public String category;//兼类
        public String state;//状态
        public String logo;
        public String type;
        public String notice;//公告期号
    }

}
