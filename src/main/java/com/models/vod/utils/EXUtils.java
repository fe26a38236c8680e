/*
 * Applies and stores the app's display language, and adds a few small UI and formatting helpers.
 * The chosen language tag is kept in AppAdapter under the key named by R.string.app_language.
 * getAppLocale and updateLanguage read that tag and switchLanguage writes or removes it, and each
 * of them turns the tag into a Locale through getLocale. selectLanguage then applies the Locale:
 * from Android N it builds a configuration context that the caller must use, and below N it
 * updates the existing resources in place through applyLanguage. getDstLang and isCN work from the
 * same stored locale, while secToTime, unitFormat, focusV and showToast stand alone.
 */
package com.models.vod.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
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
    /**
     * Changes the Configuration object taken from the context's resources. From N it only sets the
     * locale list on that object. Below N it also pushes the change with updateConfiguration.
     * selectLanguage calls this only below N.
     */
    public static void applyLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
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
     * A null view is ignored. Passing isFocused as false clears focusability for both key and
     * touch mode. Focus is requested only when both flags are true.
     */
    public static void focusV(View v, boolean isFocused, boolean hasFocus) {
        if (v != null) {
            v.setFocusable(isFocused);
            v.setFocusableInTouchMode(isFocused);
            if (hasFocus && isFocused)
                v.requestFocus();
        }
    }

    /**
     * When no tag is stored, the empty string makes getLocale fall back to Locale.getDefault().
     */
    public static Locale getAppLocale(Context context) {
        String key = AppMain.res().getString(R.string.app_language);
        String languageCode = AppAdapter.getInstance().getStr(key);
        return getLocale(context, languageCode);
    }

    /**
     * 获取目标翻译语种
     */
    public static String getDstLang(Context context) {
        // Any language other than "zh" is returned as its plain language code, for example "en".
        // For Chinese, one of two resource strings is returned instead.
        Locale locale = getAppLocale(context);
        String country = locale.getCountry().trim();
        String lang = locale.getLanguage().trim();
        MLog.d("ContentValues", "getDstLang " + country + " " + lang);
        if (lang.equals("zh")) {
            Resources resources = context.getResources();
            lang = resources.getString(R.string.google_translation_def_simplified_chinese_lang);
            String trad = resources.getString(R.string.google_translation_def_traditional_chinese_lang);
            String languageCode = locale.toString().trim();
            // Locale.toString() puts a script after "_#". For example, "zh_TW_#Hant" gives indexOf
            // 5 and sublen 7, so country becomes "Hant".
            int indexOf = languageCode.indexOf("_#");
            int sublen = indexOf + 2;
            // Use the script part (e.g. "Hant") only when the locale carries one
            if (indexOf >= 0 && sublen < languageCode.length())
                country = languageCode.substring(sublen);
            // Without a script, country is the region: "zh-HK" gives the traditional string, while
            // "zh-CN" and a bare "zh" (empty country) keep the simplified one.
            if (!TextUtils.isEmpty(country))
                if (country.equalsIgnoreCase("HK")
                        || country.equalsIgnoreCase("TW")
                        || country.equalsIgnoreCase("HANT"))
                    return trad;
        }
        return lang;
    }

    /**
     * An empty code gives Locale.getDefault(). Before Lollipop the tag is split on "-": "zh" gives
     * (zh), "zh-TW" gives (zh, TW), "zh-Hant-TW" gives (zh, TW), and any other part count leaves the result
     * null.
     */
    public static Locale getLocale(Context context, String languageCode) {
        Locale locale = null;
        if (TextUtils.isEmpty(languageCode))
            locale = Locale.getDefault();
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String[] code = languageCode.split("[-]");
            if (code.length == 1)
                locale = new Locale(code[0]);
            else if (code.length == 2)
                locale = new Locale(code[0], code[1]);
            else if (code.length == 3)
                locale = new Locale(code[0], code[2]);
        } else
            locale = java.util.Locale.forLanguageTag(languageCode);
        return locale;
    }

    /**
     * Checks the language code only, so both zh_CN and zh_TW give true.
     */
    public static boolean isCN(Context context) {
        Locale locale = getAppLocale(context);
        MLog.d("isCN", locale.toString());
        return locale.getLanguage().contains("zh");
    }

    /**
     * Formats seconds as HH:mm:ss, capped at 99:59:59.
     */
    public static String secToTime(int time) {
        // Example: 59 gives minute 0 and "00:00:59". For 3725, minute is 62, so hour is 1, minute
        // is 2 and second is 3725 - 3600 - 120 = 5, giving "01:02:05". The cap applies from 360000
        // seconds, where hour reaches 100.
        String timeStr = null;
        int hour = 0, minute = 0, second = 0;
        if (time <= 0) return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Callers should keep the returned context. From N it is a new context, and below N it is the
     * same context with its resources updated.
     */
    public static Context selectLanguage(Context context, String languageCode) {
        Locale locale = getLocale(context, languageCode);
        MLog.d("selectLanguage", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return createConfigurationResources(context, locale);
        else {
            applyLanguage(context, locale);
            return context;
        }
    }

    /**
     * The layout is inflated without a parent, and its toast_text view gets the text. textViewSize
     * goes to TextView.setTextSize(float), which reads it in sp. The duration is always short.
     */
    public static void showToast(Context context, String title, int gravity, int xOffset, int yOffset, int textViewSize) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.toast_layout, null);
        TextView textView = root.findViewById(R.id.toast_text);
        textView.setTextSize(textViewSize);
        textView.setText(title);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(root);
        toast.show();
    }

    /**
     * Saves the language tag (clears it when empty) and applies it.
     */
    public static void switchLanguage(Context context, String languageCode) {
        // Returns early when the requested tag matches the stored one, so nothing is saved or
        // applied. An empty code removes the key, so later reads fall back to the default locale.
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        String lang = appAdapter.getStr(key);
        if (TextUtils.isEmpty(languageCode)) {
            if (lang == languageCode) return;
            appAdapter.remove(key);
        } else {
            if (!TextUtils.isEmpty(lang) && lang.equals(languageCode)) return;
            appAdapter.saveStr(key, languageCode);
        }
        selectLanguage(context, languageCode);
    }

    /**
     * Pads only 0 through 9 with a zero: 7 gives "07", 123 gives "123", and -5 gives "-5".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) retStr = String.format("0%d", Integer.valueOf(i));
        else retStr = String.format("%d", Integer.valueOf(i));
        return retStr;
    }

    /**
     * Re-applies the stored tag. Callers must use the returned context for the same reason as in
     * selectLanguage.
     */
    public static Context updateLanguage(Context context) {
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        String languageCode = appAdapter.getStr(key);
        return EXUtils.selectLanguage(context, languageCode);
    }
}
