/*
 * Holds a coupon list reply: a status string and a Table of TableEntity coupons, each with a name,
 * id, coupon number, start and end times, username, denomination and state. All fields are private
 * and reached only through plain setters and getters, which store and return references unchanged.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetCouPon {

    private String status;

    /**
     * No initializer, so getTable returns null until setTable is called.
     */
    private List<TableEntity> Table;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTable(List<TableEntity> Table) {
        this.Table = Table;
    }

    public String getStatus() {
        return status;
    }

    public List<TableEntity> getTable() {
        return Table;
    }

    /**
     * Static nested, so a coupon row can be built without a GetCouPon instance.
     */
    public static class TableEntity implements Serializable{
        private String Name;
        private String id;
        private String couponnumber;
        /**
         * StartTime and EndTime are plain strings, so comparing them or checking validity needs
         * parsing them first.
         */
        private String StartTime;
        private String EndTime;
        private String username;
        /**
         * Kept as a string; any arithmetic on the value needs parsing it to a number first.
         */
        private String Denomination;
        private String state;

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCouponnumber(String couponnumber) {
            this.couponnumber = couponnumber;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setDenomination(String Denomination) {
            this.Denomination = Denomination;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getName() {
            return Name;
        }

        public String getId() {
            return id;
        }

        public String getCouponnumber() {
            return couponnumber;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public String getUsername() {
            return username;
        }

        public String getDenomination() {
            return Denomination;
        }

        public String getState() {
            return state;
        }
    }
}
