/*
 * Shows one page of numbered episode rows in a RecyclerView, covering absolute indexes from start
 * up to but not including end, each labeled with its 1-based number. initPos is the absolute index
 * of the played episode. Its row gets a resource color and the others stay white, and page rows
 * are found from absolute indexes by taking them modulo 40. loadDatas sets the range and selection
 * and then posts a focus request through rv, so the adapter must be attached first. Clicks, non-up
 * key events and focus gains go through three shared listener objects to every registered
 * OnRvItemListener, with the row's page position rather than the absolute index.
 */
package com.models.crvod.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class JuJiItemAdapter extends RecyclerView.Adapter<JuJiItemAdapter.MVHolder> {
    public final static String TAG = JuJiItemAdapter.class.getSimpleName();
    /**
     * First absolute episode index on this page. It is added to each bind position to build the
     * label and to compare with initPos.
     */
    public int start;
    /**
     * Exclusive end of the page range, used by playPosInCurRv and to derive size.
     */
    public int end;
    /**
     * Absolute index of the played episode, or -1 when none is given.
     */
    public int initPos;
    /**
     * Page-relative row index, unlike initPos and start.
     */
    public int selIndex;
    public int size;
    public RecyclerView rv;
    public MVHolder selMVHolder;
    public MVHolder playedMVHolder;
    /**
     * Holds the color int read once from resources for the played or marked row.
     */
    public int marketColorResId;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Count of registered listeners, changed only when the list changes, and used as the loop
     * bound in the three listener classes.
     */
    public int onRvItemListenerNum;

    public JuJiItemAdapter(Context context) {
        initListener();
        onRvItemListeners = new ArrayList<>();
        marketColorResId = context.getResources().getColor(R.color.cr_vod_main_kind_text_color);
    }

    private void initListener() {
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void releaseListener() {
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        if (onRvItemListener != null && null != onRvItemListeners) {
            int index = onRvItemListeners.indexOf(onRvItemListener);
            if (index < 0) {
                onRvItemListeners.add(onRvItemListener);
                ++onRvItemListenerNum;
            }
        }
    }

    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        if (onRvItemListener != null && null != onRvItemListeners) {
            int index = onRvItemListeners.indexOf(onRvItemListener);
            if (index >= 0) {
                onRvItemListeners.remove(onRvItemListener);
                --onRvItemListenerNum;
            }
        }
    }

    public int getInitPos() {
        return initPos;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public int getSelIndex() {
        return selIndex;
    }

    public int getStart() {
        return start;
    }

    /**
     * For start=40, end=80 and initPos=57, the page has 40 rows labeled 41 to 80 and selIndex
     * becomes 17. Row 17, labeled 58, is colored on bind. With initPos -1, selIndex is 0 and the
     * posted setSelection receives -1 % 40, which is -1 in Java and is ignored.
     */
    public void loadDatas(int start, int end, final int initPos, final boolean reqFocus) {
        MLog.d(TAG, String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", start, end, initPos, reqFocus));
        this.selMVHolder = null;
        this.playedMVHolder = null;
        this.start = start;
        this.end = end;
        size = end - start;
        // Episodes are shown in pages of 40; initPos is the absolute episode index
        selIndex = initPos != -1 ? initPos % 40 : 0;
        this.initPos = initPos;
        notifyDataSetChanged();
        // The focus request runs in a later main-thread message than the data change. The rv check
        // covers a release in between.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                if (reqFocus) {
                    // initPos % 40 gives the same row as the selIndex computed above.
                    setSelection(initPos % 40);
                }
            }
        });
    }

    public void marketCurItem() {
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (null != selMVHolder) {
            selMVHolder.market(this, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;
    }

    /**
     * Half-open range: with start 40 and end 80, index 79 is on this page and 80 is not.
     */
    public boolean playPosInCurRv(int curPlayPos) {
        if (curPlayPos >= start && curPlayPos < end) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only rv and the listener list are dropped. start, end and size keep their values, so
     * getItemCount still reports the last page.
     */
    public void release() {
        this.rv = null;
        if (null != onRvItemListeners) {
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    public void resumeCurItem() {
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (null != selMVHolder) {
            selMVHolder.market(this, false);
        }
    }

    public void resumePlayedItem() {
        if (null != playedMVHolder) {
            playedMVHolder.market(this, false);
        }
    }

    /**
     * Off-page values only update initPos. If pos is on the page, its row is found at pos % 40,
     * colored, and stored as playedMVHolder, which becomes null if that row is not laid out.
     */
    public void setInitPos(int pos) {
        this.initPos = pos;
        boolean pcir = playPosInCurRv(pos);
        if (pcir) {
            playedMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos % 40);
            if (null != playedMVHolder) {
                playedMVHolder.market(this, true);
            }
        }
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * selection is page-relative, from 0 to size-1. Other values are ignored.
     */
    public void setSelection(final int selection) {
        MLog.d(TAG, String.format("setSelection %d", selection));
        if (selection >= 0 && selection < size) {
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
            if (null == selMVHolder) {
                // Item not laid out yet: scroll to it, then focus once it is bound
                rv.scrollToPosition(selection);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Covers a release that ran before this posted task.
                        if (null == rv) {
                            return;
                        }
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                        if (null != selMVHolder) {
                            // selIndex only moves once a holder is found.
                            selIndex = selection;
                            selMVHolder.handleFocus(true);
                        }
                    }
                });
            } else {
                selIndex = selection;
                selMVHolder.handleFocus(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        // position becomes absolute here, so the label is position+1 and the played check compares
        // directly with initPos. For example, bind position 17 on a page starting at 40 shows
        // "58".
        position = position + start;
        holder.setText(String.valueOf(position + 1));
        boolean playIndex = position == initPos;
        if (playIndex) {
            playedMVHolder = holder;
        }
        // Every row is recolored, so recycled views drop an old highlight.
        holder.market(this, playIndex);
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_vod_juji_item_layout, parent, false));
    }

    /**
     * Forwards clicks with the page-relative adapter position, or RecyclerView.NO_POSITION if the
     * view has left the list.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public JuJiItemAdapter hostCls;
        public MOnClickListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == this.hostCls) {
                return;
            }
            // Any exception, for example after release has nulled rv or the list, is caught and
            // ends the loop for that event.
            try {
                final int position = this.hostCls.rv.getChildAdapterPosition(v);
                for (int i = 0; i < this.hostCls.onRvItemListenerNum; ++i) {
                    this.hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
        public void release() {
            this.hostCls = null;
        }
    }
    public static class MOnKeyListener implements View.OnKeyListener {
        public JuJiItemAdapter hostCls;
        public MOnKeyListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Up events are skipped, so listeners see down events, including auto-repeats.
            if (KeyEvent.ACTION_UP != event.getAction() && null != hostCls) {
                try {
                    final int position = this.hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0; i < hostCls.onRvItemListenerNum; ++i) {
                        hostCls.onRvItemListeners.get(i).onItemKey(view, position, event, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Returning false lets the view's normal key handling, such as focus movement, still
            // run.
            return false;
        }

        public void release() {
            this.hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public JuJiItemAdapter hostCls;

        public MOnFocusChangeListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (null == this.hostCls) {
                return;
            }
            // Only focus gain is reported; losing focus sends nothing.
            if (hasFocus) {
                try {
                    final int position = this.hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0; i < this.hostCls.onRvItemListenerNum; ++i) {
                        this.hostCls.onRvItemListeners.get(i).onItemSelected(view, position);
                    }
                } catch (Exception e) {
                }
            }
        }

        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * The item layout's root must be a TextView, since the constructor casts itemView directly.
     */
    public static class MVHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void handleFocus(boolean f) {
            EXUtils.focusV(itemView, f, true);
        }

        public void initListener(JuJiItemAdapter adapter) {
            if (null != adapter && null != textView) {
                textView.setOnClickListener(adapter.mOnClickListener);
                textView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                textView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        /**
         * true applies the adapter's color and false resets the row to white.
         */
        public void market(JuJiItemAdapter adapter, boolean isPlay) {
            textView.setTextColor(isPlay ? adapter.marketColorResId : Color.WHITE);
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }
}
