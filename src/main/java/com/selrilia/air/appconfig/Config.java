/*
 * Holds the server endpoints, local folder and file names, and a mutable region flag read by other
 * code. Endpoints under ENTER_URL are built by string concatenation, and the two helpers derive a
 * versioned release APK name and its download URL from the same pattern.
 */
package com.selrilia.air.appconfig;

import app.ui.util.StorageUtil;

public class Config {
    //记录数据源
    public static final String CHECK_ACTIVE = "http://api.service.example/serial/number/filter";
    public static final String ADD_AND_CHANGE_ACTIVESTATE = "http://api.service.example/serial/number/add";
    public static final String CHECK_UPDATE = "http://api.service.example/app/table/checkAppVersion";
    public static final String CHECK_VERIFY_CODE = "http://api.service.example/dealers/info/appVerifyCode";

    private static final String ENTER_URL = "http://api.service.example/";
    public static final String OUT_FACTORY=ENTER_URL + "vendor/outFactory";
    public static final String OUT_FACTORY_CONFIRM=ENTER_URL + "vendor/confirmOutFactory";
    public static final String AUTO_BRAND=ENTER_URL + "vendor/brandType";
    public static final String TO_ACTIVE=ENTER_URL + "vendor/activation";

    /**
     * Starts true; the location callback in MyApplication.onCreate sets it to true on result 4 and
     * to false on result 5, so code that reads it before then sees the default.
     */
    public static Boolean isInChina = true;
    static final String DEVICE_NUMBER = "TELDEVIO";
    public static final String DEVICE_NUMBER_KEY = "TELDEVIO_KEY";

    public static final String DATAS_FOLDER_PATH = "/TeldeVio/datas/";
    private static final String DATA_FORMATE = ".json";
    public static final String APPFOLDERPATH = "/TeldeVio/";
    public static final String DATA_NAME = "temp_data" + DATA_FORMATE;
    /**
     * Evaluated once when Config is first loaded, so it keeps whatever StorageUtil.getDataDirPath
     * returned at that moment.
     */
    public static final String COMPLETE_DATA_PATH  =StorageUtil.getDataDirPath();


    /**
     * 下载带版本号的app
     */
    public static String DownloadUrl(String versionName){
       // For versionName "1.2" this gives ENTER_URL followed by teldevio-release_1.2.apk, the same
       // name DownloadedFileName builds for that version.
       return Config.ENTER_URL+"teldevio-release_"+versionName+".apk";
    }

    public static String  DownloadedFileName(String versionName){
        return "teldevio-release_"+versionName+".apk";
    }

}
