/*
 * Keeps ordered lists of api, data, vod and built-in api host URLs, and hands out one current host
 * of each kind, moving round-robin to the next entry when a switch method is called. init fills
 * the built-in list from a ';'-separated string and reloads the other lists from the AppAdapter
 * cache. handleServerHosts rebuilds the lists from a server JSON reply and writes them back
 * through updateCache. While a rebuild runs, lock flags make api and data switching return the
 * current host instead of reading lists being refilled, and syncing freezes the data host while
 * syncApiAndDataHost matches a play URL.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 获取api、data接口；
 * 如果多次切换，主要是api接口，data接口一般只有一次
 */
public class HostUtil {
    public static final String TAG = "HostUtil";
    // 内置的（内置api接口有更新几率，而内置的data接口应该是不变的）api、data接口和当前的api、data接口
    public List<String> apiHosts;
    /**
     * Base URLs from the server's non-vod hosts; syncApiAndDataHost also matches them as prefixes
     * of a play URL.
     */
    public List<String> dataHosts;
    /**
     * Filled only by init; handleServerHosts appends its entries after the server-derived api
     * hosts.
     */
    public List<String> innerApiHosts;     //内置的api接口应该是不变的
    /**
     * Hosts typed "vod" by the server, or a copy of dataHosts when a reply contains none.
     */
    public List<String> vodHosts;

    /**
     * When true, handleServerHosts builds no api URLs from server hosts and adds them only as data
     * hosts.
     */
    public AtomicBoolean apiHostsNoDataApi;    // api接口没有api参数
    public AtomicBoolean apiHostsChangIng, dataHostsChangIng, syncing, vodHostsChangIng;

    /**
     * An empty string means no host is chosen yet, so the getCur* methods fall through to a
     * switch; vodUrl keeps the server's "vod" value apart from the vod host list.
     */
    public AtomicReference<String> curApiHost, curDataHost, curInnerApiHost, vodUrl, curVodHost;
    /**
     * Indices start at -1 so that the first incrementAndGet in a switch method lands on 0.
     */
    public AtomicInteger curApiHostIndex, curDataHostIndex, curInnerApiHostIndex, curVodHostIndex;
    public AtomicInteger apiHostNum, dataHostNum, innerHostNum, vodHostNum;

    /**
     * Set once by init, so later init calls return at once; release() sets it to null.
     */
    public AtomicBoolean inited;   // 标记是否已经加载配置
    public static HostUtil ins = null;

    /**
     * Lazily builds the shared instance under the class lock; after release() sets ins to null,
     * the next call builds a fresh one.
     */
    public static HostUtil Ins(){
        if(ins == null){
            synchronized (HostUtil.class){
                if (ins==null){
                    ins = new HostUtil();
                }
            }
        }
        return ins;
    }

    public HostUtil(){
        apiHostsNoDataApi = new AtomicBoolean(false);
        apiHostsChangIng = new AtomicBoolean(false);
        dataHostsChangIng = new AtomicBoolean(false);
        vodHostsChangIng = new AtomicBoolean(false);
        syncing = new AtomicBoolean(false);
        curApiHost = new AtomicReference<String>("");
        curDataHost  = new AtomicReference<String>("");
        curInnerApiHost = new AtomicReference<String>("");
        curVodHost = new AtomicReference<String>("");
        vodUrl = new AtomicReference<String>("");

        curApiHostIndex = new AtomicInteger(-1);
        curDataHostIndex = new AtomicInteger(-1);
        curInnerApiHostIndex = new AtomicInteger(-1);
        curVodHostIndex = new AtomicInteger(-1);
        apiHostNum = new AtomicInteger(0);
        dataHostNum = new AtomicInteger(0);
        innerHostNum = new AtomicInteger(0);
        vodHostNum = new AtomicInteger(0);

        inited = new AtomicBoolean(false);

        // The lists are still null at this point and the clear methods check for null, so here
        // reset only sets indices, current hosts and flags.
        reset();

        apiHosts = new ArrayList<>();
        dataHosts = new ArrayList<>();
        innerApiHosts = new ArrayList<>();
        vodHosts = new ArrayList<>();
    }

