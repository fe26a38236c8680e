/*
 * Parses a channel-list JSON string into channels grouped by category. It also adds synthetic
 * kinds for all channels, favourites and decoder choice, and restores the last selected kind and
 * channel from stored values. parse is the entry point: it resets all state, then reads the root
 * object's "data" array through parseDataArr, which hands each object to parseDataItemObj to build
 * a Chal and file it under its category. allList, kindKeys and kindVals are shared by these
 * methods and exposed by the getters; kindKeys gives the display order and kindVals maps each kind
 * name to its channel list.
 */
package com.selvarel.parsers;

import android.text.TextUtils;

import com.datas.live.Chal;
import com.datas.live.Kind;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.AppAdapter;
import com.renbevia.R;
import com.utils.AppMain;

import androidx.collection.ArrayMap;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChalListParser {

    public static final String TAG = "ChalListParser";

    /**
     * Every parsed channel in input order; this same list object is also stored in kindVals as the
     * all-channels kind's list.
     */
    public ArrayList<Chal> allList;
    /**
     * Kinds in display order: the all-channels kind, categories in order of first appearance, then
     * favourites and decoder once at least one channel was parsed.
     */
    public ArrayList<Kind> kindKeys;
    /**
     * Keyed by Kind name; the decoder kind's two entries are not in allList.
     */
    public ArrayMap<String, ArrayList<Chal>> kindVals;

    /**
     * Scratch Kind whose name is overwritten with each item's category, so kindKeys.indexOf can
     * look the category up through Kind.equals.
     */
    public Kind tmpKind;

    /**
     * Size of kindKeys after the decoder kind is added; stays 0 when no channel was parsed.
     */
    public int kindTotalNum;
    public int curKindChalNum;
    /**
     * Set equal to kindIndex at the end of a parse that found channels.
     */
    public int selKindIndex;
    /**
     * Index in kindKeys of the restored kind, or 0 when the stored one is unknown or empty.
     */
    public int kindIndex;
    /**
     * Index of the stored current channel within the restored kind's list, or 0 when it is not
     * found there.
     */
    public int curChalIndex;
    /**
     * Running count used to give each channel its id, so ids run from 1 to n in parse order.
     */
    public int chalTotalNum;

    //data":[
    //{
    //    "category":"体育",
    //    "type":"normal",
    //    "name":"体育C1",
    //    "url":"..."
    //}
    //]
    private void parseDataArr(JsonReader reader) {
        // Records whether an END_OBJECT was consumed here, so the finally block does not call
        // endObject again.
        boolean bEndOK = false;
        try {
            reader.beginArray();
            JsonToken item = null;
            while (reader.hasNext()) {
                item = reader.peek();
                // parseDataItemObj consumes the whole object, calling endObject in its own finally
                // block.
                if (JsonToken.BEGIN_OBJECT.equals(item))
                    parseDataItemObj(reader);
                else if (JsonToken.END_OBJECT.equals(item)) {
                    reader.endObject();
                    bEndOK = true;
                } else
                    reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors from this extra endObject are ignored.
            if(!bEndOK)
                try { reader.endObject(); } catch (Exception xe) {}
        }
    }

    /**
     * Reads one channel object (name, url, category; type is read and discarded), creates its Kind
     * the first time the category is seen, assigns the next id and appends the channel to both its
     * category list and allList.
     */
    private void parseDataItemObj(JsonReader reader) {

        final Chal chal = new Chal();

        String category = null;
        try {
            reader.beginObject();
            JsonToken item = null;
            String itemName = null;
            while (reader.hasNext()) {
                item = reader.peek();
                if (JsonToken.NAME.equals(item)) {
                    itemName = reader.nextName();
                    // A JSON null value is skipped so nextString is never called on it, leaving
                    // that field unset.
                    if (JsonToken.NULL.equals(reader.peek())) {
                        reader.skipValue();
                        continue;
                    }
                    if (itemName.equals("category")) {
                        category = reader.nextString();
                        this.tmpKind.setName(category);
                        continue;
                    } else if (itemName.equals("type")) {
                        reader.nextString();
                        continue;
                    } else if (itemName.equals("name")) {
                        chal.setName(reader.nextString());
                        continue;
                    } else if (itemName.equals("url")) {
                        chal.setUrl(reader.nextString());
                        continue;
                    }
                    reader.skipValue();
                }
            }

            // The lookup relies on Kind.equals against tmpKind, which carries the category just
            // read. When absent, a new Kind is made and an empty list is registered under the same
            // name, so the get below finds it.
            final int kindIndex = this.kindKeys.indexOf(tmpKind);
            Kind kind = null;
            if (kindIndex < 0) {
                kind = new Kind();
                kind.setName(category);

                // Outside the CN country locale, the category names listed below get an English
                // display name; any other name, and every name under CN, keeps the raw category.
                final Locale lc = AppMain.res().getConfiguration().locale;
                if (!lc.getCountry().equals("CN")) {
                    if (category.equals("港澳"))
                        kind.setTrueName("HongKong");
                    else if (category.equals("台灣"))
                        kind.setTrueName("TaiWan");
                    else if (category.equals("大陸"))
                        kind.setTrueName("China");
                    else if (category.equals("國際"))
                        kind.setTrueName("International");
                    else if (category.equals("新馬"))
                        kind.setTrueName("Malaysia");
                    else if (category.equals("日本"))
                        kind.setTrueName("Japan");
                    else if (category.equals("韓國"))
                        kind.setTrueName("Korea");
                    else if (category.equals("泰国"))
                        kind.setTrueName("Thailand");
                    else if (category.equals("北美"))
                        kind.setTrueName("North America");
                    else if (category.equals("印度"))
                        kind.setTrueName("India");
                    else if (category.equals("印尼"))
                        kind.setTrueName("Indonesia");
                    else if (category.equals("越南"))
                        kind.setTrueName("Vietnam");
                    else if (category.equals("體育"))
                        kind.setTrueName("Sports");
                    else if (category.equals("新聞"))
                        kind.setTrueName("News");
                    else if (category.equals("電影"))
                        kind.setTrueName("Movies");
                    else if (category.equals("兒童"))
                        kind.setTrueName("Child");
                    else if (category.equals("测试"))
                        kind.setTrueName("Test");
                    else
                        kind.setTrueName(category);
                } else
                    kind.setTrueName(category);

                this.kindKeys.add(kind);
                this.kindVals.put(category, new ArrayList<Chal>());
            }
            // Pre-increment makes the first channel id 1; after parsing, chalTotalNum equals the
            // number of channels added.
            chal.setId(++this.chalTotalNum);
            this.kindVals.get(category).add(chal);
            // Because allList is also the all-channels kind's list, this makes the channel appear
            // there too.
            this.allList.add(chal);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors from closing the object are swallowed.
            try { reader.endObject(); } catch (Exception x) {}
        }

    }

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    public int getCurChalIndex() {
        return curChalIndex;
    }

    public int getCurKindChalNum() {
        return curKindChalNum;
    }

    public int getSelKindIndex() {
        return selKindIndex;
    }

    public int getKindIndex() {
        return kindIndex;
    }

    public ArrayList<Kind> getKindKeys() {
        return kindKeys;
    }

    public int getKindTotalNum() {
        return kindTotalNum;
    }

    public ArrayMap<String, ArrayList<Chal>> getKindVals() {
        return kindVals;
    }

    /**
     * Resets every field before parsing, so a second call discards earlier results rather than
     * merging them.
     */
    public void parse(String jsonDat) {

        this.tmpKind = new Kind();

        this.selKindIndex = 0;
        this.kindTotalNum = this.curKindChalNum = this.kindIndex = this.curChalIndex = this.chalTotalNum = 0;
        this.allList = new ArrayList<Chal>();

        this.kindVals = new ArrayMap<String, ArrayList<Chal>>();

        this.kindKeys = new ArrayList<Kind>();

        // Null or empty input returns here with empty lists, no all-channels kind and every
        // counter at 0.
        if (TextUtils.isEmpty(jsonDat))
            return;

        final Kind frstKind = new Kind();
        frstKind.setName(AppMain.ctx().getString(R.string.all_tv));
        frstKind.setTrueName(AppMain.ctx().getString(R.string.all_tv));
        this.kindKeys.add(frstKind);
        // The all-channels kind maps to allList itself, so it fills as channels are parsed.
        this.kindVals.put(frstKind.getName(), this.allList);

        //解析开始//
        final StringReader sReader = new StringReader(jsonDat);
        final JsonReader jReader = new JsonReader(sReader);
        try {
            // The root must be an object; only its "data" member is read and any other members are
            // skipped. A non-object root throws and is handled by the catch below.
            jReader.beginObject();
            JsonToken item = null;
            String itemName = null;
            while (jReader.hasNext()) {
                item = jReader.peek();
                if (JsonToken.NAME.equals(item)) {
                    itemName = jReader.nextName();
                    if (itemName.equals("data"))
                        parseDataArr(jReader);
                    else
                        jReader.skipValue();
                }
            }

            //有结果才给操作
            if (this.chalTotalNum > 0) {
                //虚一个目录存放My Favorites
                final Kind secKind = new Kind();
                // Runs only when at least one channel was parsed; the favourites kind is appended
                // right after the categories.
                secKind.setName(AppMain.res().getString(R.string.sc_tv));
                secKind.setTrueName(AppMain.res().getString(R.string.sc_tv));
                this.kindVals.put(secKind.getName(), new ArrayList<Chal>());
                this.kindKeys.add(secKind);
                final List<Chal> secList = this.kindVals.get(secKind.getName());
                // Stored favourites are channel names. Each is matched against allList with
                // indexOf on a name-only Chal, which relies on Chal.equals. Matches go into
                // favourites, and the stored list is rewritten to just those, or removed when none
                // match; e.g. stored [A, X, B] with X no longer listed is saved back as [A, B].
                final ArrayList<String> arr = (ArrayList<String>) AppAdapter.getInstance().getObj("FAV-LIST");
                if (arr != null) {
                    final int num = arr.size();
                    if (num > 0) {
                        ArrayList<String> arrStore = new ArrayList<String>();
                        for (int i=0; i<num; i++) {
                            final Chal tmpVal = new Chal();
                            tmpVal.setName(arr.get(i));
                            final int idx = this.allList.indexOf(tmpVal);
                            if(idx >= 0) {
                                secList.add(this.allList.get(idx));
                                arrStore.add(tmpVal.getName());
                            }
                        }
                        if(arrStore.size() > 0)
                            AppAdapter.getInstance().saveObj("FAV-LIST", arrStore);
                        else
                            AppAdapter.getInstance().remove("FAV-LIST");
                    }
                }

                // Restores the last kind by name. The decoder kind is appended only later, so here
                // it cannot be found and a stored decoder name falls back to index 0.
                String curKindName = AppAdapter.getInstance().getStr("CUR-KIND");
                {
                    final Kind k = new Kind();
                    k.setName(curKindName);
                    this.kindIndex = this.kindKeys.indexOf(k);
                    final List<Chal> curKindList = this.kindVals.get(curKindName);
                    // Falls back to kind 0 (all channels) when the name is unknown, has no list,
                    // or its list is empty. The assignment inside the condition sets
                    // curKindChalNum on the success path; e.g. a stored favourites kind with no
                    // favourites gives kindIndex 0 and curKindChalNum equal to allList's size.
                    if(this.kindIndex<0 || curKindList==null || (this.curKindChalNum=curKindList.size())<=0) {
                        this.kindIndex = 0;
                        curKindName = this.kindKeys.get(0).getName();
                        this.curKindChalNum = this.kindVals.get(curKindName).size();
                    }

                    final Chal c = new Chal();
                    c.setName(AppAdapter.getInstance().getStr("CUR-CHAL"));
                    // A stored channel not in the chosen kind leaves the index at 0.
                    this.curChalIndex = this.kindVals.get(curKindName).indexOf(c);
                    if(this.curChalIndex < 0)
                        this.curChalIndex = 0;
                }

                //虚一个目录存放硬解码,软解码
                final String kindDec = AppMain.res().getString(R.string.decoder);
                // The decoder kind holds two fixed entries for hardware and software decoding;
                // they get a category but no id or url.
                final Kind decKind = new Kind();
                decKind.setName(kindDec);
                decKind.setTrueName(kindDec);
                this.kindKeys.add(decKind);

                // Counted after the decoder kind is added, so the total includes every synthetic
                // kind.
                this.kindTotalNum = this.kindKeys.size();

                final ArrayList<Chal> chalListDec = new ArrayList<Chal>(2);
                final Chal decHard = new Chal();
                decHard.setCategory(kindDec);
                decHard.setName(AppMain.res().getString(R.string.hw_dec));
                chalListDec.add(decHard);
                final Chal decSoft = new Chal();
                decSoft.setCategory(kindDec);
                decSoft.setName(AppMain.res().getString(R.string.sf_dec));
                chalListDec.add(decSoft);
                this.kindVals.put(decKind.getName(), chalListDec);

                this.selKindIndex = this.kindIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error, kindKeys and kindVals become null, while allList and the counters
            // keep whatever was reached; the getters then return null for those two.
            if (this.kindVals != null) {
                this.kindVals.clear();
                this.kindVals = null;
            }
            if (this.kindKeys != null) {
                this.kindKeys.clear();
                this.kindKeys = null;
            }
        } finally {
            // Each close is guarded separately so one failure does not skip the others.
            try { jReader.endObject(); } catch (Exception xe) {}
            try { jReader.close(); } catch (Exception x) {}
            try { sReader.close(); } catch (Exception x) {}
        }
        //解析结束//

    }

    /**
     * Afterwards the list getters return null until parse is called again.
     */
    public void release() {
        this.tmpKind = null;
        this.allList = null;
        this.kindKeys = null;
        this.kindVals = null;
    }
}
