/*
 * Shows a language picker and switches the app's locale. onCreate builds one row for each entry of
 * three parallel arrays: index 0 follows the system, 1 is Simplified Chinese and 2 is English.
 * loadLanguageItems marks the active row, and the rows go to LanguageListAdapter in an
 * ExpandableListView with every group expanded. A child click in group 0 applies the chosen locale
 * through LanguageManager and restarts from LoadingActivity. While the screen exists, a receiver
 * opens BtnMainActivity on a GATT disconnect or a pairing request; onCreate registers it and
 * onDestroy removes it.
 */
package com.selrilia.air.activitysetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import app.ble.protocol.GattIntentFilters;
import app.ble.protocol.LanguageManager;
import app.ui.adapter.LanguageListAdapter;
import app.ui.util.LogUtil;

import com.selrilia.air.activitymain.LoadingActivity;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageSwitchActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Parallel to languageLocales and languageNames by index. Entry 0 is also the preference
     * default, which means no language was chosen.
     */
    private final String[] languageCodes = {
            "no_languague",
            "zh_CN",
            "en"
    };

    /**
     * Index 0 (Locale.ROOT) is never applied as a locale; onChildClick passes null for that row
     * instead.
     */
    private final Locale[] languageLocales = {
            Locale.ROOT,
            Locale.CHINA,
            Locale.ENGLISH
    };

    /**
     * Filled in onCreate because entry 0 comes from string resources, which need the activity's
     * context.
     */
    private String[] languageNames;

    private List<Map<String, String>> languageItems = null;
    private Locale currentLocale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the theme reaches the inflated
        // views. Only API level 26 exactly gets the FullScreen theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.FullScreen);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_langua_switch);
        this.registerReceiver(this.disconnectReceiver, GattIntentFilters.buildGattFilter());

        currentLocale = this.getResources().getConfiguration().locale;

        languageNames = new String[]{
                getResources().getString(R.string.str_language_auto), "简体中文", "English"
        };

        LogUtil.logDebug("语言切换页面" + currentLocale.getLanguage() + "跟随系统" + languageLocales[0].getLanguage());


        initViews();
        setTitleText(getString(R.string.str_language_title));

        languageItems = new ArrayList<>();
        loadLanguageItems();
        ExpandableListView listView = (ExpandableListView) this.findViewById(R.id.ab_language_switch_listview2);
        LanguageListAdapter adapter = new LanguageListAdapter(this, languageItems);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.div_line_edge)));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setChildDivider(new ColorDrawable(getResources().getColor(R.color.div_line_edge)));
        listView.setDividerHeight(1);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // Every group is expanded up front so the language rows show without a tap on a group
        // header.
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            listView.expandGroup(i);
        }
        listView.setOnChildClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws.
        this.unregisterReceiver(this.disconnectReceiver);
    }

    private void loadLanguageItems() {
        // The flag column marks the active row. With no stored choice (the default), only row 0 is
        // flagged. Otherwise the row whose locale equals currentLocale is flagged, and row 0 never
        // is. For example, a stored "en" with current locale Locale.ENGLISH flags row 2. A current
        // locale of en_US equals no Locale in the array, so no row is flagged.
        String storedLanguage = LanguageManager.getPreferences(getApplicationContext()).getString("system_locale_languague_string", "no_languague");
        languageItems.clear();
        if (storedLanguage.equals("no_languague")) {
            for (int i = 0; i < languageNames.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("name", languageNames[i]);
                map.put("enname", languageCodes[i]);
                if (i == 0) {
                    map.put("flag", "1");
                } else {
                    map.put("flag", "0");
                }
                languageItems.add(map);
            }
        } else {
            for (int i = 0; i < languageNames.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("name", languageNames[i]);
                map.put("enname", languageCodes[i]);
                if (i == 0 || !currentLocale.equals(languageLocales[i])) {
                    map.put("flag", "0");
                } else {
                    map.put("flag", "1");
                }
                languageItems.add(map);
            }
        }
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Only group 0 is handled; other clicks return false so the list falls back to its default
        // handling.
        if (groupPosition != 0) {
            return false;
        }

        // childPosition indexes languageLocales directly, so the adapter's child order must match
        // the order of the arrays.
        Locale targetLocale = languageLocales[childPosition];
        // The flag is set before the locale is applied. Position 0 passes null to applyLocale
        // rather than Locale.ROOT.
        LanguageManager.localeChanged = true;

        LogUtil.logDebug("语言" + targetLocale.getLanguage() +"跟随系统"+targetLocale.getCountry());
        //修改语言
        LanguageManager.applyLocale(this, childPosition == 0 ? null : targetLocale);

        // CLEAR_TOP removes any activities above an existing LoadingActivity instance in the task
        // before it is shown.
        Intent main = new Intent();
        main.setClass(this, LoadingActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        return true;
    }

    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Opens BtnMainActivity with the backward slide but leaves this activity unfinished.
            if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action) || "com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
                Intent main = new Intent(LanguageSwitchActivity.this, BtnMainActivity.class);
                startActivity(main);
                LanguageSwitchActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    };
}
