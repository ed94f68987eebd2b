/*
 * Holds the home page top items: an int status and a Table of TableEntity rows, each with an image
 * source, title and url as strings.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetHomeTop implements Serializable{

    private int status;

    /**
     * Null until setTable runs; getTable returns the same list object that was set.
     */
    private List<TableEntity> Table;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTable(List<TableEntity> Table) {
        this.Table = Table;
    }

    public int getStatus() {
        return status;
    }

    public List<TableEntity> getTable() {
        return Table;
    }

    /**
     * Static nested and Serializable, like the outer class.
     */
    public static class TableEntity implements Serializable {
        private String imgsrc;
        private String title;
        private String url;

        public void setImgsrc(String imgsrc) {
            this.imgsrc = imgsrc;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImgsrc() {
            return imgsrc;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
