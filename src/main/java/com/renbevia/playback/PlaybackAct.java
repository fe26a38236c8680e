/*
 * Drives the catch-up screen from asynchronous callbacks. onCreate registers this activity with
 * the helper and a listener with the session engine, then starts the channel scan; when the engine
 * reports the data is in, showLists builds one generic Adapter per list and requests programmes.
 * Channel and day clicks only change chalIndex or dateIndex and request again, onUpdateEpg swaps
 * in the answer and resizes the programme list, and a programme click plays it. execExDestroy
 * undoes the registrations and releases the player and helper.
 */
package com.renbevia.playback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.datas.playback.Chal;
import com.datas.playback.ChalDate;
import com.datas.playback.EpgObj;
import com.interfaces.playback.OnAdapterItemListener;
import com.interfaces.playback.OnEpgListener;
import com.models.vod.views.medias.IjkVideoView;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.renbevia.BaseActivity;
import com.renbevia.R;
import com.renbevia.databinding.EpgItemBinding;
import com.selvarel.ExActer;
import com.selvarel.helpers.PlayBackHelper;
import com.views.WeekDecoration;

import java.text.DateFormatSymbols;

/**
 * Catch-up TV: the channels of the catch-up list (PlayBackHelper, method 1-1-8), the last seven
 * days and the programmes of the picked channel and day; a programme plays from the channel's URL
 * with its start and end times. Without a login it goes back to the home screen.
 */
