/*
 * Stores one device record as a Realm persistent object: ten scalar fields and a link to a
 * UserInfoN record. copySelf overwrites this record's values from another instance and pushes the
 * linked user values into the UserInfoN this record already holds, while isEquals compares two
 * records field by field. Seven getters and one setter are private, so those values are read only
 * inside the class, by copySelf, isEquals and toString.
 */
package com.selrilia.air.Model;

import io.realm.RealmObject;

import java.util.Objects;

public class DeviceInfoN extends RealmObject {
    private String suitId;
    private String bleSN;
    private String deviceSN;
    private String firmwareSN;
    private String appVersion;
    private String activeDate;
    private String insertData;
    /**
     * Boxed Double, so it can be null; copySelf copies it, toString prints it without quotes, and
     * isEquals leaves it out of the comparison.
     */
    private Double recordTime;
    private String handleVer;
    private String bleName;
    /**
     * Link to the user record; copySelf writes through it rather than replacing it, so it must be
     * set before copySelf runs with a source that has one.
     */
    private UserInfoN userInfoN;


    /**
     * Realm needs a public no-argument constructor to create instances, so this must stay.
     */
    public DeviceInfoN() {
    }

    /**
     * Overwrites every field of this object with source's, nulls included. The only field left out is
     * the userInfoN reference itself.
     */
    public void copySelf(DeviceInfoN source) {
        this.setSuitId(source.getSuitId());
        this.setBleSN(source.getBleSN());
        this.setDeviceSN(source.getDeviceSN());
        this.setFirmwareSN(source.getFirmwareSN());
        this.setAppVersion(source.getAppVersion());
        this.setActiveDate(source.getActiveDate());
        this.setInsertData(source.getInsertData());
        this.setRecordTime(source.getRecordTime());
        this.setHandleVer(source.getHandleVer());
        this.setBleName(source.getBleName());
        // When source has a UserInfoN, its values are copied into this object's own UserInfoN, and the
        // reference is not shared. This object must already hold one, or the call throws
        // NullPointerException. When source has none, this object keeps its current UserInfoN
        // unchanged.
        if(source.getUserInfoN()!=null){
            this.getUserInfoN().copySelf(source.getUserInfoN());
        }


    }

    public String getBleSN() {
        return bleSN;
    }

    public String getDeviceSN() {
        return deviceSN;
    }


    public String getSuitId() {
        return suitId;
    }

    public UserInfoN getUserInfoN() {
        return userInfoN;
    }

    /**
     * Nine string fields are compared with Objects.equals, so two nulls count as equal, but
     * userInfoN is compared by reference, so two records whose equal user values sit in separate
     * UserInfoN objects are not equal. d must not be null.
     */
    public boolean isEquals(DeviceInfoN d) {
        return Objects.equals(this.suitId, d.getSuitId()) && Objects.equals(this.bleSN, d.getBleSN())
                && Objects.equals(this.deviceSN, d.getDeviceSN()) && Objects.equals(this.firmwareSN, d.getFirmwareSN())
                && Objects.equals(this.appVersion, d.getAppVersion()) && Objects.equals(this.activeDate, d.getActiveDate())
                && Objects.equals(this.insertData, d.getInsertData()) && Objects.equals(this.handleVer, d.getHandleVer())
                && Objects.equals(this.bleName, d.getBleName())&&(this.userInfoN==d.getUserInfoN());
    }

    public void setBleSN(String bleSN) {
        this.bleSN = bleSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setSuitId(String suitId) {
        this.suitId = suitId;
    }

    public void setUserInfoN(UserInfoN userInfoN) {
        this.userInfoN = userInfoN;
    }

    /**
     * Private, so from outside the class activeDate changes only through copySelf.
     */
    private void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setFirmwareSN(String firmwareSN) {
        this.firmwareSN = firmwareSN;
    }

    public void setHandleVer(String handleVer) {
        this.handleVer = handleVer;
    }

    public void setInsertData(String insertData) {
        this.insertData = insertData;
    }

    public void setRecordTime(Double recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * These private getters still work on another instance of this class, which is how copySelf
     * and isEquals read the source's values.
     */
    private String getActiveDate() {
        return activeDate;
    }

    private String getAppVersion() {
        return appVersion;
    }

    private String getBleName() {
        return bleName;
    }

    private String getFirmwareSN() {
        return firmwareSN;
    }

    private String getHandleVer() {
        return handleVer;
    }

    private String getInsertData() {
        return insertData;
    }

    private Double getRecordTime() {
        return recordTime;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes while recordTime and userInfoN are not; userInfoN is
        // printed with its own toString, and null fields print as null.
        return "DeviceInfoNA{" +
                "suitId='" + suitId + '\'' +
                ", bleSN='" + bleSN + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", firmwareSN='" + firmwareSN + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", activeDate='" + activeDate + '\'' +
                ", insertData='" + insertData + '\'' +
                ", recordTime=" + recordTime +
                ", handleVer='" + handleVer + '\'' +
                ", bleName='" + bleName + '\'' +
                ", userInfoN=" + userInfoN +
                '}';
    }
}
