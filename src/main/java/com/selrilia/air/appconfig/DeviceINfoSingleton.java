/*
 * Keeps one process-wide holder for the current device record, a detached working copy and the
 * user info, plus a Realm taken from the default configuration. saveToRealm and updateToRealm run
 * write transactions on that Realm. updateToRealm first scans every stored DeviceInfoN row for one
 * equal to the given object, reuses it or creates a new row, then copies the given values into it.
 * The tracked record is private and changes only inside those transactions, while the copy and the
 * user info are plain settable fields.
 */
package com.selrilia.air.appconfig;

import app.ui.util.LogUtil;

import com.selrilia.air.Model.DeviceInfoN;
import com.selrilia.air.Model.UserInfoN;

import io.realm.Realm;
import io.realm.RealmResults;

public class DeviceINfoSingleton {
    /**
     * Built when the class is loaded, so Realm.init must already have run; MyApplication.onCreate
     * does that.
     */
    private final static DeviceINfoSingleton single = new DeviceINfoSingleton();
    private DeviceInfoN deviceInfoN;
    /**
     * Starts as a new object rather than null, so getDeviceInfoNCopy returns a value even before
     * any setter call.
     */
    private DeviceInfoN deviceInfoNCopy = new DeviceInfoN();
    private UserInfoN userInfoN;

    private Realm realm;

    public static DeviceINfoSingleton getInstance() {
        return single;
    }

    private DeviceINfoSingleton() {
        realm = Realm.getDefaultInstance();
    }

    private DeviceInfoN getDeviceInfoN() {
        return deviceInfoN;
    }

    private void setDeviceInfoN(DeviceInfoN deviceInfoN) {
        this.deviceInfoN = deviceInfoN;
    }

    public DeviceInfoN getDeviceInfoNCopy() {
        return deviceInfoNCopy;
    }

    public Realm getRealm() {
        return realm;
    }


    public UserInfoN getUserInfoN() {
        return userInfoN;
    }

    /**
     * Each call adds another empty row and makes it the tracked record, with no check for an
     * existing match.
     */
    public void saveToRealm() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                DeviceInfoN deviceInfoN1 = bgRealm.createObject(DeviceInfoN.class);
                setDeviceInfoN(deviceInfoN1);
            }
        });
    }

    public void setDeviceInfoNCopy(DeviceInfoN deviceInfoNCopy) {
        this.deviceInfoNCopy = deviceInfoNCopy;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public void setUserInfoN(UserInfoN userInfoN) {
        this.userInfoN = userInfoN;
    }


    /**
     * info must be a DeviceInfoN, because both isFindToRealm and copySelf cast it.
     */
    public void updateToRealm(final Object info) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // On a match, isFindToRealm has already made that row the tracked record, so the
                // copy below overwrites it; otherwise a fresh row becomes the target.
                if (!isFindToRealm(info)) {
                    DeviceInfoN deviceInfoN1 = bgRealm.createObject(DeviceInfoN.class);
                    setDeviceInfoN(deviceInfoN1);
                }
                DeviceINfoSingleton.this.getDeviceInfoN().copySelf((DeviceInfoN) info);

            }
        });
    }


    //遍历数据库比较
    private boolean isFindToRealm(Object info) {
        // Linear scan of all rows; the first row for which isEquals holds wins, so when equal rows
        // repeat, the later ones are never updated.
        RealmResults<DeviceInfoN> allInfo = realm.where(DeviceInfoN.class).findAll();
        for (DeviceInfoN innerInfo : allInfo) {
            LogUtil.logInfo("realm数据库比较", innerInfo.toString());
            if (innerInfo.isEquals((DeviceInfoN) info)) {
                LogUtil.logInfo("realm数据库比较", "相同");
                setDeviceInfoN(innerInfo);
                return true;
            }
        }
        LogUtil.logInfo("realm数据库比较", "不同");
        return false;
    }


}
