/*
 * Holds a comment thread reply: a state string and a Table of comments, each TableEntity carrying
 * author, content and time plus its own Reply list of ReplyEntity rows, so the data nests two
 * levels. Unlike the other fields here, state is a public field with no accessor, while Table is
 * reached only through setTable and getTable.
 */
package cn.lanrorel.zkb.bean;

import java.io.Serializable;
import java.util.List;

public class GetComment implements Serializable{

    private List<TableEntity> Table;
    public String state;

    /**
     * Stores the given list by reference with no copy, so later changes to the caller's list show
     * through getTable.
     */
    public void setTable(List<TableEntity> Table) {
        this.Table = Table;
    }

    public List<TableEntity> getTable() {
        return Table;
    }

    /**
     * Static nested, so a TableEntity can be made without a GetComment instance; it and its nested
     * ReplyEntity both implement Serializable.
     */
    public static class TableEntity implements Serializable{
        private String Icon;

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        private String Aid;
        private String Content;
        private String CreateTime;
        private String Id;
        private String Uid;
        private String UserName;

        /**
         * Stays null until setReply is called, so getReply can return null rather than an empty
         * list.
         */
        private List<ReplyEntity> Reply;

        public void setAid(String Aid) {
            this.Aid = Aid;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setUid(String Uid) {
            this.Uid = Uid;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public void setReply(List<ReplyEntity> Reply) {
            this.Reply = Reply;
        }

        public String getIcon() {
            return Icon;
        }

        public String getAid() {
            return Aid;
        }

        public String getContent() {
            return Content;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getId() {
            return Id;
        }

        public String getUid() {
            return Uid;
        }

        public String getUserName() {
            return UserName;
        }

        /**
         * Returns the stored list itself; adding or removing replies through it changes this
         * entity.
         */
        public List<ReplyEntity> getReply() {
            return Reply;
        }

        /**
         * One reply: content, time, id, the replier's Uid and Username, and a second id and name
         * pair in Buid and Busername. Username here uses a lowercase n, unlike UserName in
         * TableEntity, so its accessors are getUsername and setUsername.
         */
        public static class ReplyEntity implements Serializable{
            private String Content;
            private String CreateTime;
            private String Id;
            private String Uid;
            private String Username;
            private String Buid;
            private String Busername;

            public void setContent(String Content) {
                this.Content = Content;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public void setUid(String Uid) {
                this.Uid = Uid;
            }

            public void setUsername(String Username) {
                this.Username = Username;
            }

            public void setBuid(String Buid) {
                this.Buid = Buid;
            }

            public void setBusername(String Busername) {
                this.Busername = Busername;
            }

            public String getContent() {
                return Content;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public String getId() {
                return Id;
            }

            public String getUid() {
                return Uid;
            }

            public String getUsername() {
                return Username;
            }

            public String getBuid() {
                return Buid;
            }

            public String getBusername() {
                return Busername;
            }
        }
    }
}
