/*
 * Fills a RecyclerView with fixed-width year choices and passes clicks, key presses and focus
 * gains on those rows to registered OnRvItemListener callbacks. The first row shows a label
 * supplied by the caller, followed by the current calendar year and the years before it. Row text
 * is worked out from the position in onBindViewHolder rather than stored, so loadDatas only sets
 * the label, the start year and the row count. selIndex tracks the row moved to, and endSelIndex
 * tracks the committed choice, which is drawn in the highlight color and whose holder is cached in
 * selMVHolder. The adapter must be attached, which sets rv, before setSelection or a non-negative
 * setEndSelIndex is used.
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
import com.renbevia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilterYearAdapter extends RecyclerView.Adapter<FilterYearAdapter.MVHolder> {

    public String firstText;
    /**
     * The year shown at position 1; each later position shows one year earlier.
     */
    public int startYear;
    /**
     * Stays 0 until loadDatas runs, so the list is empty before then.
     */
    public int size;

    public int selIndex;
    /**
     * Position of the committed choice, drawn in the highlight color; -1 means none.
     */
    public int endSelIndex;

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

    public FilterYearAdapter(int _itemWidth) {
        super();
        itemWidth = _itemWidth;

        resetSelIndex();
        // With -1, setEndSelIndex returns before it touches rv, which is still null until the
        // adapter is attached.
        resetEndSelIndex();

        initListener();

        onRvItemListeners = new ArrayList<>();

        marketColorResId = Color.parseColor("#2cfcf9");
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

    public int getSelIndex() {
        return selIndex;
    }

    public MVHolder getSelMVHolder() {
        return selMVHolder;
    }

    public void loadDatas(String firstText, int selIndex) {
        this.firstText = firstText;
        // The year is read from the default calendar once per call, so the years shown stay fixed
        // until loadDatas runs again.
        Calendar c = Calendar.getInstance();
        startYear = c.get(Calendar.YEAR);
        // first entry plus the current year and the 39 years before it
        size = 41;

        this.selIndex = selIndex;
        // Both indices get the given position, so that row is highlighted and current at the same
        // time.
        this.endSelIndex = this.selIndex;
        notifyDataSetChanged();
    }

    public void marketEndSel() {
        if (selMVHolder != null) {
            selMVHolder.market(this, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        // Position 0 shows firstText, and position p ≥ 1 shows startYear - (p - 1); with startYear
        // Y, position 1 shows Y and position 40 shows Y - 39.
        holder.setText(position == 0 ? firstText : String.valueOf(startYear - (position - 1)));
        boolean endFlag = position == endSelIndex;
        holder.market(this, endFlag);
        holder.initListener(this);

        if (endFlag) {
            selMVHolder = holder;
        } else if (selMVHolder == holder) {
            selMVHolder = null;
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
        // Only the RecyclerView, the cached holder and the listener hosts are dropped; firstText
        // and size keep their loaded values.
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
        if (selection < 0 || selection >= size)return;
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        // The row is not laid out, so the view scrolls there first and looks the row up again in a
        // posted task that runs after the layout pass.
        if (selMVHolder == null) {
            rv.scrollToPosition(selection);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    // release may have run before this posted task.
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

    public static class MOnClickListener implements View.OnClickListener {

        public FilterYearAdapter hostCls;

        public MOnClickListener(FilterYearAdapter _hostCls) {
            hostCls = _hostCls;
        }

        @Override
        public void onClick(View view) {
            if (hostCls == null)return;
            try {
                // getChildAdapterPosition gives -1 for a view with no adapter position, and that
                // value reaches the listeners unchanged.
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

        public FilterYearAdapter hostCls;

        public MOnKeyListener(FilterYearAdapter _hostCls) {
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
            // happens.
            return false;
        }

        public void release() {
            hostCls = null;
        }

    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {

        public FilterYearAdapter hostCls;

        public MOnFocusChangeListener(FilterYearAdapter _hostCls) {
            hostCls = _hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean show) {
            if (hostCls == null)return;
            // Losing focus does nothing; gaining focus is reported with the view's position at
            // that moment.
            if (show) {
                try {
                    final int position = hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0; i < hostCls.onRvItemListenerNum; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(view, position);
                    }
                } catch (Exception e) {
                }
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

        public String getText() {
            // Returns the text as displayed: firstText, or a year written as decimal digits.
            return textView.getText().toString();
        }

        public void handleFocus(boolean flag) {
            EXUtils.focusV(itemView, flag, true);
        }

        public void initListener(final FilterYearAdapter filterCategoryAdapter) {
            if (filterCategoryAdapter == null || itemView == null)return;
            itemView.setOnClickListener(filterCategoryAdapter.mOnClickListener);
            itemView.setOnFocusChangeListener(filterCategoryAdapter.mOnFocusChangeListener);
            itemView.setOnKeyListener(filterCategoryAdapter.mOnKeyListener);
        }

        public void market(FilterYearAdapter filterCategoryAdapter, boolean flag) {
            // -1, read as an ARGB int, is opaque white, the color of rows that are not
            // highlighted.
            textView.setTextColor(flag ? filterCategoryAdapter.marketColorResId : -1);
        }

        public void setText(String text) {
            textView.setText(text);
        }

    }

}
