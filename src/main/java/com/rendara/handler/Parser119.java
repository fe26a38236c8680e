/*
 * Parses a JSON server response with Gson's streaming JsonReader, then applies the result to
 * shared singletons. parse() first calls reset() to allocate fresh lists and clear flags. It reads
 * the top-level "code", "msg" and "data" keys, collecting host URLs from data.server.host into
 * hosts. It then maps code onto UsrInfo flags and its boolean result, registers each host with
 * HostUtil as a data host and, when allowed, as a version-suffixed API host, and prefixes relative
 * entries in imgUrls with the current data host. Each nested parser consumes exactly one JSON
 * value and logs rather than throws on failure.
 */
package com.rendara.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep their results in public fields until the next parse() or reset() overwrites them.
 * release() nulls imgUrls and updateApps, so getters return null until parse() or reset() runs
 * again.
 */
public class Parser119
{
    public static final String TAG = "Parser119";
    public Context mCtx;
    /**
     * Set to -1 by reset(), so a response without a "code" key falls into the default branch of
     * parse() and makes it return false.
     */
    public int code;
    /**
     * Stays 0 unless a notice item carries a numeric "time".
     */
    public long noticeTime;
    /**
     * Changed only by reset() and setNeedUpdateNotice(), never by parsing.
     */
    public boolean needUpdateNotice;
    /**
     * Changed only by reset() and setNeedUpdateImgUrl(), never by parsing.
     */
    public boolean needUpdateImgUrl;
    public boolean needReLogin;
    public boolean loginSerErr;

    /**
     * Raw "url" values from data.server.host, in document order; parse() reads this list without a
     * null check, so it relies on reset() having run.
     */
    public List<String> hosts;
    public String noticeStr;
    public String contactStr;
    /**
     * Filled by parseImgForTag(); parse() rewrites relative entries in place to absolute ones.
     */
    public List<String> imgUrls;
    /**
     * Receives an UpdateApp for each item that parseUpgradeItem() finds to be newer than the known
     * version.
     */
    public List<UpdateApp> updateApps;
    public String msgStr;
    public AppAdapter appAdapter;

    public Parser119(Context ctx)
    {
        mCtx = ctx;
    }

    /**
     * Clears and nulls the two lists handed out by getters, so a caller holding an older list
     * reference sees it emptied.
     */
    private void clearDatas()
    {
        if (updateApps != null)
        {
            updateApps.clear();
            updateApps = null;
        }
        if (imgUrls != null)
        {
            imgUrls.clear();
            imgUrls = null;
        }
    }

    private void parseApp(JsonReader jsonReader)
    {
    }

    private void parseUpgrade(JsonReader jsonReader)
    {
    }

