package com.garnonix.db.utils;

/**
 * Tells which texts are worth translating.
 */
public class TransUtils {
    /** True when the text holds a CJK ideograph. */
    public static boolean isContainChinese(String text) {
        // Works on code points, so ideographs outside the BMP also count. Null gives false.
        return text != null && text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    /** True when the text holds a lowercase letter. */
    public static boolean isContainLowerCase(String text) {
        return text != null && text.codePoints().anyMatch(Character::isLowerCase);
    }
}
