package com.models.vod.datas.db.cls;

import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.utils.GeenDaoDB;
import com.utils.GeenDaoMovieOpCls;
import com.vellanex.data.db.DaoSession;
import com.vellanex.data.db.SrcName2OthDao;
import com.vellanex.data.db.VODKindDao;
import com.vellanex.data.db.VODMovieDao;
import com.vellanex.data.db.VODMovieUrlDao;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * The VOD databases, opened on first use. The cache database holds what the server sent last
 * (kinds, the current kind's movies, the open detail and its play URLs, name mappings); the
 * persistent ("oth") database holds favourites, history and play progress, one movie row per mid
 * with its isFav/isHistory flags. clear*Datas deletes rows, clear*Cache only detaches cached
 * entities.
 */
public class DBMgr {
    public static final String TAG = "DBMgr";
    public static DBMgr ins;
    /**
     * Both are created in the constructor and closed by release. After release, Ins() builds a
     * fresh manager, because release clears ins.
     */
    public GeenDaoMovieOpCls cacheDB;
    public GeenDaoMovieOpCls othDB;
    /** Movies on one UI page of a kind's list and of the favourites and history lists. */
    public int pageSize;

    public static DBMgr Ins() {
        if (ins == null) {
            synchronized (DBMgr.class) {
                if (ins == null) {
                    // The VOD file names with UI pages of 10. The CR VOD subclass passes its own.
                    ins = new DBMgr("vod_cache.db", "vod_oth.db", 10);
                }
            }
        }
        return ins;
    }

    protected DBMgr(String cacheDbName, String othDbName, int pageSize) {
        cacheDB = new GeenDaoDB(cacheDbName);
        othDB = new GeenDaoDB(othDbName);
        this.pageSize = pageSize;
    }

    public DaoSession cache() {
        // Reads also go through the write session, so queries see this manager's own writes.
        return cacheDB.getWDaoSession();
    }

    public DaoSession oth() {
        return othDB.getWDaoSession();
    }

    public void release() {
        cacheDB.release();
        othDB.release();
        // A subclass instance is never held in this ins, so a subclass clears its own field.
        if (ins == this) ins = null;
    }

    //region kinds (cache)

    public void clearVodKindDatas() {
        // Deletes the rows. detachAll below only drops the session's cached objects, so later
        // queries load them again from the table.
        cache().getVODKindDao().deleteAll();
    }

    public void clearVodKindCache() {
        cache().getVODKindDao().detachAll();
    }

    public void insertVodKinds(List<VODKind> kinds) {
        cache().getVODKindDao().insertInTx(kinds);
    }

    public void insertVodKind(VODKind kind) {
        cache().getVODKindDao().insert(kind);
    }

    /** Saves the kind over its stored row, found by id or else by kid; a new kid is inserted. */
    public void updateVodKind(VODKind kind) {
        // A kind built from server data has no id. Matching it by kid keeps one row per kid
        // instead of adding a duplicate.
        if (kind.getId() == null) {
            VODKind stored = queryVodKind(kind.getKid());
            if (stored == null) {
                insertVodKind(kind);
                return;
            }
            kind.setId(stored.getId());
        }
        cache().getVODKindDao().update(kind);
    }

    public VODKind queryVodKind(int kid) {
        // limit(1) with no order: if a kid repeats, which row comes back is not fixed.
        List<VODKind> kinds = cache().getVODKindDao().queryBuilder().where(VODKindDao.Properties.Kid.eq(kid)).limit(1).list();
        return kinds.isEmpty() ? null : kinds.get(0);
    }

    public ArrayList<VODKind> queryVodKindsForPid(int pid) {
        return new ArrayList<>(cache().getVODKindDao().queryBuilder().where(VODKindDao.Properties.Pid.eq(pid))
                .orderAsc(VODKindDao.Properties.Sort, VODKindDao.Properties.Id).list());
    }

    public ArrayList<VODKind> queryVodKindsForPidKid(int pid, int kid) {
        return new ArrayList<>(cache().getVODKindDao().queryBuilder()
                .where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid)).orderAsc(VODKindDao.Properties.Id).list());
    }

    //endregion

    //region movies of the current kind (cache)

    public void clearVodMovieDatas() {
        cache().getVODMovieDao().deleteAll();
    }

    public void clearVodMovieCache() {
        cache().getVODMovieDao().detachAll();
    }

    public void insertVodMovies(List<VODMovie> movies) {
        cache().getVODMovieDao().insertInTx(movies);
    }

    /** One UI page of the kind's cached movies in arrival order: 8 for the search kind (-1), else pageSize. */
    public List<VODMovie> queryVodMoviesForKind(int kid, int uiPageIndex) {
        // A negative page gives an empty list instead of a negative offset.
        if (uiPageIndex < 0) return new ArrayList<>();
        // Search pages hold 8. Page 2 of search starts at row 16, while a kind with pageSize 10
        // starts its page 2 at row 20.
        int size = kid == -1 ? 8 : pageSize;
        return new ArrayList<>(cache().getVODMovieDao().queryBuilder().where(VODMovieDao.Properties.Kid.eq(kid))
                .orderAsc(VODMovieDao.Properties.Id).offset(uiPageIndex * size).limit(size).list());
    }

    //endregion

    //region detail and play URLs (cache)

    public void clearVodMovieDetailDatas() {
        cache().getVODMovieDetailDao().deleteAll();
    }

    public void clearVodMovieDetailCache() {
        cache().getVODMovieDetailDao().detachAll();
    }

    public void clearVodMovieUrlsDatas() {
        cache().getVODMovieUrlDao().deleteAll();
    }

    public void clearVodMovieUrlsCache() {
        cache().getVODMovieUrlDao().detachAll();
    }

    public void insertVodMovieDetail(VODMovieDetail detail) {
        // A plain insert. Clear the old detail first, because queryVodMovieDetail returns only the
        // first row.
        cache().getVODMovieDetailDao().insert(detail);
    }

    public void insertVodMovieUrls(List<VODMovieUrl> urls) {
        // insertOrReplace: a URL whose id is already stored overwrites that row.
        cache().getVODMovieUrlDao().insertOrReplaceInTx(urls);
    }

    public VODMovieDetail queryVodMovieDetail() {
        // No order is given, so with several rows which detail comes back is not fixed.
        List<VODMovieDetail> details = cache().getVODMovieDetailDao().queryBuilder().limit(1).list();
        return details.isEmpty() ? null : details.get(0);
    }

    /** The movie's URL of the episode at its play position. */
    public VODMovieUrl queryVodMovieUrl(VODMovie movie) {
        // The movie's playPos is taken as an episode index and matched against urlIndex.
        List<VODMovieUrl> urls = cache().getVODMovieUrlDao().queryBuilder()
                .where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()), VODMovieUrlDao.Properties.UrlIndex.eq(movie.getPlayPos()))
                .limit(1).list();
        return urls.isEmpty() ? null : urls.get(0);
    }

    //endregion

    //region name mapping (cache)

    public Query<SrcName2Oth> getQueryForSrcName2Oth(String srcName) {
        // A built greenDAO Query is bound to the thread that built it; use forCurrentThread() on
        // another thread.
        return cache().getSrcName2OthDao().queryBuilder().where(SrcName2OthDao.Properties.SrcName.eq(srcName)).limit(1).build();
    }

    public Query<SrcName2Oth> getQueryForSrcName2OthForEnName(String enName) {
        return cache().getSrcName2OthDao().queryBuilder().where(SrcName2OthDao.Properties.EnName.eq(enName)).limit(1).build();
    }

    public void insertSrcName2Oths(List<SrcName2Oth> names) {
        cache().getSrcName2OthDao().insertInTx(names);
    }

    //endregion

    //region favourites, history and play progress (oth)

    /** The stored copy of the movie (flags and play position), or null. */
    public VODMovie queryVodMovieForOthDB(VODMovie movie) {
        List<VODMovie> movies = oth().getVODMovieDao().queryBuilder().where(VODMovieDao.Properties.Mid.eq(movie.getMid())).limit(1).list();
        return movies.isEmpty() ? null : movies.get(0);
    }

    /** Stores the movie with the flags and play position of its stored copy, then sets one flag. */
    private void saveOthMovie(VODMovie movie, boolean fav, boolean history) {
        VODMovie stored = queryVodMovieForOthDB(movie);
        // Flags are OR-ed with the stored ones, so saving a favourite never clears history, nor
        // the reverse. A stored history row saved by insertFavMovie ends with both flags true.
        VODMovie copy = new VODMovie(null, movie.getMid(), movie.getKid(), movie.getPid(), movie.getTitle(), movie.getImg(),
                movie.getPlayPos(), fav || (stored != null && stored.getIsFav()), history || (stored != null && stored.getIsHistory()));
        if (stored != null) {
            // Only a history save takes the new play position; a favourite save keeps the last
            // watched one.
            if (!history) copy.setPlayPos(stored.getPlayPos());
            // Not updated in place: keeping the old id would leave the movie at its old place in
            // the lists.
            oth().getVODMovieDao().delete(stored);
        }
        // re-inserted, so the newest comes first in the lists
        oth().getVODMovieDao().insert(copy);
    }

    /** Clears one flag of the stored movie; a movie with no flag left is deleted. */
    private void unflagOthMovie(VODMovie stored, boolean fav) {
        if (fav) stored.setIsFav(false);
        else stored.setIsHistory(false);
        // A row with no flag left is deleted, so the table keeps no unflagged movies.
        if (stored.getIsFav() || stored.getIsHistory()) oth().getVODMovieDao().update(stored);
        else oth().getVODMovieDao().delete(stored);
    }

    private List<VODMovie> queryFlagged(boolean fav) {
        // Highest id first, the same order the paged queries use.
        return oth().getVODMovieDao().queryBuilder().where((fav ? VODMovieDao.Properties.IsFav : VODMovieDao.Properties.IsHistory).eq(true))
                .orderDesc(VODMovieDao.Properties.Id).list();
    }

    public void insertFavMovie(VODMovie movie) {
        saveOthMovie(movie, true, false);
    }

    public void delFavMovie(VODMovie movie) {
        VODMovie stored = queryVodMovieForOthDB(movie);
        if (stored != null) unflagOthMovie(stored, true);
    }

    public void emptyFavMovies() {
        // Clears the flag row by row, so a favourite that is also in history keeps its row.
        for (VODMovie movie : queryFlagged(true)) unflagOthMovie(movie, true);
    }

    public int queryFavMovieNum() {
        return queryFlagged(true).size();
    }

    /** One page of favourites, newest first. */
    public List<VODMovie> queryFavVodMovies(int page) {
        // Page 1 with pageSize 10 skips the 10 newest favourites.
        return new ArrayList<>(oth().getVODMovieDao().queryBuilder().where(VODMovieDao.Properties.IsFav.eq(true))
                .orderDesc(VODMovieDao.Properties.Id).offset(page * pageSize).limit(pageSize).list());
    }

    public void insertHistoryMovie(VODMovie movie) {
        saveOthMovie(movie, false, true);
    }

    public void delHistoryMovie(VODMovie movie) {
        VODMovie stored = queryVodMovieForOthDB(movie);
        if (stored != null) unflagOthMovie(stored, false);
    }

    public void emptyHistoryMovies() {
        // Clears the flag row by row, so a watched movie that is also a favourite keeps its row.
        for (VODMovie movie : queryFlagged(false)) unflagOthMovie(movie, false);
    }

    public int queryHistoryMovieNum() {
        return queryFlagged(false).size();
    }

    /** One page of watched movies, last watched first. */
    public List<VODMovie> queryHistoryVodMovies(int page) {
        return new ArrayList<>(oth().getVODMovieDao().queryBuilder().where(VODMovieDao.Properties.IsHistory.eq(true))
                .orderDesc(VODMovieDao.Properties.Id).offset(page * pageSize).limit(pageSize).list());
    }

    /** The stored progress of the same episode (movie, index and URL), or null. */
    public VODMovieUrl queryPlayedMovieUrl(VODMovieUrl url) {
        // The URL is part of the match, so an episode whose URL changed has no stored progress.
        List<VODMovieUrl> urls = oth().getVODMovieUrlDao().queryBuilder()
                .where(VODMovieUrlDao.Properties.Mid.eq(url.getMid()), VODMovieUrlDao.Properties.UrlIndex.eq(url.getUrlIndex()),
                        VODMovieUrlDao.Properties.Url.eq(url.getUrl())).limit(1).list();
        return urls.isEmpty() ? null : urls.get(0);
    }

    /** Saves the episode's progress over its stored row. */
    public void insertPlayedMovieUrl(VODMovieUrl url) {
        VODMovieUrl stored = queryPlayedMovieUrl(url);
        // Reusing the stored id makes insertOrReplace overwrite that row; a null id inserts a new
        // one.
        VODMovieUrl copy = new VODMovieUrl(stored == null ? null : stored.getId(), url.getUrl(), url.getUrlIndex(), url.getMid(),
                url.getKid(), url.getPid(), url.getPlayProgress(), url.getPlayTotalProgress());
        oth().getVODMovieUrlDao().insertOrReplace(copy);
    }

    //endregion
}
