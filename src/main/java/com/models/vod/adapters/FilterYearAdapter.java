/*
 * Shows a leading label followed by forty years counting back from the current year, and reports
 * clicks, key presses and focus gains on its items to registered OnRvItemListener objects. Every
 * bound holder gets the same three forwarding listeners, and each of them reads the item position
 * from the RecyclerView when the event arrives. selIndex follows the item focused by setSelection,
 * while endSelIndex decides which item is drawn in the highlight colour at bind time. loadDatas
 * must run before any item appears, and the RecyclerView must be attached before setSelection or a
 * non-negative setEndSelIndex is called.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilterYearAdapter extends RecyclerView.Adapter<FilterYearAdapter.MVHolder> {
    /**
     * Set by loadDatas to the current calendar year; with startYear Y, position 1 shows Y and
     * position 40 shows Y-39.
     */
    public int startYear;
    public String firstText;

    public static class MVHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MVHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }

        public void setText(String txt){ textView.setText(txt); }
        public String getText(){ return textView.getText().toString(); }

        /**
         * Uses the adapter's highlight colour when isMaket is true and white otherwise; only the
         * text colour changes, never focus.
         */
        public void market(FilterYearAdapter adapter, boolean isMaket){
            int color = isMaket ? adapter.marketColorResId : Color.WHITE;
            textView.setTextColor(color);
        }

        public void handleFocus(boolean focus){
            EXUtils.focusV(itemView, focus, true);
        }

        /**
         * Every holder receives the same three listener instances; after release these fields are
         * null, so a later bind passes null and clears the handlers.
         */
        public void initListener(FilterYearAdapter adapter){
            if(adapter != null && itemView != null){
                itemView.setOnClickListener(adapter.mOnClickListener);
                itemView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                itemView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }
    }

    public MOnClickListener mOnClickListener;
    /**
     * Because the position is read from rv at click time, a recycled view reports the position it
     * currently shows.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public FilterYearAdapter hostCls;

        public MOnClickListener(FilterYearAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if(hostCls == null)
                return;
            try{
                int pos = hostCls.rv.getChildAdapterPosition(v);
                // The loop runs on onRvItemListenerNum, which add and delete keep equal to the
                // list size; an exception from any listener ends the loop and is dropped.
                for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                    hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            }catch (Exception e){}
        }

        public void release(){ hostCls = null; }
    }

    public MOnKeyListener mOnKeyListener;
    public static class MOnKeyListener implements View.OnKeyListener {
        public FilterYearAdapter hostCls;

        public MOnKeyListener(FilterYearAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except ACTION_UP is forwarded, so listeners see key-down and repeat
            // events but not the release.
            if(event.getAction() != KeyEvent.ACTION_UP){
                if(hostCls != null){
                    try{
                        int pos = hostCls.rv.getChildAdapterPosition(v);
                        for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                            hostCls.onRvItemListeners.get(i).onItemKey(v, pos, event, keyCode);
                        }
                    }catch (Exception e){}
                }
            }
            // Returning false leaves the event unconsumed, so the view system's default handling,
            // such as focus movement, still runs.
            return false;
        }

        public void release(){ hostCls = null; }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public FilterYearAdapter hostCls;

        public MOnFocusChangeListener(FilterYearAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hostCls == null)
                return;
            if(hasFocus){
                try{
                    int pos = hostCls.rv.getChildAdapterPosition(v);
                    for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, pos);
                    }
                }catch (Exception e){}
            }
        }

        public void release(){ hostCls = null; }
    }

    private void initListener(){
        // Old instances are released first, so any view still holding them stops forwarding to
        // this adapter.
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }
    private void releaseListener(){
        if(mOnClickListener != null){
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if(mOnKeyListener != null){
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if(mOnFocusChangeListener != null){
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    public RecyclerView rv;
    public MVHolder selMVHolder;
    public int marketColorResId;
    public List<OnRvItemListener> onRvItemListeners;
    public int onRvItemListenerNum;
    public int size;
    public int selIndex;
    public int endSelIndex;
    public int itemWidth;

    public FilterYearAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
        // rv is still null here; setEndSelIndex(-1) returns before it reads rv, which is why it
        // can be called before attach.
        this.resetSelIndex();
        this.resetEndSelIndex();
        this.initListener();
        this.onRvItemListeners = new ArrayList<>();
        this.marketColorResId = Color.parseColor("#2cfcf9");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listeners and the selection methods read rv, so they depend on this call having run.
        this.rv = recyclerView;
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_category_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Each item is forced to the width passed to the constructor, overriding the layout's own
        // width.
        lp.width = itemWidth;
        view.setLayoutParams(lp);
        return new MVHolder(view);
    }

    @Override
    public void onBindViewHolder(MVHolder holder, int position) {
        // Position 0 shows firstText, the rest count down from the current year
        holder.setText((0 == position) ? firstText : String.valueOf(startYear-(position-1)));
        // The highlight follows endSelIndex, not selIndex, so moving focus with setSelection does
        // not change which item is coloured when it is rebound.
        boolean isSel = position == endSelIndex;
        holder.market(this, isSel);
        holder.initListener(this);
        // A holder rebound to another year stops being the selected one.
        if(isSel)
            selMVHolder = holder;
        else if(selMVHolder == holder)
            selMVHolder = null;
    }

    @Override
    public int getItemCount() { return size; }

    /**
     * Puts both indices on curSelIndex and rebinds everything, and the holder bound at that
     * position becomes selMVHolder.
     */
    public void loadDatas(String firstTxt, int curSelIndex){
        firstText = firstTxt;
        startYear = Calendar.getInstance().get(Calendar.YEAR);
        // firstText item plus 40 years
        size = 41;
        selIndex = curSelIndex;
        endSelIndex = curSelIndex;
        notifyDataSetChanged();
    }
    public void setSelIndex(int index){
        selIndex = index;
    }
    public void resetSelIndex(){ setSelIndex(-1); }
    /**
     * A negative index only stores the value and leaves selMVHolder as it was. Otherwise the
     * holder is looked up and is null when that position is not laid out.
     */
    public void setEndSelIndex(int index){
        endSelIndex = index;
        if(endSelIndex < 0)
            return;
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(endSelIndex);
    }
    public void resetEndSelIndex(){ setEndSelIndex(-1); }
    public int getSelIndex(){ return selIndex; }
    public int getEndSelIndex(){ return endSelIndex; }

    /**
     * A listener already in the list is ignored, so no listener is called twice for one event; the
     * counter rises only on a real add.
     */
    public void addRvItemListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener == null || onRvItemListeners == null)
            return;
        int pos = onRvItemListeners.indexOf(onRvItemListener);
        if(pos < 0){
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum++;
        }
    }
    public void delVodKindListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener == null || onRvItemListeners == null)
            return;
        int pos = onRvItemListeners.indexOf(onRvItemListener);
        if(pos >= 0){
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum--;
        }
    }

    /**
     * Indices outside 0..size-1 are ignored. If the item is on screen it is focused at once.
     * Otherwise the list scrolls to it and a posted task retries after layout, and selIndex
     * changes only once a holder is found.
     */
    public void setSelection(final int index){
        if(index < 0 || index >= size)
            return;
        // This replaces selMVHolder with the focused item, so a later marketEndSel colours this
        // item rather than the one at endSelIndex.
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(index);
        if(null == selMVHolder){
            rv.scrollToPosition(index);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if(rv == null)
                        return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(index);
                    if(selMVHolder != null){
                        selIndex = index;
                        selMVHolder.handleFocus(true);
                    }
                }
            });
        }else{
            selIndex = index;
            selMVHolder.handleFocus(true);
        }
    }

    /**
     * Colours whichever holder selMVHolder now holds, which may have been set by bind,
     * setEndSelIndex or setSelection.
     */
    public void marketEndSel(){
        if(selMVHolder != null)
            selMVHolder.market(this, true);
    }

    /**
     * endSelIndex is left unchanged, so the next bind of that position colours it again.
     */
    public void resumeEndSel(){
        if(selMVHolder != null)
            selMVHolder.market(this, false);
    }

    /**
     * Clearing rv makes pending posted tasks return early; registered OnRvItemListener objects
     * stay in the list.
     */
    public void release(){
        rv = null;
        selMVHolder = null;
        releaseListener();
    }

    public MVHolder getSelMVHolder(){ return selMVHolder; }
}
