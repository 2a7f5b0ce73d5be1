/*
 * Holds UI and device values in public static fields with static getter and setter pairs, so any
 * class can read what another wrote without passing references. Nothing here is persisted or
 * synchronized; values start at 0 or null when the class loads, and a read before the matching set
 * sees those defaults. The fields are public, so direct writes skip the setters and have the same
 * effect.
 */
package com.teldevio.magicairwear.config;

/**
 * 保存的一些变量
 */

public class ParaGetterSetter {

    /**
     * Name and address are set independently, so after setMyUsedAddress alone the name still holds
     * whatever was stored before.
     */
    public static String myUsedName;// 获取是 自己之前使用  已经连接的设备信息
    public static String myUsedAddress;

    /**
     * Holds an int color value as given; no conversion or check is applied.
     */
    public static int text_bg_color;//主界面背景色
    /**
     * Max and mini are separate fields with no check that mini stays at or below max.
     */
    public static int currentPosition_max;
    public static int currentPosition_mini;

    /**
     * Five endProgress values and four _p values, each its own field; endProgress5 has no _p
     * counterpart.
     */
    public static int endProgress4;
    public static int endProgress3;
    public static int endProgress2;
    public static int endProgress1;
    public static int endProgress5;
    public static int endProgress1_p;
    public static int endProgress2_p;
    public static int endProgress3_p;
    public static int endProgress4_p;


    public static int getEndProgress1_p() {
        return endProgress1_p;
    }

    public static void setEndProgress1_p(int endProgress1_p) {
        ParaGetterSetter.endProgress1_p = endProgress1_p;
    }

    public static int getEndProgress2_p() {
        return endProgress2_p;
    }

    public static void setEndProgress2_p(int endProgress2_p) {
        ParaGetterSetter.endProgress2_p = endProgress2_p;
    }

    public static int getEndProgress3_p() {
        return endProgress3_p;
    }

    public static void setEndProgress3_p(int endProgress3_p) {
        ParaGetterSetter.endProgress3_p = endProgress3_p;
    }

    public static int getEndProgress4_p() {
        return endProgress4_p;
    }

    public static void setEndProgress4_p(int endProgress4_p) {
        ParaGetterSetter.endProgress4_p = endProgress4_p;
    }

    public static int getEndProgress5() {
        return endProgress5;
    }

    public static void setEndProgress5(int endProgress5) {
        ParaGetterSetter.endProgress5 = endProgress5;
    }

    public static int getEndProgress1() {
        return endProgress1;
    }

    public static void setEndProgress1(int endProgress1) {
        ParaGetterSetter.endProgress1 = endProgress1;
    }

    public static int getEndProgress2() {
        return endProgress2;
    }

    public static void setEndProgress2(int endProgress2) {
        ParaGetterSetter.endProgress2 = endProgress2;
    }

    public static int getEndProgress3() {
        return endProgress3;
    }

    public static void setEndProgress3(int endProgress3) {
        ParaGetterSetter.endProgress3 = endProgress3;
    }

    public static int getEndProgress4() {
        return endProgress4;
    }

    public static void setEndProgress4(int endProgress4) {
        ParaGetterSetter.endProgress4 = endProgress4;
    }
    public static int getCurrentPosition_max() {
        return currentPosition_max;
    }

    public static void setCurrentPosition_max(int currentPosition_max) {
        ParaGetterSetter.currentPosition_max = currentPosition_max;
    }

    public static int getCurrentPosition_mini() {
        return currentPosition_mini;
    }

    public static void setCurrentPosition_mini(int currentPosition_mini) {
        ParaGetterSetter.currentPosition_mini = currentPosition_mini;
    }
    public static int getText_bg_color() {
        return text_bg_color;
    }

    /**
     * Unlike the other setters this returns the value just stored, so one call can both save a
     * color and pass it on.
     */
    public static int setText_bg_color(int text_bg_color) {
        ParaGetterSetter.text_bg_color = text_bg_color;
        return text_bg_color;
    }




    public static String getMyUsedAddress() {
        return myUsedAddress;
    }

    public static void setMyUsedAddress(String myUsedAddress) {
        ParaGetterSetter.myUsedAddress = myUsedAddress;
    }

    public static String getMyUsedName() {
        return myUsedName;
    }

    public static void setMyUsedName(String myUsedName) {
        ParaGetterSetter.myUsedName = myUsedName;
    }
}
