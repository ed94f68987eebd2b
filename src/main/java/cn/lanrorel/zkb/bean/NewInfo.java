/*
 * Holds a reply with two lists side by side, Table of TableEntity rows and Table1 of Table1Entity
 * rows, plus an int status. The two row types share id, attribute, brief, number, state and title,
 * but Table1Entity names them in capitals, has a single ZkbImgR image field in place of zkb_img_r
 * and zkb_img_s, and adds an aImg list of AImgEntity images. Every field is private and read or
 * written only through plain getters and setters that keep references as given.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class NewInfo implements Serializable{

    private int status;

    /**
     * Null until setTable runs; Table and Table1 are set and read independently, so either may be
     * absent.
     */
    private List<TableEntity> Table;

    /**
     * Second list of a different row type; nothing here derives it from Table.
     */
    private List<Table1Entity> Table1;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTable(List<TableEntity> Table) {
        this.Table = Table;
    }

    public void setTable1(List<Table1Entity> Table1) {
        this.Table1 = Table1;
    }

    public int getStatus() {
        return status;
    }

    public List<TableEntity> getTable() {
        return Table;
    }

    public List<Table1Entity> getTable1() {
        return Table1;
    }

    /**
     * Static nested and Serializable; each field is a string, including pubdate and number, which
     * need parsing before any date or numeric use.
     */
    public static class TableEntity implements Serializable{
        private String Id;
        private String attribute;
        private String brief;
        private String number;
        private String pubdate;
        private String source;
        private String state;
        private String title;
        private String writer;
        /**
         * zkb_img_r and zkb_img_s are two separate image strings; Table1Entity keeps only ZkbImgR.
         */
        private String zkb_img_r;
        private String zkb_img_s;

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setAttribute(String attribute) {
            this.attribute = attribute;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setPubdate(String pubdate) {
            this.pubdate = pubdate;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWriter(String writer) {
            this.writer = writer;
        }

        public void setZkb_img_r(String zkb_img_r) {
            this.zkb_img_r = zkb_img_r;
        }

        public void setZkb_img_s(String zkb_img_s) {
            this.zkb_img_s = zkb_img_s;
        }

        public String getId() {
            return Id;
        }

        public String getAttribute() {
            return attribute;
        }

        public String getBrief() {
            return brief;
        }

        public String getNumber() {
            return number;
        }

        public String getPubdate() {
            return pubdate;
        }

        public String getSource() {
            return source;
        }

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getWriter() {
            return writer;
        }

        public String getZkb_img_r() {
            return zkb_img_r;
        }

        public String getZkb_img_s() {
            return zkb_img_s;
        }
    }

    /**
     * Differs from TableEntity in field case and in carrying the aImg list; its accessors follow
     * the capitalised names, such as getZkbImgR.
     */
    public static class Table1Entity implements Serializable{
        private String Id;
        private String Attribute;
        private String Title;
        private String State;
        private String Number;
        private String ZkbImgR;
        private String Brief;

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setAttribute(String Attribute) {
            this.Attribute = Attribute;
        }

        public void setBrief(String Brief) {
            this.Brief = Brief;
        }

        public void setNumber(String Number) {
            this.Number = Number;
        }

        public void setState(String State) {
            this.State = State;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public void setZkbImgR(String ZkbImgR) {
            this.ZkbImgR = ZkbImgR;
        }

        /**
         * Declared among the setters but an ordinary field; stays null until setAImg is called.
         */
        private List<AImgEntity> aImg;

        public void setAImg(List<AImgEntity> aImg) {
            this.aImg = aImg;
        }

        public String getAttribute() {
            return Attribute;
        }

        public String getBrief() {
            return Brief;
        }

        public String getId() {
            return Id;
        }

        public String getNumber() {
            return Number;
        }

        public String getState() {
            return State;
        }

        public String getTitle() {
            return Title;
        }

        public String getZkbImgR() {
            return ZkbImgR;
        }

        /**
         * Returns the stored list itself, so changes through it alter this row; it may be null.
         */
        public List<AImgEntity> getAImg() {
            return aImg;
        }

        /**
         * One image entry: Id, Img, an Aid and a CreateTime, all strings.
         */
        public static class AImgEntity implements Serializable{
            private String Id;
            private String Img;
            private String Aid;
            private String CreateTime;

            public void setId(String Id) {
                this.Id = Id;
            }

            public void setImg(String Img) {
                this.Img = Img;
            }

            public void setAid(String Aid) {
                this.Aid = Aid;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public String getId() {
                return Id;
            }

            public String getImg() {
                return Img;
            }

            public String getAid() {
                return Aid;
            }

            public String getCreateTime() {
                return CreateTime;
            }
        }
    }
}
