/*
 * Feeds JSON strings straight to the list parsers, with no servers: the live ChalListParser with
 * its kinds, favourites, restored position and decoder rows, then the catch-up ChalListParser, the
 * EpgParser and the UpdateParser. setUp releases AppAdapter and starts TranslationDBMgr, and
 * tearDown releases it, so stored favourites and cached translations stay within one test. A
 * translation inserted before a parse replaces the source name in the parsed result, as the
 * catch-up and EPG tests show.
 */
package com.selvarel.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.SparseArray;

import com.datas.live.Chal;
import com.datas.live.Kind;
import com.datas.playback.EpgObj;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.rendara.utils.AppAdapter;
import com.selvarel.parsers.playback.EpgParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The live (1-1-4, cr.json) and catch-up (1-1-8) lists, the EPG, and the update list. */
@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The live parser reads FAV-LIST, CUR-KIND and CUR-CHAL from AppAdapter; releasing it
        // first keeps values saved by an earlier test out of this one.
        AppAdapter.getInstance().release();
        TranslationDBMgr.Ins().init(ctx);
    }

    @After
    public void tearDown() {
        TranslationDBMgr.Ins().release();
    }

    /**
     * Three channels in two categories, 體育 twice and 新聞 once, with relative and absolute urls; the
     * assertions below show these categories as Sports and News.
     */
    static final String LIVE = "{\"code\":0,\"msg\":\"ok\",\"data\":["
            + "{\"category\":\"體育\",\"type\":\"normal\",\"name\":\"Sports 1\",\"url\":\"/live/s1.m3u8\"},"
            + "{\"category\":\"新聞\",\"type\":\"normal\",\"name\":\"News 1\",\"url\":\"/live/n1.m3u8\"},"
            + "{\"category\":\"體育\",\"type\":\"normal\",\"name\":\"Sports 2\",\"url\":\"http://cdn/s2.m3u8\"}]}";

    @Test
    public void liveListBuildsKindsFavouritesAndDecoderRows() {
        AppAdapter app = AppAdapter.getInstance();
        // "Gone" is a favourite that the list no longer contains, so it should be dropped.
        ArrayList<String> favs = new ArrayList<>(List.of("Sports 2", "Gone"));
        app.saveObj("FAV-LIST", favs);
        app.saveStr("CUR-KIND", "體育");
        app.saveStr("CUR-CHAL", "Sports 2");

        ChalListParser parser = new ChalListParser();
        parser.parse(LIVE);

        List<String> names = new ArrayList<>();
        for (Kind k : parser.getKindKeys()) names.add(k.getTrueName());
        // All comes first, then the categories in the order they first appear, then Favourites and
        // Decoder: 2 categories give 5 kinds.
        assertEquals(List.of("All", "Sports", "News", "Favourites", "Decoder"), names);
        assertEquals(5, parser.getKindTotalNum());
        assertEquals(3, parser.getChalTotalNum());
        // getKindVals is keyed by the raw category string (體育), while getTrueName gives the
        // display name.
        assertEquals(3, parser.getKindVals().get("All").size());
        List<Chal> sports = parser.getKindVals().get("體育");
        assertEquals(2, sports.size());
        // Ids follow the order of the whole list, not of the kind: Sports 2, third in the data,
        // gets 3 while it is index 1 within Sports.
        assertEquals(3, sports.get(1).getId());
        // favourites keep the channels still listed, and the stored list drops the others
        assertEquals("Sports 2", parser.getKindVals().get("Favourites").get(0).getName());
        assertEquals(List.of("Sports 2"), app.getObj("FAV-LIST"));
        // the last kind and channel watched are restored
        assertEquals(1, parser.getKindIndex());
        assertEquals(1, parser.getCurChalIndex());
        assertEquals(2, parser.getCurKindChalNum());
        List<Chal> dec = parser.getKindVals().get("Decoder");
        assertEquals("Hardware decoding", dec.get(0).getName());
        assertEquals("Software decoding", dec.get(1).getName());

        // an unknown stored kind falls back to "All"
        app.saveStr("CUR-KIND", "Gone");
        parser.parse(LIVE);
        // When the kind is unknown, All (index 0) is chosen, and the saved channel is still found
        // there at index 2, its place in the full list.
        assertEquals(0, parser.getKindIndex());
        assertEquals(2, parser.getCurChalIndex());

        // an element that is not a channel is skipped, and a null field is read as absent
        parser.parse("{\"code\":0,\"data\":[\"x\",{\"category\":\"體育\",\"type\":null,\"name\":\"S3\",\"url\":\"/a\"},"
                + LIVE.substring(LIVE.indexOf('[') + 1));
        assertEquals(4, parser.getChalTotalNum());

        // an empty list gives no kinds
        parser.parse("{\"code\":0,\"data\":[]}");
        // Even with no channel parsed, getKindKeys still holds one entry.
        assertEquals(0, parser.getChalTotalNum());
        assertEquals(1, parser.getKindKeys().size());
    }

    @Test
    public void catchUpListKeepsCompleteChannelsAndUsesCachedNames() {
        TranslationDBMgr.Ins().insertTranslationEntry(new TranslationEntry(null, "中央一套", "CCTV One", "zh-CN", "en"));
        // This class has the same simple name as the live parser but sits in another package,
        // hence the full name.
        com.selvarel.parsers.playback.ChalListParser parser = new com.selvarel.parsers.playback.ChalListParser();
        // Of five elements, only cctv1 and hk have channelid, name and url all present and
        // non-null: nourl has no url, "oops" is a string and noname has a null name.
        parser.parse(ctx, "{\"code\":0,\"data\":["
                + "{\"channelid\":\"cctv1\",\"name\":\"中央一套\",\"url\":\"/dvr/cctv1/index.m3u8\"},"
                + "{\"channelid\":\"nourl\",\"name\":\"NOURL\"},\"oops\",{\"channelid\":\"noname\",\"name\":null,\"url\":\"/dvr/x\"},"
                + "{\"channelid\":\"hk\",\"name\":\"HK 1\",\"url\":\"/dvr/hk/index.m3u8\"}]}");
        SparseArray<com.datas.playback.Chal> chals = parser.getChalArr();
        // Ids count only the channels kept: hk is the second kept, so it gets id 2 although it is
        // fifth in the data.
        assertEquals(2, parser.getChalNum());
        assertEquals("CCTV One", chals.get(0).getName());
        assertEquals("cctv1", chals.get(0).getChannelId());
        assertEquals(2, chals.get(1).getId());
        assertEquals("HK 1", chals.get(1).getName());
    }

    @Test
    public void epgKeepsCompleteProgrammes() {
        TranslationDBMgr.Ins().insertTranslationEntry(new TranslationEntry(null, "新闻联播", "Network News", "zh-CN", "en"));
        EpgParser parser = new EpgParser();
        // With this data, the entry without playtimes and endtimes is dropped, while NEWS, with a
        // null playtime and no endtime, is kept.
        parser.parse(ctx, "{\"list\":["
                + "{\"title\":\"新闻联播\",\"playtime\":\"19:00\",\"endtime\":\"19:30\",\"playtimes\":\"1735729200\",\"endtimes\":\"1735731000\"},"
                + "{\"title\":\"NO TIMES\",\"playtime\":\"20:00\"},"
                + "{\"title\":\"NEWS\",\"playtime\":null,\"playtimes\":\"1735731000\",\"endtimes\":\"1735732800\"},"
                + "{\"title\":\"FILM\",\"playtime\":\"20:00\",\"endtime\":\"22:00\",\"playtimes\":\"1735732800\",\"endtimes\":\"1735740000\"}]}");
        SparseArray<EpgObj> epgs = parser.getEpgArr();
        assertEquals(3, parser.getEpgNum());
        assertEquals("Network News", epgs.get(0).getTitle());
        assertEquals("19:00", epgs.get(0).getShowPlayTime());
        // The end timestamp comes back as the same string the JSON gave.
        assertEquals("1735731000", epgs.get(0).getEndTimestamp());
        assertEquals("NEWS", epgs.get(1).getTitle());
        assertEquals("FILM", epgs.get(2).getTitle());
    }

    @Test
    public void updateListOffersOnlyANewerBuildOfThisApp() {
        UpdateParser parser = new UpdateParser();
        // com.other has the higher version but is ignored because its package is not
        // com.android.ok.tv.
        parser.parse("[{\"package_name\":\"com.other\",\"version\":\"99999999\",\"url\":\"/o.apk\"},"
                + "{\"package_name\":\"com.android.ok.tv\",\"version\":\"20210921\",\"url\":\"/ok.apk\"}]");
        assertEquals("/ok.apk", parser.getSerApkUrl());
        UpdateParser old = new UpdateParser();
        // One below the version accepted above, so no url is offered.
        old.parse("[{\"package_name\":\"com.android.ok.tv\",\"version\":\"20210920\",\"url\":\"/ok.apk\"}]");
        assertNull(old.getSerApkUrl());
    }
}
