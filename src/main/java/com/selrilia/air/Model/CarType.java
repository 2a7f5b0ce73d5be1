/*
 * Holds one node of a tree of car types: four string fields plus a list of child nodes of the same
 * type, read and written only through plain getters and setters, with no validation or copying.
 */
package com.selrilia.air.Model;

import java.util.ArrayList;

public class CarType  {


    private String id;
    private String bt_name;
    private String bt_number;
    private String img_url;

    /**
     * Each child is itself a CarType, so nodes nest to any depth; the list stays null until
     * setChilds is called, and getChilds hands back the same list object it was given.
     */
    private ArrayList<CarType> childs;

    public String getBt_name() {
        return bt_name;
    }

    public String getBt_number() {
        return bt_number;
    }

    public ArrayList<CarType> getChilds() {
        return childs;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setBt_name(String bt_name) {
        this.bt_name = bt_name;
    }

    public void setBt_number(String bt_number) {
        this.bt_number = bt_number;
    }

    public void setChilds(ArrayList<CarType> childs) {
        this.childs = childs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }


}
