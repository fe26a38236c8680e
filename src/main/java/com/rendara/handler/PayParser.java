/*
 * Reads a payment response with Gson's tree parser, keeping the "msg" text and the
 * data.client.recharge_days value as strings for the getters. A missing or mistyped part stops
 * parsing early; errors are caught and logged, never thrown.
 */
package com.rendara.handler;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;

public class PayParser
{
    public static final String TAG = "PayParser";
    public String rechargeDays;

    public String msgStr;

    public String getMsg()
    {
        return msgStr;
    }

    public String getRechargeDays()
    {
        return rechargeDays;
    }

    /**
     * Does not clear fields first, so values from an earlier call survive when this one returns
     * early; call release() to clear them.
     */
    public void parse(String payResponse)
    {
        if (TextUtils.isEmpty(payResponse))
        {
            return;
        }

        try
        {
            JsonElement rootElem = JsonParser.parseString(payResponse);
            JsonObject rootJsonObj = rootElem != null
                    ? rootElem.getAsJsonObject() : null;

            if (rootJsonObj == null)
            {
                return;
            }

            JsonElement codeElem = rootJsonObj.get("code");
            int code = codeElem != null ? codeElem.getAsInt() : 0;

            JsonElement msgElem = rootJsonObj.get("msg");
            // A missing "msg" gives an empty string.
            msgStr = msgElem != null ? msgElem.getAsString() : "";

            JsonElement dataElem = rootJsonObj.get("data");
            JsonObject dataObj = dataElem != null
                    ? dataElem .getAsJsonObject() : null;

            // Returning here leaves rechargeDays unchanged.
            if (null == dataObj)
            {
                return;
            }

            JsonElement clientElem = dataObj.get("client");
            JsonObject groupObj = clientElem != null
                    ? clientElem.getAsJsonObject() : null;

            if (null == groupObj)
            {
                return;
            }

            JsonElement rechargeDaysElem = groupObj.get("recharge_days");
            // A missing recharge_days gives "0"; a numeric value is returned as its string form.
            rechargeDays = rechargeDaysElem != null ?
                    rechargeDaysElem.getAsString() : "0";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "parse err:"+e.getMessage());
        }
    }

    /**
     * Sets both fields to null so the getters return null until the next successful parse.
     */
    public void release()
    {
        msgStr = null;
        rechargeDays = null;
    }
}
