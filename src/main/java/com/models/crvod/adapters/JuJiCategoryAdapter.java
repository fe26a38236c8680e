/*
 * Lists category labels as text rows in a RecyclerView and colors the row whose index equals
 * srcSelIndex, leaving every other row white. Each bound row gets the same three listener objects,
 * which turn clicks, non-up key events and focus gains into calls on every registered
 * OnRvItemListener, passing the row's adapter position. selIndex follows the row chosen through
 * setSelection or setSrcSelIndex. playedMVHolder keeps the colored row so that resumePlayedItem
 * can whiten it. rv is only set in onAttachedToRecyclerView, so the methods that look up holders
 * need the adapter attached first; release drops rv, the data and the listener list.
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

public class JuJiCategoryAdapter extends RecyclerView.Adapter<JuJiCategoryAdapter.MVHolder> {
    public final static String TAG = JuJiCategoryAdapter.class.getSimpleName();
    public List<String> datas;
    public RecyclerView rv;
    public MVHolder selMVHolder;
    public MVHolder playedMVHolder;
    /**
     * Row count reported to the RecyclerView. loadDatas sets it from the list and clearDatas
     * zeroes it, and it is also the upper bound that setSelection checks.
     */
    public int size;
    public int selIndex;
    /**
     * Index of the played row. It starts at -1, so no row matches in onBindViewHolder until
     * setSrcSelIndex is called.
     */
    public int srcSelIndex;
    /**
     * Holds the color int read once from resources, which MVHolder.market applies to the played or
     * marked row.
     */
    public int marketColorResId;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Count of entries in onRvItemListeners, changed only when add or delete really changes the
     * list. The three listener classes loop up to this value.
     */
    public int onRvItemListenerNum;

    public JuJiCategoryAdapter(Context context) {
        // The listeners are built before any row binds, because onBindViewHolder hands these same
        // instances to every row.
        initListener();
        onRvItemListeners = new ArrayList<>();
        marketColorResId = context.getResources().getColor(R.color.cr_vod_main_kind_text_color);
        srcSelIndex = -1;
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

    /**
     * Adds a listener at most once, so an equal instance already in the list is ignored. A null
     * listener, or a call after release has nulled the list, does nothing.
     */
    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        if (onRvItemListener != null && null != onRvItemListeners) {
            int index = onRvItemListeners.indexOf(onRvItemListener);
            if (index < 0) {
                onRvItemListeners.add(onRvItemListener);
                ++onRvItemListenerNum;
            }
        }
    }

    /**
     * Nulls datas and resets size, so no rebind before loadDatas reads the null list.
     */
    public void clearDatas() {
        if (null != datas) {
            datas.clear();
            datas = null;
        }
        size = 0;
        notifyDataSetChanged();
    }

    /**
     * Unknown or null listeners, and calls after release, leave both the list and the count
     * unchanged.
     */
    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        if (onRvItemListener != null && null != onRvItemListeners) {
            int index = onRvItemListeners.indexOf(onRvItemListener);
            if (index >= 0) {
                onRvItemListeners.remove(onRvItemListener);
                --onRvItemListenerNum;
            }
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public int getSelIndex() {
        return selIndex;
    }

    public int getSrcSelIndex() {
        return srcSelIndex;
    }

    /**
     * A null list gives zero rows. The holder references are dropped because notifyDataSetChanged
     * may rebind those views to other items.
     */
    public void loadDatas(List<String> datas) {
        this.selMVHolder = null;
        this.playedMVHolder = null;
        this.datas = datas;
        size = null != datas ? datas.size() : 0;
        notifyDataSetChanged();
    }

    /**
     * Colors the row at selIndex. If that row is not laid out, the lookup returns null, nothing is
     * colored and selMVHolder stays null.
     */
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

    public void release() {
        clearDatas();
        this.rv = null;
        if (null != onRvItemListeners) {
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    /**
     * Undoes marketCurItem by setting the row at selIndex back to white.
     */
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

    public void setSelIndex(int selIndex) {
        MLog.d(TAG, String.format("setSelIndex %d", selIndex));
        this.selIndex = selIndex;
    }

    /**
     * Values outside 0 to size-1, such as -1, are ignored and leave selIndex unchanged.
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
                        if (rv == null) return;
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                        if (null != selMVHolder) {
                            // selIndex only moves once a holder is found, so a lookup that still
                            // fails keeps the old index.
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

    /**
     * Makes the played row the selected row as well. For example, setSrcSelIndex(3) sets both
     * indexes to 3, colors row 3 if it is laid out, and stores that holder (or null) as
     * playedMVHolder.
     */
    public void setSrcSelIndex(int srcSelIndex) {
        MLog.d(TAG, String.format("setSrcSelIndex %d", srcSelIndex));
        this.srcSelIndex = srcSelIndex;
        this.selIndex = srcSelIndex;
        marketCurItem();
        this.playedMVHolder = selMVHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        // A recycled view landing on the played index takes the color and becomes playedMVHolder.
        // Every other row is reset to white, so reused views do not keep an old color.
        boolean isPlayIndex = position == srcSelIndex;
        if (isPlayIndex) {
            this.playedMVHolder = holder;
        }
        holder.market(this, isPlayIndex);
        holder.setText(datas.get(position));
        // Setting the listeners on every bind only re-attaches the three shared objects; no new
        // listeners are created.
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_vod_juji_cate_layout, parent, false));
    }

    /**
     * getChildAdapterPosition gives the row's adapter position, or RecyclerView.NO_POSITION if the
     * view is no longer in the list.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public JuJiCategoryAdapter hostCls;

        public MOnClickListener(JuJiCategoryAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == this.hostCls) {
                return;
            }
            // Any exception, for example from rv or the listener list being null after release, is
            // caught. It also ends the loop, so the remaining listeners miss that event.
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
        public JuJiCategoryAdapter hostCls;

        public MOnKeyListener(JuJiCategoryAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Up events are skipped, so listeners see down events, including auto-repeats, for
            // each press.
            if (KeyEvent.ACTION_UP != event.getAction() && null != hostCls) {
                try {
                    final int position = this.hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0; i < hostCls.onRvItemListenerNum; ++i) {
                        hostCls.onRvItemListeners.get(i).onItemKey(view, position, event, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Returning false leaves the key to the view's normal handling, such as focus
            // movement.
            return false;
        }

        public void release() {
            this.hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public JuJiCategoryAdapter hostCls;

        public MOnFocusChangeListener(JuJiCategoryAdapter hostCls) {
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

        public void initListener(JuJiCategoryAdapter curOwnerCrs) {
            if (null != curOwnerCrs && null != textView) {
                textView.setOnClickListener(curOwnerCrs.mOnClickListener);
                textView.setOnFocusChangeListener(curOwnerCrs.mOnFocusChangeListener);
                textView.setOnKeyListener(curOwnerCrs.mOnKeyListener);
            }
        }

        /**
         * true applies the adapter's color and false resets the row to white.
         */
        public void market(JuJiCategoryAdapter curOwnerCrs, boolean isScanPlay) {
            setTextColor(isScanPlay ? curOwnerCrs.marketColorResId : Color.WHITE);
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }
    }
}
