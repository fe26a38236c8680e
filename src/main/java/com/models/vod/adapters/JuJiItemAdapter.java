/*
 * Displays one window of numbered buttons, covering absolute indices from start (inclusive) to end
 * (exclusive), and forwards item clicks, key presses and focus gains to registered
 * OnRvItemListener objects. loadDatas sets the window and the played index, rebinds every row, and
 * can move focus after the next layout pass. Bound rows show index + 1, and the row whose index
 * equals initPos gets the highlight color. playedMVHolder and selMVHolder cache the highlighted
 * and focused rows. Three listener objects are shared by all rows and reach back into the adapter
 * for rv and the callback list, so rv must be attached before rows are used.
 */
package com.models.vod.adapters;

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
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class JuJiItemAdapter extends RecyclerView.Adapter<JuJiItemAdapter.MVHolder> {
    public static final String TAG = "JuJiItemAdapter";

    /**
     * 当前Adapter持有的start,end
     */
    public int start, end;
    /**
     * Cleared by loadDatas because a full rebind can hand these holders to other positions.
     */
    public MVHolder playedMVHolder, selMVHolder;
    /**
     * Item count, set to end - start by loadDatas; it is 0 before that, so the list starts empty.
     */
    public int size = 0;
    /**
     * Holds a resolved color value from getColor, not a resource id; market passes it straight to
     * setTextColor.
     */
    public int marketColorResId;
    public RecyclerView rv;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Kept equal to the list size by add and delete; the dispatch loops iterate up to this count.
     */
    public int onRvItemListenerNum;

    /**
     * Position of the focused row within this window, counted from start rather than absolute.
     */
    public int selIndex;
    /**
     * Absolute index of the played item, or -1 for none; onBindViewHolder compares it against
     * position + start.
     */
    public int initPos;

    /**
     * The listener objects are created once here and shared by every holder bound later.
     */
    public JuJiItemAdapter(Context context) {
        initListener();
        onRvItemListeners = new ArrayList<>();
        marketColorResId = context.getResources().getColor(R.color.vod_main_kind_text_color);
    }

    private void initListener() {
        // Cuts the back reference of any previous listener objects before new ones replace them.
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

    public void addRvItemListener(OnRvItemListener listener) {
        if (listener == null || onRvItemListeners == null) {
            return;
        }
        // Duplicates are ignored so a listener is not notified twice for one event.
        if (onRvItemListeners.indexOf(listener) < 0) {
            onRvItemListeners.add(listener);
            ++onRvItemListenerNum;
        }
    }

    public void delVodKindListener(OnRvItemListener listener) {
        if (listener == null || onRvItemListeners == null) {
            return;
        }
        int index = onRvItemListeners.indexOf(listener);
        if (index >= 0) {
            onRvItemListeners.remove(listener);
            --onRvItemListenerNum;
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
     * rv.post is called without a null check, so this must run after onAttachedToRecyclerView.
     * Example: start 40, end 80 and initPos 45 give size 40 and selIndex 5, and the row at
     * position 5 reads "46" and is highlighted when bound.
     */
    public void loadDatas(int start, int end, int initPos, final boolean reqFocus) {
        MLog.d(TAG, String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", start, end, initPos, reqFocus));

        selMVHolder = null;
        playedMVHolder = null;
        this.start = start;
        this.end = end;
        this.size = end - start;
        // initPos -1 means nothing is played, so the first row is selected.
        this.selIndex = initPos != -1 ? initPos % 40 : 0;
        this.initPos = initPos;

        // The rebind resets every row's color and listeners, and onBindViewHolder records
        // playedMVHolder again.
        notifyDataSetChanged();

        // Focus is requested on a later frame so the holders created by the rebind exist when
        // setSelection looks them up.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                if (reqFocus) {
                    // setSelection compares its argument against size, so it expects a page
                    // position. selIndex is passed because it is already relative to this page.
                    setSelection(selIndex);
                }
            }
        });

    }

    /**
     * 选中选集按钮
     */
    public void marketCurItem() {
        // findViewHolderForAdapterPosition returns null when that row is not laid out, and then
        // nothing is highlighted.
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (selMVHolder != null) {
            selMVHolder.market(this, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        rv = recyclerView;

    }

    /**
     * Half-open range: with start 40 and end 80, 79 is inside and 80 is not.
     */
    public boolean playPosInCurRv(int playPos) {
        return playPos >= start && playPos < end;
    }

    /**
     * Drops rv and all callbacks; runnables posted earlier see rv as null and return without
     * acting.
     */
    public void release() {
        rv = null;
        if (onRvItemListeners != null) {
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    /**
     * Restores white text on the row at selIndex, undoing marketCurItem.
     */
    public void resumeCurItem() {
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (selMVHolder != null) {
            selMVHolder.market(this, false);
        }
    }

    /**
     * Unhighlights the row that onBindViewHolder or setInitPos recorded as played.
     */
    public void resumePlayedItem() {
        if (playedMVHolder != null) {
            playedMVHolder.market(this, false);
        }
    }

    /**
     * Stores the absolute played index and, when it falls in this window, highlights its visible
     * row; for example, 45 maps to position 5. The previously played row is not reset here,
     * because resumePlayedItem does that.
     */
    public void setInitPos(int initPos) {
        this.initPos = initPos;
        if (playPosInCurRv(initPos)) {
            playedMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(initPos % 40);
            if (playedMVHolder != null) {
                playedMVHolder.market(this, true);
            }
        }
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(final int selection) {
        MLog.d(TAG, String.format("setSelection %d", selection));

        // Positions outside the window are ignored, so nothing happens while size is 0.
        if (selection < 0 || selection >= size) {
            return;
        }
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        // The row is not laid out yet, so the code scrolls it into view and retries after layout;
        // selIndex changes only if a holder is found.
        if (selMVHolder == null) {
            rv.scrollToPosition(selection);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                    if (selMVHolder != null) {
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

    @Override
    public void onBindViewHolder(@NonNull JuJiItemAdapter.MVHolder holder, int position) {
        // Turns the window position into the absolute index: start 40 and position 2 give index
        // 42, shown as "43".
        int index = position + start;
        holder.setText(String.valueOf(index + 1));
        boolean selected = index == initPos;
        if (selected) {
            // Remembers which holder shows the played item so resumePlayedItem can unhighlight it
            // later.
            playedMVHolder = holder;
        }
        // Each bound row gets its color set because a recycled holder may still carry the
        // highlight color.
        holder.market(this, selected);
        holder.initListener(this);
    }

    @NonNull
    @Override
    public JuJiItemAdapter.MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.
                vod_juji_item_layout, parent, false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated layout root must itself be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }

        public void handleFocus(boolean focused) {
            EXUtils.focusV(itemView, focused, true);
        }

        public void initListener(JuJiItemAdapter hostCls) {
            if (hostCls == null || textView == null) {
                return;
            }
            textView.setOnClickListener(hostCls.mOnClickListener);
            textView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            textView.setOnKeyListener(hostCls.mOnKeyListener);
        }

        public void market(JuJiItemAdapter hostCls, boolean selected) {
            textView.setTextColor(selected ? hostCls.marketColorResId : Color.WHITE);
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }

    public MOnClickListener mOnClickListener;

    public static class MOnClickListener implements View.OnClickListener {
        public JuJiItemAdapter hostCls;

        public MOnClickListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) {
                return;
            }
            try {
                // Callbacks receive the position within this window, not the absolute index.
                int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                // An exception from a null rv or from a callback is caught below and ends the loop
                // for the remaining listeners.
                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, childAdapterPosition);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Once the back reference is null, onClick returns at once.
         */
        public void release() {
            hostCls = null;
        }
    }

    public MOnKeyListener mOnKeyListener;

    public static class MOnKeyListener implements View.OnKeyListener {
        public JuJiItemAdapter hostCls;

        public MOnKeyListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up events are not dispatched; only down and repeat actions reach the callbacks.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (hostCls == null) {
                return false;
            }
            try {
                int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                    hostCls.onRvItemListeners.get(i).onItemKey(v, childAdapterPosition, event, keyCode);
                }
            } catch (Exception e) {
            }

            // Returning false leaves the event unconsumed, so the view's default key handling,
            // such as focus navigation, still runs.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public JuJiItemAdapter hostCls;

        public MOnFocusChangeListener(JuJiItemAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null) {
                return;
            }

            // Only focus gains are reported; losing focus notifies no one.
            if (hasFocus) {
                try {
                    int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, childAdapterPosition);
                    }
                } catch (Exception e) {
                }

            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
