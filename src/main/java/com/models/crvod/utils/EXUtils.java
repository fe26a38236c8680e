/*
 * Static helpers for app locale, focus, time text and toasts. The language tag lives in AppAdapter
 * under the app_language key: switchLanguage writes or removes it, while getAppLocale and
 * updateLanguage read it, each building a Locale through getLocale. selectLanguage applies that
 * Locale, returning a new Context on API 24+ and the changed original context below that.
 */
package com.models.crvod.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.renbevia.R;
import com.utils.AppMain;

import java.util.Locale;

public class EXUtils {
    private final static String Tag = "isCN";

    /**
     * Below API 24 the change is pushed into Resources with updateConfiguration; on 24+ only the
     * Configuration object gets the new locale list.
     */
    public static void applyLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context createConfigurationResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * A null view is ignored. Focus is requested only when isRq and isFocus are both true; making
     * a view unfocusable never requests focus.
     */
    public static void focusV(View view, boolean isFocus, boolean isRq) {
        if (view == null) {
            return;
        }
        view.setFocusable(isFocus);
        view.setFocusableInTouchMode(isFocus);
        if (isRq) {
            if (isFocus) {
                view.requestFocus();
            }
        }
    }

    public static Locale getAppLocale(Context context) {
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        return EXUtils.getLocale(context, appAdapter.getStr(key));
    }

    /**
     * An empty tag gives the default locale. Below API 21 only "a", "a-b" and "a-x-b" split forms
     * are parsed, with the last of two or more parts as country; any other form returns null.
     */
    public static Locale getLocale(Context context, String lang) {
        Locale locale = null;
        if (TextUtils.isEmpty(lang)) {
            locale = Locale.getDefault();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String[] str = lang.split("[-]");
                switch (str.length) {
                    case 1:
                        locale = new Locale(str[0]);
                        break;

                    case 2:
                        locale = new Locale(str[0], str[1]);
                        break;

                    case 3:
                        locale = new Locale(str[0], str[2]);
                        break;
                }
            } else {
                // API 21+ parses BCP 47 tags, e.g. "zh-TW" gives language zh and country TW.
                locale = Locale.forLanguageTag(lang);
            }
        }
        return locale;
    }

    /**
     * True when the language code contains zh, e.g. a stored tag zh-TW gives true and en-US gives
     * false; an empty tag tests the device default.
     */
    public static boolean isCN(Context context) {
        Locale locale = getAppLocale(context);
        MLog.d(Tag, locale.toString());
        return locale.getLanguage().contains("zh");
    }

    /**
     * Clamps at both ends: sec of 0 or less gives 00:00:00, and 100 hours or more (360000 s) gives
     * 99:59:59. Example 3725 s: m = 62, so h = 1, m = 2 and s = 5, giving 01:02:05; 125 s gives
     * 00:02:05.
     */
    public static String secToTime(int sec) {
        if (sec <= 0) {
            return "00:00:00";
        }
        int m = sec / 60;
        String time;
        if (m < 60) {
            int s = sec % 60;
            time = "00:" + unitFormat(m) + ":" + unitFormat(s);
        } else {
            int h = m / 60;
            if (h > 99) {
                return "99:59:59";
            }
            m = m % 60;
            int s = sec % 60;
            time = unitFormat(h) + ":" + unitFormat(m) + ":" + unitFormat(s);
        }
        return time;
    }

    public static Context selectLanguage(Context context, String lang) {
        Locale locale = getLocale(context, lang);
        MLog.d("selectLanguage", locale.toString());
        Context ctx;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx = createConfigurationResources(context, locale);
        } else {
            applyLanguage(context, locale);
            ctx = context;
        }
        return ctx;
    }

    /**
     * The last argument is applied directly as the text size in scaled pixels, not looked up as a
     * resource; x and y offset the toast from gravity.
     */
    public static void showToast(Context context, String str, int gravity, int x, int y, int resID) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView message = (TextView) toastRoot.findViewById(R.id.toast_text);
        message.setTextSize(resID);
        message.setText(str);
        Toast toastStart = new Toast(context);
        toastStart.setGravity(gravity, x, y);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }

    /**
     * Null or empty lang removes the stored tag, returning early only if oldLang is the same
     * reference as lang (e.g. both null). A non-empty lang equal to the stored tag also returns
     * early; otherwise it is saved. The Context from selectLanguage is not kept here.
     */
    public static void switchLanguage(Context context, String lang) {
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        String oldLang = appAdapter.getStr(key);
        if (TextUtils.isEmpty(lang)) {
            if (oldLang == lang) {
                return;
            }
            appAdapter.remove(key);
        } else {
            if (!TextUtils.isEmpty(oldLang) && oldLang.equals(lang)) {
                return;
            }
            appAdapter.saveStr(key, lang);
        }
        selectLanguage(context, lang);
    }

    /**
     * Pads only 0 to 9: 7 gives "07", 42 gives "42", -3 gives "-3".
     */
    public static String unitFormat(int i) {
        String format;
        if (i >= 0 && i < 10) {
            format = "0%d";
        } else {
            format = "%d";
        }
        return String.format(format, i);
    }

    /**
     * Returns the Context selectLanguage builds for the stored tag; with no tag set, that uses the
     * device default.
     */
    public static Context updateLanguage(Context context) {
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        return selectLanguage(context, appAdapter.getStr(key));
    }
}
