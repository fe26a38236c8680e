/*
 * Converts a list of strings into a single semicolon-joined column value and back, so greenDAO can
 * store an ArrayList<String> property in one text column.
 */
package com.models.vod.datas.db.converters;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;

public class List2StrConverter implements PropertyConverter<ArrayList<String>, String> {

    private static final String STR_SEPARATOR0 = ";";

    /**
     * 接收一个list<string>并把它转换成一个string
     */
    public String convertToDatabaseValue(ArrayList<String> list) {
        StringBuilder strBuilder = new StringBuilder();
        // A null list counts as empty and is stored as an empty string. For [a, b, c] the loop
        // writes "a;b;", and the last element is appended without a separator, giving "a;b;c".
        int totalCount = list != null ? list.size() : 0;
        int minus = totalCount - 1;
        for(int i = 0; i < minus; i++) {
            String str = list.get(i);
            strBuilder.append(str);
            strBuilder.append(STR_SEPARATOR0);
        }
        if(totalCount > 0) {
            strBuilder.append(list.get(minus));
        }
        return strBuilder.toString();
    }


    /**
     * 接收一个string并把它转换成一个 list<string>
     */
    public ArrayList<String> convertToEntityProperty(String str) {
        ArrayList<String> list = new ArrayList<>();
        // Null or empty input gives an empty list. String.split drops trailing empty parts, so
        // "a;;" reads back as [a].
        String[] strs = TextUtils.isEmpty(str) ? null : str.split(STR_SEPARATOR0);
        int len = strs == null ? 0 : strs.length;
        for(int i = 0; i < len; ++i) {
            list.add(strs[i]);
        }
        return list;
    }
}