    // 锁定后数据接口和api接口不需要切换，切换了也没用
    public void lockApiHosts(){
        // The null check turns calls made after release() into no-ops instead of throwing.
        if(apiHostsChangIng != null){
            apiHostsChangIng.set(true);
        }
    }

    public void unlockApiHosts(){
        if(apiHostsChangIng != null){
            apiHostsChangIng.set(false);
        }
    }

    public void lockDataHosts(){
        if(dataHostsChangIng != null){
            dataHostsChangIng.set(true);
        }
    }

    public void unlockDataHosts(){
        if(dataHostsChangIng != null){
            dataHostsChangIng.set(false);
        }
    }

    public void lockVodHosts(){
        if(vodHostsChangIng != null){
            vodHostsChangIng.set(true);
        }
    }

    public void unlockVodHosts(){
        if(vodHostsChangIng != null){
            vodHostsChangIng.set(false);
        }
    }
    //是否是api接口没有api
    public void setApiHostsNoDataApi(boolean noApi){
        if(apiHostsNoDataApi != null){
            apiHostsNoDataApi.set(noApi);
        }
    }

    /**
     * Reads false once release() has nulled the flag.
     */
    public boolean getApiHostsNoDataApi(){
        return apiHostsNoDataApi != null && apiHostsNoDataApi.get();
    }

    //设置请求数据时 设置当前api接口
    public void setHostForCurApi(String url){
        // Only a URL already in apiHosts is accepted; an unknown one leaves the index and the
        // current host unchanged.
        if(TextUtils.isEmpty(url))  return;

        int index = apiHosts.indexOf(url);
        if(index >= 0){
            curApiHostIndex.set(index); //设置当前API索引
            curApiHost.set(url);  //设置当前api
        }
    }

    public void setVodUrl(String baseVod){
        // An empty value is ignored, so a reply without "vod" keeps the earlier vodUrl.
        if(!TextUtils.isEmpty(baseVod) && vodUrl != null){
            vodUrl.set(baseVod);
        }
    }

    public String getVodUrl(){
        return vodUrl == null ? "" : vodUrl.get();
    }

    private synchronized void addInnerApiHost(String url){
        // Accepts only non-empty URLs containing "api" and skips duplicates, keeping innerHostNum
        // equal to the list size.
        if(!TextUtils.isEmpty(url) && url.contains("api") && innerApiHosts != null){
            if(innerApiHosts.indexOf(url) < 0){
                if(innerHostNum != null){
                    innerApiHosts.add(url);
                    innerHostNum.incrementAndGet();
                }
            }
        }
    }

    private void clearInnerApiHosts(){
        if(innerApiHosts != null && !syncing.get()){
            if(innerHostNum != null){
                innerApiHosts.clear();
                innerHostNum.set(0);
            }
        }
    }

