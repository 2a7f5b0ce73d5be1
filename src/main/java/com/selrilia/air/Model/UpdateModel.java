/*
 * Holds one record with two int fields and three string fields, read and written through plain
 * accessors. The ints default to 0 and the strings to null, so an unset record reads as id 0 and
 * inserttime 0.
 */
package com.selrilia.air.Model;

public class UpdateModel {


    private int id;
    private String appname;
    private String appversion;
    private String systemos;
    /**
     * An int, so it holds at most 2147483647; no unit or conversion is applied here.
     */
    private int inserttime;


    public String getAppname() {
        return appname;
    }

    public String getAppversion() {
        return appversion;
    }

    public int getId() {
        return id;
    }

    public int getInserttime() {
        return inserttime;
    }

    public String getSystemos() {
        return systemos;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInserttime(int inserttime) {
        this.inserttime = inserttime;
    }

    public void setSystemos(String systemos) {
        this.systemos = systemos;
    }


}
