/*
 * Shows a list of VODKind entries as fixed-width text rows in a RecyclerView and passes clicks,
 * key presses and focus gains on those rows to registered OnRvItemListener callbacks. It keeps two
 * indices. selIndex is the row the caller has moved to. endSelIndex is the committed choice, which
 * is drawn in the highlight color and whose holder is cached in selMVHolder. setDatas replaces the
 * list and sets both indices together. The adapter must be attached, which fills rv, before
 * setSelection or a non-negative setEndSelIndex is called. Every row view shares one instance of
 * each listener type, and release cuts those listeners off from the adapter.
 */
package com.models.crvod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.vod.datas.VODKind;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.MVHolder> {

    /**
     * The adapter owns this list once it is passed to setDatas: clearDatas empties it when a
     * different list replaces it, and again on release.
     */
    public ArrayList<VODKind> datas;
    /**
     * Cached length of datas, or 0 when datas is null; getItemCount and the bounds checks read
     * this value instead of the list.
     */
    public int size;

    /**
     * Position the caller last moved to; -1 means none.
     */
    public int selIndex;
    /**
     * Position of the committed choice, which onBindViewHolder draws in the highlight color; -1
     * means none.
     */
    public int endSelIndex;

    /**
     * Holder of the highlighted row while that row is laid out, set by binding, setEndSelIndex and
     * setSelection; it can be null when the row is off screen.
     */
    public MVHolder selMVHolder;

    public int itemWidth;

    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Add and delete keep this equal to the size of onRvItemListeners, and the dispatch loops
     * count up to it.
     */
    public int onRvItemListenerNum;

    /**
     * An ARGB color int parsed from hex text, used as the text color of the highlighted row.
     */
    public int marketColorResId;

    public FilterCategoryAdapter(int _itemWidth) {
        super();
        itemWidth = _itemWidth;

        // With -1, setEndSelIndex returns before it touches rv, which is still null here because
        // the adapter is not attached yet.
        resetSelIndex();
        resetEndSelIndex();

        initListener();

        onRvItemListeners = new ArrayList<>();

        marketColorResId = Color.parseColor("#2cfcf9");
    }

    private void clearDatas() {
        if (datas != null) {
            datas.clear();
            datas = null;
        }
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

    public void addRvItemListener(final OnRvItemListener onRvItemListener) {
        if (onRvItemListener == null)return;
        // A listener that is already registered is ignored, so it is called only once per event.
        if (onRvItemListeners != null && onRvItemListeners.indexOf(onRvItemListener) < 0) {
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum++;
        }
    }

    public void delVodKindListener(final OnRvItemListener onRvItemListener) {
        if (onRvItemListener == null)return;
        if (onRvItemListeners != null && onRvItemListeners.indexOf(onRvItemListener) >= 0) {
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum--;
        }
    }

    public int getEndSelIndex() {
        return endSelIndex;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public VODKind getItemObject(int position) {
        // Out-of-range positions, including -1 from a view with no adapter position, give null
        // instead of throwing.
        return size > position && position >= 0 ? datas.get(position) : null;
    }

    public int getSelIndex() {
        return selIndex;
    }

    public MVHolder getSelMVHolder() {
        return selMVHolder;
    }

    public void marketEndSel() {
        if (selMVHolder != null) {
            selMVHolder.market(this, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the listeners and setSelection can map views to positions; release sets it back
        // to null.
        rv = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        holder.setText(datas.get(position));
        // Every bind recolors the row, so a recycled view that held the highlight goes back to the
        // normal color unless it now sits at endSelIndex.
        boolean endFlag = position == endSelIndex;
        holder.market(this, endFlag);
        // Reattaches the shared listeners; the position is not captured here but looked up from
        // the view when each event fires.
        holder.initListener(this);

        if (endFlag) {
            selMVHolder = holder;
        }
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemV = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_category_item, parent, false);
        ViewGroup.LayoutParams itemVLp = itemV.getLayoutParams();
        // Every row gets the same width, fixed by the constructor argument.
        itemVLp.width = itemWidth;
        itemV.setLayoutParams(itemVLp);
        return new MVHolder(itemV);
    }

    public void release() {
        rv = null;
        selMVHolder = null;
        clearDatas();
        // The listeners stay set on the row views but lose their host, so any later event returns
        // early.
        releaseListener();
    }

    public RecyclerView rv;

    public void resetEndSelIndex() {
        setEndSelIndex(-1);
    }

    public void resetSelIndex() {
        setSelIndex(-1);
    }

    public void resumeEndSel() {
        if (selMVHolder != null) {
            selMVHolder.market(this, false);
        }
    }

    public void setDatas(ArrayList<VODKind> _datas, int selIndex) {
        // Only a different list is cleared, so passing the same instance again does not empty the
        // list being set.
        if (datas != _datas) {
            clearDatas();
        }
        datas = _datas;
        size = datas == null ? 0 : datas.size();
        // Both indices start at the given position; for example, setDatas(list, 2) highlights the
        // third row and also treats it as the current one.
        endSelIndex = selIndex;
        this.selIndex = endSelIndex;
        notifyDataSetChanged();
    }

    public void setEndSelIndex(int endSelIndex) {
        this.endSelIndex = endSelIndex;
        if (this.endSelIndex < 0)return;
        // This is null when that position is not laid out; onBindViewHolder fills it in once the
        // row is bound.
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(endSelIndex);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(final int selection) {
        // Positions outside 0..size-1 are ignored.
        if (selection < 0 || selection >= size)return;
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        // The row is not laid out, so the view scrolls there first and looks the row up again in a
        // task posted to its message queue, which runs after that layout pass.
        if (selMVHolder == null) {
            rv.scrollToPosition(selection);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    // release may have run before this posted task.
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                    // If the row is still not laid out, nothing changes and selIndex keeps its old
                    // value.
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

    public static class MOnClickListener implements View.OnClickListener {

        public FilterCategoryAdapter hostCls;

        public MOnClickListener(FilterCategoryAdapter _hostCls) {
            hostCls = _hostCls;
        }

        @Override
        public void onClick(View view) {
            if (hostCls == null)return;
            try {
                // getChildAdapterPosition gives -1 for a view that has no adapter position, and
                // that value is passed on to the listeners as is.
                final int position = hostCls.rv.getChildAdapterPosition(view);
                // An exception from any listener ends the loop and is dropped, so the listeners
                // after it miss that event.
                for (int i = 0; i < hostCls.onRvItemListenerNum; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(view, position);
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }

    }

    public static class MOnKeyListener implements View.OnKeyListener {

        public FilterCategoryAdapter hostCls;

        public MOnKeyListener(FilterCategoryAdapter _hostCls) {
            hostCls = _hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Every action except ACTION_UP is acted on, so a held key reports each repeat.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                if (hostCls != null) {
                    try {
                        final int position = hostCls.rv.getChildAdapterPosition(view);
                        for (int i = 0; i < hostCls.onRvItemListenerNum; i++) {
                            hostCls.onRvItemListeners.get(i).onItemKey(view, position, keyEvent, keyCode);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Returning false leaves the key unconsumed, so the default focus movement still
            // happens after the listeners run.
            return false;
        }

        public void release() {
            hostCls = null;
        }

    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {

        public FilterCategoryAdapter hostCls;

        public MOnFocusChangeListener(FilterCategoryAdapter _hostCls) {
            hostCls = _hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean show) {
            if (hostCls == null)return;
            try {
                final int position = hostCls.rv.getChildAdapterPosition(view);
                final MVHolder mvHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);
                if (mvHolder != null) {
                    // Marks the text selected while the row has focus and unselected when focus
                    // leaves; a TextView with marquee ellipsizing scrolls only while it is
                    // selected.
                    mvHolder.scrollText(show);
                }
                // Only focus gain is reported to the listeners.
                if (show) {
                    for (int i = 0; i < hostCls.onRvItemListenerNum; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(view, position);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }

    }

    public static class MVHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MVHolder(@NonNull View itemV) {
            super(itemV);
            textView = (TextView) itemV.findViewById(R.id.vod_filter_category_item_text_v);
        }

        public void handleFocus(boolean flag) {
            EXUtils.focusV(itemView, flag, true);
        }

        public void initListener(final FilterCategoryAdapter filterCategoryAdapter) {
            if (filterCategoryAdapter == null || itemView == null)return;
            itemView.setOnClickListener(filterCategoryAdapter.mOnClickListener);
            itemView.setOnFocusChangeListener(filterCategoryAdapter.mOnFocusChangeListener);
            itemView.setOnKeyListener(filterCategoryAdapter.mOnKeyListener);
        }

        public void market(FilterCategoryAdapter filterCategoryAdapter, boolean flag) {
            // -1, read as an ARGB int, is opaque white, the color of rows that are not
            // highlighted.
            textView.setTextColor(flag ? filterCategoryAdapter.marketColorResId : -1);
        }

        public void scrollText(boolean flag) {
            textView.setSelected(flag);
        }

        public void setText(VODKind vodKind) {
            textView.setText(vodKind.getName());
        }

    }

}