public class PlaybackAct extends BaseActivity implements OnEpgListener {
    public ExActer exActer;
    public PlayBackHelper helper;
    public RecyclerView chalRv, dateRv, epgRv;
    public IjkVideoView videoView;
    /**
     * Programmes of the current channel and day, read by the programme list's binder and click
     * handler; onUpdateEpg replaces the whole map rather than editing it.
     */
    public SparseArray<EpgObj> epgs = new SparseArray<>();
    /**
     * Positions into the helper's channel and date arrays; both start at 0, so the first request
     * targets the first channel and the first date.
     */
    public int chalIndex, dateIndex;
    public final OnSimpleActListener actListener = new OnSimpleActListener() {
        @Override
        public void onGetDataOver() {
            // The engine calls back on its worker threads, so building the lists is posted to the
            // UI thread.
            runOnUiThread(PlaybackAct.this::showLists);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exActer = ExActer.Ins();
        // Returns before any view or helper is set up, which leaves helper null so execExDestroy
        // skips its teardown.
        if (!exActer.isLoginOK()) {
            setResult(RESULT_OK, new Intent().putExtra("INFO_KEY", ""));
            finish();
            return;
        }
        setContentView(R.layout.playback_act);
        chalRv = findViewById(R.id.playback_chal_rv);
        dateRv = findViewById(R.id.playback_date_rv);
        epgRv = findViewById(R.id.playback_epg_rv);
        videoView = findViewById(R.id.playback_video_v);
        chalRv.setLayoutManager(new LinearLayoutManager(this));
        dateRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateRv.addItemDecoration(new WeekDecoration());
        epgRv.setLayoutManager(new LinearLayoutManager(this));

        helper = new PlayBackHelper();
        // Both listeners are in place before the scan starts, so an early result still reaches
        // onUpdateEpg and showLists.
        helper.addOnEpgListener(this);
        exActer.addActListener(actListener);
        helper.scanChalList(this);
    }

    /** The channel list and the week are in: show them and the first channel's programmes of today. */
    public void showLists() {
        // Ignores a callback that arrives after teardown nulled helper or before the helper
        // reports its lists complete.
        if (helper == null || !helper.isListOk()) return;
        SparseArray<Chal> chals = helper.getChalArr();
        SparseArray<ChalDate> dates = helper.getDateArr();
        // The returned array is indexed by Calendar day constants starting at 1 with index 0
        // empty, hence the +1 below: a week id of 0 shows the Sunday name.
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        chalRv.setAdapter(new Adapter(R.layout.palyback_kind_item, chals.size(),
                (binding, pos) -> ((TextView) binding.getRoot()).setText(chals.get(pos).getName()),
                new Picker() {
                    @Override
                    public void onItemClicked(View v, int position) {
                        chalIndex = position;
                        updateEpg();
                    }
                }));
        dateRv.setAdapter(new Adapter(R.layout.vod_kind_item, dates.size(),
                (binding, pos) -> ((TextView) binding.getRoot()).setText(
                        String.format("%s %s", weekdays[dates.get(pos).getWeekId() + 1], dates.get(pos).getDate().substring(5))),
                new Picker() {
                    @Override
                    public void onItemClicked(View v, int position) {
                        dateIndex = position;
                        updateEpg();
                    }
                }));
        // Starts with zero rows; onUpdateEpg sets the count once programmes arrive.
        epgRv.setAdapter(new Adapter(R.layout.epg_item, 0, (binding, pos) -> {
            EpgItemBinding epgBinding = (EpgItemBinding) binding;
            EpgObj epg = epgs.get(pos);
            epgBinding.epgTimeV.setText(String.format("%s-%s", epg.getShowPlayTime(), epg.getShowEndTime()));
            epgBinding.epgTitleV.setText(epg.getTitle());
        }, new Picker() {
            @Override
            public void onItemClicked(View v, int position) {
                play(epgs.get(position));
            }
        }));
        // Requests programmes for the current indices, 0 and 0 on the first call; later rebuilds
        // keep whatever a click chose.
        updateEpg();
    }

    public void updateEpg() {
        // Asks by channel id and date text; the answer arrives later through onUpdateEpg, not as a
        // return value.
        helper.updateEpg(helper.getChalArr().get(chalIndex).getChannelId(), helper.getDateArr().get(dateIndex).getDate(), this);
    }

    @Override
    public void onUpdateEpg(SparseArray<EpgObj> positions) {
        runOnUiThread(() -> {
            // A null answer becomes an empty map, so the list shows zero rows; the data and the
            // count are changed in the same UI-thread step.
            epgs = positions == null ? new SparseArray<>() : positions;
            ((Adapter) epgRv.getAdapter()).setCount(epgs.size());
        });
    }

    /** The programme from the channel's catch-up URL, between its start and end, with the user headers. */
    public void play(EpgObj epg) {
        String url = helper.getChalArr().get(chalIndex).getUrl();
        // A relative path is joined to the current data host.
        if (!url.startsWith("http")) url = HostUtil.Ins().getCurDataHost() + url;
        // The separator depends on an existing query: a URL ending in "/ch" gets
        // "?starttime=…&endtime=…", while "/ch?id=3" gets "&starttime=…".
        url += String.format("%sstarttime=%s&endtime=%s", url.contains("?") ? "&" : "?", epg.getPlayTimestamp(), epg.getEndTimestamp());
        videoView.updateHeader(exActer.reqInnerHeaders(this, false));
        videoView.setVideoPath(url);
        videoView.start();
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        // A null helper means onCreate ended early or teardown already ran, so a second call does
        // nothing.
        if (helper == null) return;
        exActer.delActListener(actListener);
        videoView.release();
        helper.release();
        helper = null;
    }

    /** Rows of one list, bound from one of the data-binding layouts. */
    interface Binder {
        void bind(ViewDataBinding binding, int position);
    }

    /** A list's picks: clicks only; focus and keys move as the system moves them. */
    abstract static class Picker implements OnAdapterItemListener {
        @Override
        public void onItemSelected(View v, int position) {
        }

        @Override
        public void onItemKey(View v, int position, int keyCode, KeyEvent key) {
        }
    }

    /**
     * Serves all three lists: it inflates the given layout, reports count rows and lets the Binder
     * fill each one; it holds no data, so count must match what the binder reads.
     */
    static class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        final int layoutId;
        int count;
        final Binder binder;
        final OnAdapterItemListener listener;

        Adapter(int layoutId, int count, Binder binder, OnAdapterItemListener listener) {
            this.layoutId = layoutId;
            this.count = count;
            this.binder = binder;
            this.listener = listener;
        }

        void setCount(int count) {
            this.count = count;
            // Every row is redrawn because the list's contents are replaced as a whole.
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
            Holder holder = new Holder(binding);
            // The position is read from the holder at click time, so a recycled row reports the
            // item it currently shows.
            binding.getRoot().setOnClickListener(v -> listener.onItemClicked(v, holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            binder.bind(holder.binding, position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        static class Holder extends RecyclerView.ViewHolder {
            /**
             * Kept as the generic binding so each Binder can cast it to its layout's type, as the
             * programme list does with EpgItemBinding.
             */
            final ViewDataBinding binding;

            Holder(ViewDataBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
