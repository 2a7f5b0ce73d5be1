/*
 * Stores four user string values as a Realm persistent object that DeviceInfoN links to. Every
 * getter and setter is private, so the values are written only by copySelf, which copies another
 * instance's values in, and read only by copySelf and isEquals; DeviceInfoN.copySelf relies on
 * this to refresh its linked user without swapping the reference.
 */
package com.selrilia.air.Model;

import io.realm.RealmObject;

import java.util.Objects;

public class UserInfoN extends RealmObject {

    private String userTel;
    private String userAddress;
    private String userCar;
    private String userGetStore;


    /**
     * Realm needs a public no-argument constructor to create instances, so this must stay.
     */
    public UserInfoN() {
    }

    /**
     * Overwrites all four fields with source's, so null values in source clear them here.
     * source must not be null.
     */
    public void copySelf(UserInfoN source){
        this.setUserTel(source.getUserTel());
        this.setUserAddress(source.getUserAddress());
        this.setUserCar(source.getUserCar());
        this.setUserGetStore(source.getUserGetStore());
    }

    private String getUserAddress() {
        return userAddress;
    }

    private String getUserCar() {
        return userCar;
    }

    private String getUserTel() {
        return userTel;
    }

    private String getUserGetStore() {
        return userGetStore;
    }

    /**
     * Compares all four fields with Objects.equals, so two nulls count as equal; unlike
     * DeviceInfoN.isEquals this compares values rather than identity. d must not be null.
     */
    public boolean isEquals(UserInfoN d) {
        return  Objects.equals(this.userTel,d.getUserTel()) && Objects.equals(this.userAddress,d.getUserAddress())
                && Objects.equals(this.userCar,d.getUserCar()) && Objects.equals(this.userGetStore,d.getUserGetStore());
    }

    private void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    private void setUserCar(String userCar) {
        this.userCar = userCar;
    }

    private void setUserGetStore(String userGetStore) {
        this.userGetStore = userGetStore;
    }

    private void setUserTel(String userTel) {
        this.userTel = userTel;
    }


}
