/*
 * Holds one record of eight string values, an id, three codes or numbers and four dates, exposed
 * through matching getters and setters. Nothing is validated, converted or defaulted: every field
 * starts null and holds whatever its setter last received.
 */
package com.selrilia.air.Model;

public class OutFactory {


    /**
     * The id is a String here, unlike the int id in UpdateModel, so a numeric id must be converted
     * by whoever fills this object.
     */
    private String id;

    private String bar_code;

    private String control_code;

    /**
     * Kept as a String, so leading zeros and non-digit characters survive unchanged.
     */
    private String sequence_num;

    /**
     * All four date fields are plain strings; no format is parsed or checked here, so comparing or
     * ordering them is up to callers.
     */
    private String birth_date;

    private String fahuo_date;

    private String zhibao_date;

    private String active_date;

    public String getActive_date() {
        return active_date;
    }

    public String getBar_code() {
        return bar_code;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public String getControl_code() {
        return control_code;
    }

    public String getFahuo_date() {
        return fahuo_date;
    }

    public String getId() {
        return id;
    }

    public String getSequence_num() {
        return sequence_num;
    }

    public String getZhibao_date() {
        return zhibao_date;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setControl_code(String control_code) {
        this.control_code = control_code;
    }

    public void setFahuo_date(String fahuo_date) {
        this.fahuo_date = fahuo_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence_num(String sequence_num) {
        this.sequence_num = sequence_num;
    }

    public void setZhibao_date(String zhibao_date) {
        this.zhibao_date = zhibao_date;
    }


}