    /**
     * Reads one upgrade object with "packagename", "version" and "url" (all trimmed) and adds an
     * UpdateApp when the version is higher than the known one. appNames, appVers and appTips are
     * parallel lists indexed by the same position. For example, with appNames ["a","b"] and
     * appVers [3,5], the item {packagename:"b", version:"6"} gives index 1, and 5 < 6, so an
     * UpdateApp with version 6 is added.
     */
    private void parseUpgradeItem(JsonReader jsonReader, List<String> appNames,
                                  List<Integer> appVers, List<String> appTips)
    {
        String appName = null;
        String ver = null;
        String url = null;
        // Starts at 0 rather than -1, but a missing "packagename" leaves appName empty, so the
        // guard below still rejects the item.
        int appIndex = 0;

        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals("packagename"))
                    {
                        appName = jsonReader.nextString();
                        appName = appName.trim();
                        // Yields -1 when the package is not in appNames, which the guard below
                        // rejects.
                        appIndex = appNames.indexOf(appName);
                    }
                    else if (name.equals("version"))
                    {
                        ver = jsonReader.nextString();
                        ver = ver.trim();
                    }
                    else if (name.equals("url"))
                    {
                        url = jsonReader.nextString();
                        url = url.trim();
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Consumes the closing brace in finally so the enclosing parser stays aligned after a
            // normal loop; a failure here is only printed.
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Drops items naming an unknown package or lacking any of the three fields.
        if (appIndex < 0 || TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(ver) || TextUtils.isEmpty(url))
        {
            return;
        }

        try
        {
            // A non-numeric version throws NumberFormatException; the empty catch below then
            // silently drops the item.
            int newVer = Integer.parseInt(ver);
            int oldVer = appVers.get(appIndex);
            if (oldVer < newVer)
            {
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(appName);
                updateApp.setVersion(newVer);
                // Tips are optional: when appTips is empty no tip is set, otherwise it must be at
                // least as long as appNames.
                if (appTips.size() > 0)
                {
                    updateApp.setTips(appTips.get(appIndex));
                }
                updateApp.setUrl(url);
                updateApps.add(updateApp);
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Dispatches the "data" object: "server" goes to parseServer(), "app" to parseApp(), and every
     * other key is skipped so the reader stays on the next name.
     */
    private void parseData(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals("app"))
                    {
                        parseApp(jsonReader);
                    }
                    else if (name.equals("server"))
                    {
                        parseServer(jsonReader);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Only the "host" key of the server object is read; its value must be an array.
     */
    private void parseServer(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    if (jsonReader.nextName().equals("host"))
                    {
                        parseHost(jsonReader);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Walks the host array, passing each object element to parseHostItem() and skipping strings,
     * numbers or nested arrays.
     */
    private void parseHost(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginArray();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken))
                {
                    parseHostItem(jsonReader);
                }
                else
                {
                    jsonReader.skipValue();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                jsonReader.endArray();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Adds the "url" of one host object to hosts; an object with several "url" keys adds each of
     * them.
     */
    private void parseHostItem(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    if (jsonReader.nextName().equals("url"))
                    {
                        hosts.add(jsonReader.nextString());
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Reads an object keyed by content tag and parses only the entry whose key equals
     * Dev.Ins().getContentTag(), so images for other tags are ignored.
     */
    private void parseImg(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals(Dev.Ins().getContentTag()))
                    {
                        parseImgForTag(jsonReader);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Appends only string elements of the tag's array to imgUrls; non-string elements are skipped.
     */
    private void parseImgForTag(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginArray();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.STRING.equals(jsonToken))
                {
                    imgUrls.add(jsonReader.nextString());
                }
                else
                {
                    jsonReader.skipValue();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            try
            {
                jsonReader.endArray();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Same tag filter as parseImg(): only the array under the current device content tag is read.
     */
    private void parseNotice(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals(Dev.Ins().getContentTag()))
                    {
                        parseNoticeForTag(jsonReader);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Every array element is passed to parseNoticeForTagItem(), which expects an object; a
     * non-object element throws, and the error is caught and logged here.
     */
    private void parseNoticeForTag(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginArray();
            while (jsonReader.hasNext())
            {
                parseNoticeForTagItem(jsonReader);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            try
            {
                jsonReader.endArray();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Each item overwrites noticeTime and noticeStr, so with several items the last one parsed
     * wins.
     */
    private void parseNoticeForTagItem(JsonReader jsonReader)
    {
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals("time"))
                    {
                        try
                        {
                            // nextString() also accepts a JSON number, so both "123" and 123 work;
                            // an unparsable value leaves the previous noticeTime.
                            noticeTime = Long.valueOf(jsonReader.nextString());
                        }
                        catch (Exception e) {}
                    }
                    else if (name.equals("txt"))
                    {
                        noticeStr = jsonReader.nextString();
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }
        }
    }

    public int getCode()
    {
        return code;
    }

    public List<String> getImgUrls()
    {
        return imgUrls;
    }

    public String getMsgStr()
    {
        return msgStr;
    }

    public String getNoticeStr()
    {
        return noticeStr;
    }

    public long getNoticeTime()
    {
        return noticeTime;
    }

    public List<UpdateApp> getUpdateApps()
    {
        return updateApps;
    }

    public boolean isLoginSerErr()
    {
        return loginSerErr;
    }

    public boolean isNeedReLogin()
    {
        return needReLogin;
    }

    public boolean needUpdateImgUrl()
    {
        return needUpdateImgUrl;
    }

    public boolean needUpdateNotice()
    {
        return needUpdateNotice;
    }

    /**
     * Returns true only for codes 0, 10012, 10017 and 10020; all other codes, including a missing
     * one, return false. Host registration and image URL rewriting run whatever the code, even
     * after a parse error, using whatever was read before the failure.
     */
    public boolean parse(String json)
    {
        // Must run before the empty check so that lists are non-null and stale results from an
        // earlier call are gone even when false is returned.
        reset();

        if (TextUtils.isEmpty(json))
        {
            return false;
        }

        StringReader strReader = new StringReader(json);
        JsonReader jsonReader = new JsonReader(strReader);
        try
        {
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.NAME.equals(jsonToken))
                {
                    String name = jsonReader.nextName();
                    if (name.equals("code"))
                    {
                        // nextInt() throws for a non-integer code; the catch below then leaves
                        // code at -1 and the remaining keys unread.
                        code = jsonReader.nextInt();
                    }
                    else if (name.equals("msg"))
                    {
                        msgStr = jsonReader.nextString();
                    }
                    else if (name.equals("data"))
                    {
                        parseData(jsonReader);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
        finally
        {
            // The reader and the string reader are closed in separate try blocks so that one
            // failure does not skip the others.
            try
            {
                jsonReader.endObject();
            }
            catch (Exception e)
            {
            }

            try
            {
                jsonReader.close();
            }
            catch (Exception e)
            {
            }

            try
            {
                strReader.close();
            }
            catch (Exception e)
            {
            }
        }

        // Every branch sets both UsrInfo flags, so the previous values never carry over from an
        // earlier response.
        boolean res = true;
        UsrInfo info = UsrInfo.Ins();
        switch (code)
        {
            case 0:
            case 10012:
            case 10020:
                info.setNeedPay(false);
                info.setNeedPS(false);
                break;
            // Clears stored data through CYUtil and asks the caller to log in again via
            // needReLogin.
            case 10015:
                info.setNeedPay(false);
                info.setNeedPS(true);
                res = false;
                CYUtil.clear(mCtx);
                needReLogin = true;
                break;
            // Marks a required payment and reports it through loginSerErr.
            case 10016:
                info.setNeedPay(true);
                info.setNeedPS(false);
                res = false;
                loginSerErr = true;
                break;
            case 10017:
                info.setNeedPay(false);
                info.setNeedPS(false);
                res = true;
                break;
            // Also taken for code -1 when the response had no code or failed before it was read.
            default:
                info.setNeedPay(false);
                info.setNeedPS(false);
                res = false;
                break;
        }

        // Each received host gets the path tail of the current api host appended
        HostUtil hostUtil = HostUtil.Ins();
        int cnt = hosts.size();
        String curApiHost = hostUtil.getCurApiHost();
        String subApiHost = null;
        if (!TextUtils.isEmpty(curApiHost))
        {
            // Takes the tail from the last slash on: for a current API host of "s1/api/v3" the
            // index is 6 and subApiHost is "/v3", so a received host "s2" becomes the API host
            // "s2/v3".
            int index = curApiHost.lastIndexOf("/");
            subApiHost = curApiHost.substring(index);
        }
        // When curApiHost is made of digits only, no API hosts are built from the received hosts.
        boolean hostHasVerNo = TextUtils.isDigitsOnly(curApiHost);
        hostHasVerNo = !hostHasVerNo;
        List<String> resApiList = new ArrayList<>();
        for (int i = 0; i < cnt; ++i)
        {
            String strHost = hosts.get(i);
            if (hostHasVerNo)
            {
                String newHost = String.format("%s%s", strHost, subApiHost);
                hostUtil.addApiHost(newHost);
                resApiList.add(newHost);
            }
            // Every received host is registered as a data host, whether or not an API host was
            // built from it.
            hostUtil.addDataHost(strHost);
        }

        int hostCnt = resApiList.size();

        String strHost = hostUtil.getCurDataHost();
        boolean hasDataHost = !TextUtils.isEmpty(strHost);

        // Relative image urls are prefixed with the current data host
        StringBuilder strBuilder = new StringBuilder();
        int cntImg = imgUrls.size();
        for (int j = 0; j < cntImg; ++j)
        {
            String str = imgUrls.get(j);
            // Entries already starting with "http" are kept as they are.
            if (str.startsWith("http"))
            {
                strBuilder.append(str);
                strBuilder.append("\n");
                continue;
            }
            // Without a current data host, relative entries stay relative in imgUrls.
            if (hasDataHost)
            {
                String formatStr = String.format("%s%s", strHost, imgUrls.get(j));
                imgUrls.set(j, formatStr);
                strBuilder.append(formatStr);
                strBuilder.append("\n");
            }
        }

        return res;
    }

    /**
     * Nulls imgUrls and updateApps; call reset() or parse() before reading them again.
     */
    public void release()
    {
        clearDatas();
    }

    /**
     * Besides clearing results, refreshes appAdapter from AppAdapter.getInstance() on every call.
     */
    public void reset()
    {
        clearDatas();
        imgUrls = new ArrayList<>();
        updateApps = new ArrayList<>();
        hosts = new ArrayList<>();
        needUpdateNotice = false;
        needUpdateImgUrl = false;
        needReLogin = false;
        loginSerErr = false;
        noticeTime = 0;
        code = -1;
        noticeStr = null;
        contactStr = null;
        msgStr = null;
        appAdapter = AppAdapter.getInstance();
    }

    public void setNeedUpdateImgUrl(boolean needUpdateImgUrl)
    {
        this.needUpdateImgUrl = needUpdateImgUrl;
    }

    public void setNeedUpdateNotice(boolean needUpdateNotice)
    {
        this.needUpdateNotice = needUpdateNotice;
    }
}