    /**
     * Returns true only when the URL was appended, which handleServerHosts counts; URLs without
     * "api" and duplicates are rejected.
     */
    public synchronized boolean addApiHost(String url){
        if(!TextUtils.isEmpty(url) && url.contains("api") && apiHosts != null){
            if(apiHosts.indexOf(url) < 0){
                if(apiHostNum != null){
                    apiHosts.add(url);
                    apiHostNum.incrementAndGet();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The index and the current host are left as they are; callers such as handleServerHosts reset
     * them afterwards.
     */
    public synchronized void clearApiHosts(){
        if(apiHosts != null){
            if(apiHostNum != null){
                apiHosts.clear();
                apiHostNum.set(0);
            }
        }
    }

    public int getApiHostNum(){
        return apiHostNum == null ? 0 : apiHostNum.get();
    }

    /**
     * Unlike api hosts, data hosts need no "api" substring; only empty values and duplicates are
     * refused.
     */
    public synchronized boolean addDataHost(String url){
        if(dataHosts != null && !TextUtils.isEmpty(url)){
            if(dataHosts.indexOf(url) < 0){
                if(dataHostNum != null){
                    dataHosts.add(url);
                    dataHostNum.incrementAndGet();
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean addVodHost(String url){
        if(vodHosts != null && !TextUtils.isEmpty(url)){
            if(vodHosts.indexOf(url) < 0){
                if(vodHostNum != null){
                    vodHosts.add(url);
                    vodHostNum.incrementAndGet();
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void clearDataHosts(){
        // Skipped while syncing, so the list syncApiAndDataHost walks by index keeps its entries.
        if(dataHosts != null && !syncing.get()){
            if(dataHostNum != null){
                dataHosts.clear();
                dataHostNum.set(0);
            }
        }
    }

    public synchronized void clearVodHosts(){
        if(vodHosts != null){
            if(vodHostNum != null){
                vodHosts.clear();
                vodHostNum.set(0);
            }
        }
    }

    public int getDataHostNum(){
        return dataHostNum == null ? 0 : dataHostNum.get();
    }

    /**
     * A host already chosen is returned as is; otherwise the api list is rotated, with built-in
     * hosts as the fallback.
     */
    public String getCurApiHost(){
        String url = curApiHost.get();

        if(!TextUtils.isEmpty(url)){
            return url;
        }

        //当前api索引一直往下更新
        //当前是api集合最后一个元素
        if(curApiHostIndex.get() == apiHostNum.get() - 1){
            curApiHostIndex.set(-1);
            //拿下一个内部api
            return switchNextInnerApiHost();
        }

        //先拿集合下一个额api
        url = switchNextApiHost();

        // switchNextApiHost already falls back to built-in hosts, so an empty result means that
        // list is empty too; resetting to -1 makes the next rotation start at the first api host.
        if(TextUtils.isEmpty(url)){
            //为空说明集合无元素，重置为-1,再拿下一个内部api
            curApiHostIndex.set(-1);
            return switchNextInnerApiHost();
        }

        return url;
    }

    public String getCurDataHost(){
        String url = curDataHost == null ? "" : curDataHost.get();
        if(TextUtils.isEmpty(url)){
            // Picks the next data host lazily on the first call, and after handleServerHosts has
            // cleared the current one.
            return switchNextDataHost();
        }
        return url;
    }

    public String getCurVodHost(){
        String url = curVodHost.get();
        // Picks the next vod host lazily when none is current.
        if(TextUtils.isEmpty(url)){
            return switchNextVodHost();
        }
        return url;
    }

    public String getCurInnerApiHost(){
        String url = curInnerApiHost == null ? "" : curInnerApiHost.get();
        if(TextUtils.isEmpty(url)){
            // Picks the next built-in host lazily when none is current.
            return switchNextInnerApiHost();
        }
        return url;
    }

    private String switchNextInnerApiHost(){
        int num = innerHostNum.get();

        if(num <= 0){
            return "";
        }

        // Wraps round-robin: with 2 hosts the index goes -1→0, 0→1, then 1→2, which is reset to 0.
        if(curInnerApiHostIndex.incrementAndGet() >= num){
            curInnerApiHostIndex.set(0);
        }

        String url = innerApiHosts.get(curInnerApiHostIndex.get());

        curInnerApiHost.set(url);

        return url;
    }

    private String switchNextVodHost(){
        int num = vodHostNum.get();

        if(num <= 0){
            return "";
        }

        // Same wrap rule as the built-in list: with 3 hosts, index 2 advances to 3 and is reset to
        // 0.
        if(curVodHostIndex.incrementAndGet() >= num){
            curVodHostIndex.set(0);
        }

        String url = vodHosts.get(curVodHostIndex.get());

        curVodHost.set(url);

        return url;
    }

    public String switchNextApiHost(){
        int num = apiHostNum.get();

        //读取中或者没读取到api
        if(apiHostsChangIng.get()){
            String url = curApiHost.get();
            if(!TextUtils.isEmpty(url)){
                return url;
            }
        }else{
            //api集合还有
            if(num > 0){
                // Example: with 4 api hosts and the index at 3, the increment gives 4, which is
                // reset to 0.
                if(curApiHostIndex.incrementAndGet() >= num){
                    //设置当前api为第一个元素
                    curApiHostIndex.set(0);
                }
                String url = apiHosts.get(curApiHostIndex.get());
                //设置当前的api
                curApiHost.set(url);
                return url;    //返回url
            }
        }

        return switchNextInnerApiHost();    //返回内置api
    }

    public String switchNextDataHost(){
        int num = dataHostNum.get();

        // During a rebuild or a sync the current data host is returned without rotating, and it
        // may be "".
        if(dataHostsChangIng.get() || syncing.get()){
            return curDataHost.get();
        }

        if(num <= 0){
            return "";
        }

        if(curDataHostIndex.incrementAndGet() >= num){
            curDataHostIndex.set(0);
        }
        String url = dataHosts.get(curDataHostIndex.get());
        curDataHost.set(url);

        return url;
    }

    /**
     * Selects a data host by position under the same lock rule; a position outside 0..num-1
     * changes nothing and returns the current host.
     */
    public String switchPositionDataHost(int position){
        int num = dataHostNum.get();

        if(dataHostsChangIng.get() || syncing.get()){
            return curDataHost.get();
        }

        if(num <= 0){
            return "";
        }
        if(position < 0 || position >= num){
            return curDataHost.get();
        }

        curDataHostIndex.set(position);
        String url = dataHosts.get(curDataHostIndex.get());
        curDataHost.set(url);

        return url;
    }

    /**
     * Expects a body of the form {"server":{"api","vod","hosts":[{"type","url"}]}}; a missing
     * "server" object or an empty "hosts" array leaves every list as it was.
     */
    public synchronized void handleServerHosts(Context ctx, JsonObject json){
        if(json == null) {
            return;
        }
        JsonObject server = JsonHelper.getAsObject(json, "server");
        if(server == null){
            return;
        }
        String callApi = JsonHelper.getAsString(server, "api");
        String baseVod = JsonHelper.getAsString(server, "vod");

        // Set before the hosts check, so a reply with no hosts can still update vodUrl.
        setVodUrl(baseVod);

        JsonArray hosts = JsonHelper.getAsArray(server, "hosts");
        int num = hosts == null ? 0 : hosts.size();

        if(num == 0){
            return;
        }

        // The locks are raised before the clears, so api and data switching keep returning the
        // current host while the lists are empty and being refilled.
        lockApiHosts();
        lockDataHosts();
        lockVodHosts();
        clearApiHosts();
        clearDataHosts();
        clearVodHosts();

        // Without an "api" field, the last path segment of the current built-in host is used: a
        // host whose last segment is api gives "/api", while one ending in "/" fails idx < length
        // - 1 and leaves callApi empty.
        if(TextUtils.isEmpty(callApi)){
            //没api字段或者api字段为空，解析内置的api地址取api位置
            callApi = "";
            String url = getCurInnerApiHost();
            if(!TextUtils.isEmpty(url)){
                int idx = url.lastIndexOf("/");
                if(idx > 1 && idx < url.length() - 1){
                    callApi = url.substring(idx).trim();
                }
            }
        }
        //api前面补上/
        if(!TextUtils.isEmpty(callApi) && !callApi.startsWith("/")){
            callApi = "/" + callApi;
        }
        boolean no = apiHostsNoDataApi.get();
        StringBuilder build = new StringBuilder();
        int tempCount = 0;
        int vodCount = 0;

        for(int i = 0; i < num; i++) {
            JsonObject host = hosts.get(i).getAsJsonObject();
            String type = JsonHelper.getAsString(host, "type");
            String url = JsonHelper.getAsString(host, "url");
            // Only http/https URLs are taken; a "vod" type, in any case, goes to the vod list, and
            // any other entry becomes a data host and, unless api building is off or callApi is
            // empty, also an api host.
            if(TextUtils.isEmpty(url) == false && (url.startsWith("http://") || url.startsWith("https://"))){
                if(!TextUtils.isEmpty(type) && type.toLowerCase().equals("vod")){
                    if(addVodHost(url)){
                        vodCount ++;
                    }
                }else{
                    //api接口
                    if(!TextUtils.isEmpty(callApi) && !no){
                        build.append(url).append(callApi);
                        if (addApiHost(build.toString().trim())){
                            tempCount ++;
                        }
                        // Empties the builder so the next host's api URL is not appended to this
                        // one.
                        build.setLength(0);
                    }
                    //data接口
                    if(addDataHost(url)){
                        tempCount ++;
                    }
                }
            }
        }

        //有获取到新的数据
        if(tempCount > 0){
            //没有m3u8链接，取data的链接
            if(vodCount <= 0){
                // vodHosts was cleared above, so after the copy its size equals dataHostNum.
                vodHosts.addAll(dataHosts);
                vodHostNum.set(dataHostNum.get());
            }
            // Runs only when api or data hosts were added; a reply with only vod hosts updates
            // memory but not the cache.
            updateCache(ctx);
        }

        //内置api接口追加到api集合后面，索引重置为-1
        int count = innerApiHosts == null ? 0 : innerApiHosts.size();
        // Built-in hosts go after the server hosts so they come last in the rotation; addApiHost
        // skips any already present.
        for(int i = 0; i < count; i++){
            addApiHost(innerApiHosts.get(i));
        }
        // Indices go to -1 and current hosts to "" before unlocking, so the next getCur* call
        // starts from the first entry of the new lists.
        curApiHostIndex.set(-1);
        curDataHostIndex.set(-1);
        curVodHostIndex.set(-1);
        curApiHost.set("");
        curDataHost.set("");
        curVodHost.set("");
        unlockApiHosts();
        unlockDataHosts();
        unlockVodHosts();
    }

    /**
     * Writes each list as entries joined by ";" with a trailing separator, e.g. two hosts give
     * "a;b;"; an empty list skips its write and keeps the older cache value.
     */
    private synchronized void updateCache(Context ctx){
        AppAdapter app = AppAdapter.getInstance();
        //更新缓存
        StringBuilder api = new StringBuilder();
        // The built-in api hosts are not yet appended when this runs, so the cached api list holds
        // only server-derived URLs.
        int count = apiHostNum.get();
        for(int i = 0; i < count; i++){
            api.append(apiHosts.get(i)).append(";");
        }
        if(count > 0){
            app.saveStr(ctx.getString(R.string.cache_api_hosts), api.toString());
        }
        api.setLength(0);
        count = dataHostNum.get();
        for(int i = 0; i < count; i++){
            api.append(dataHosts.get(i)).append(";");
        }
        if(count > 0) {
            app.saveStr(ctx.getString(R.string.cache_data_hosts), api.toString());
        }
        api.setLength(0);
        count = vodHostNum.get();
        for(int i = 0; i < count; i++){
            api.append(vodHosts.get(i)).append(";");
        }
        if(count > 0) {
            app.saveStr(ctx.getString(R.string.cache_vod_hosts), api.toString());
        }
    }

    //把json字符串配置的内置hosts，缓存中保存的hosts拿来用
    public void init(Context ctx, String innerHosts){
        // Returns before inited is set, so a later call with a non-empty string still loads.
        if(TextUtils.isEmpty(innerHosts)){
            return;
        }

        if(inited.get() == true){
            return;
        }
        // Raised before loading, so a second call returns early even while this one is still
        // running.
        inited.set(true);

        clearInnerApiHosts();
        // String.split drops trailing empty parts, so "a;b;" yields two URLs; an empty middle part
        // is refused by the add methods.
        String[] arr = innerHosts.split(";");
        for(String url : arr){
            addInnerApiHost(url);   //第一步：先拿内置的api接口
        }

        // Cached api hosts are added before built-in ones, so they take the earlier positions in
        // the rotation.
        lockApiHosts();
        lockDataHosts();
        lockVodHosts();
        clearDataHosts();
        clearApiHosts();
        clearVodHosts();
        AppAdapter app = AppAdapter.getInstance();
        String cache = app.getStr(ctx.getString(R.string.cache_api_hosts));
        List<String> urls = TextUtils.isEmpty(cache) ? null : Arrays.asList(cache.split(";"));
        int num = urls == null ? 0 : urls.size();

        for(int i = 0; i < num; i++){
            addApiHost(urls.get(i));      //第二步：添加缓存api接口
        }

        for(String url : arr){
            addApiHost(url);   //第三步：添加内置的api接口
        }

        //第四步：设置当前可用的api(优选的之前可用的api)
        String specApi = app.getStr(ctx.getString(R.string.cache_spec_api_hosts));
        // Restores the previously used api host only if it is in the list just rebuilt.
        setHostForCurApi(specApi);

        cache = app.getStr(ctx.getString(R.string.cache_data_hosts));
        urls = TextUtils.isEmpty(cache) ? null : Arrays.asList(cache.split(";"));
        num = urls == null ? 0 : urls.size();
        for(int i = 0; i < num; i++){
            addDataHost(urls.get(i));
        }

        // Vod hosts come only from the cache here; built-in hosts are never copied into this list.
        cache = app.getStr(ctx.getString(R.string.cache_vod_hosts));
        urls = TextUtils.isEmpty(cache) ? null : Arrays.asList(cache.split(";"));
        num = urls == null ? 0 : urls.size();
        for(int i = 0; i < num; i++){
            addVodHost(urls.get(i));
        }

        unlockApiHosts();
        unlockDataHosts();
        unlockVodHosts();
    }

    /**
     * 重置全部
     */
    public void reset(){
        curApiHostIndex.set(-1);
        curDataHostIndex.set(-1);
        curInnerApiHostIndex.set(-1);
        curVodHostIndex.set(-1);

        clearApiHosts();
        clearDataHosts();
        clearVodHosts();

        curApiHost.set("");
        curDataHost.set("");
        vodUrl.set("");
        curVodHost.set("");

        apiHostsChangIng.set(false);
        dataHostsChangIng.set(false);
        syncing.set(false);
        vodHostsChangIng.set(false);
    }

    public void release(){
        // reset lowers syncing first, so clearInnerApiHosts below is not skipped.
        reset();
        clearInnerApiHosts();

        vodHosts = null;
        innerApiHosts = null;
        dataHosts = null;
        apiHosts = null;
        //索引
        curVodHostIndex = null;
        curInnerApiHostIndex = null;
        curApiHostIndex = null;
        curDataHostIndex = null;

        vodHostNum = null;
        dataHostNum = null;
        apiHostNum = null;
        innerHostNum = null;

        vodHostsChangIng = null;
        apiHostsNoDataApi = null;
        syncing = null;
        inited = null;
        apiHostsChangIng = null;
        dataHostsChangIng = null;

        curVodHost = null;
        curInnerApiHost = null;
        vodUrl = null;
        curDataHost = null;
        curApiHost = null;
        ins = null;
    }

    /**
     * Points the current data host at a list entry that is a prefix of playUrl; if several match,
     * the later one in the list is kept. syncing is lowered at the end, even for an empty playUrl.
     */
    public void syncApiAndDataHost(String playUrl){
        if(!TextUtils.isEmpty(playUrl)){
            int num = getDataHostNum();
            if(syncing != null){
                syncing.set(num > 0);
            }
            // The loop also stops as soon as syncing is lowered elsewhere, e.g. by reset().
            for(int i = 0; i < num && syncing.get(); i++){
                String url = dataHosts.get(i);
                if(!TextUtils.isEmpty(url) && playUrl.startsWith(url)){
                    curDataHostIndex.set(i);
                    curDataHost.set(url);
                }
            }
        }
        if(syncing != null){
            syncing.set(false);
        }
    }
}
