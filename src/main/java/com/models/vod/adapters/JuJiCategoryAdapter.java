/*
 * Shows one text item for each string in a caller-supplied list and reports clicks, key presses
 * and focus gains on them to registered OnRvItemListener objects. It does this through three
 * listener instances shared by every holder. srcSelIndex marks the item drawn in the highlight
 * colour whenever it is bound, and that holder is remembered as playedMVHolder. selIndex follows
 * the item focused by setSelection and is the one recoloured by marketCurItem and resumeCurItem.
 * loadDatas replaces the list and forgets both remembered holders, and release clears the data,
 * the RecyclerView reference and the listener list.
 */
package com.models.vod.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class JuJiCategoryAdapter extends RecyclerView.Adapter<JuJiCategoryAdapter.MVHolder> {
    public static final String TAG = "JuJiCategoryAdapter";

    public MOnClickListener mOnClickListener;
    /**
     * The adapter position is read from rv when the event arrives, so a recycled view reports its
     * current position; an exception from any listener ends the loop and is dropped.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public JuJiCategoryAdapter hostCls;

        public MOnClickListener(JuJiCategoryAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if(hostCls == null)
                return;
            try{
                int pos = hostCls.rv.getChildAdapterPosition(v);
                // onRvItemListenerNum is kept equal to the list size by addRvItemListener and
                // delVodKindListener.
                for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                    hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            }catch (Exception e){}
        }

        public void release(){ hostCls = null; }
    }

    public MOnKeyListener mOnKeyListener;
    public static class MOnKeyListener implements View.OnKeyListener {
        public JuJiCategoryAdapter hostCls;

        public MOnKeyListener(JuJiCategoryAdapter hostCls) {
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
            // Returning false keeps the event unconsumed, so default handling such as focus
            // movement continues after the listeners.
            return false;
        }

        public void release(){ hostCls = null; }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public JuJiCategoryAdapter hostCls;

        public MOnFocusChangeListener(JuJiCategoryAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hostCls == null)
                return;
            // Only gaining focus is reported; losing focus is ignored.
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
        // Releasing first makes any earlier instances stop forwarding to this adapter.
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

    public static class MVHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MVHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout is cast straight to TextView, so it must be one; it
            // also receives the listeners.
            textView = (TextView) itemView;
        }

        public void setText(String str){ textView.setText(str); }
        public void setTextColor(int colorId){ textView.setTextColor(colorId); }

        public void handleFocus(boolean focus){
            EXUtils.focusV(itemView, focus, true);
        }

        public void market(JuJiCategoryAdapter adapter, boolean isMaket){
            int color = isMaket ? adapter.marketColorResId : Color.WHITE;
            textView.setTextColor(color);
        }

        public void initListener(JuJiCategoryAdapter adapter){
            if(adapter != null && textView != null){
                textView.setOnClickListener(adapter.mOnClickListener);
                textView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                textView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }
    }

    public MVHolder selMVHolder;
    public MVHolder playedMVHolder;
    public List<String> datas;
    public RecyclerView rv;
    public int marketColorResId;
    public List<OnRvItemListener> onRvItemListeners;
    public int onRvItemListenerNum;
    public int srcSelIndex;
    public int size;
    public int selIndex;

    public JuJiCategoryAdapter(Context context) {
        this.initListener();
        this.onRvItemListeners = new ArrayList<>();
        marketColorResId = context.getResources().getColor(R.color.vod_main_kind_text_color);
        // -1 means no source item, so no position is highlighted on bind until setSrcSelIndex
        // runs.
        srcSelIndex = -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // rv is read by the listeners and by every selection and colouring method, so those need
        // this call to have run.
        this.rv = recyclerView;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_juji_cate_layout, parent, false);
        return new MVHolder(view);
    }

    @Override
    public void onBindViewHolder(MVHolder holder, int position) {
        // Only the srcSelIndex position is highlighted and recorded. Bind never changes
        // selMVHolder.
        boolean isSel = position == srcSelIndex;
        if(isSel)
            playedMVHolder = holder;
        holder.market(this, isSel);
        // datas must be non-null whenever size is positive; loadDatas and clearDatas set the two
        // together.
        holder.setText(datas.get(position));
        holder.initListener(this);
    }

    /**
     * The caller's list is stored itself, so a later clearDatas empties that same list. A null
     * list counts as empty.
     */
    public void loadDatas(List<String> titles){
        selMVHolder = null;
        playedMVHolder = null;
        datas = titles;
        size = (datas == null) ? 0 : datas.size();
        notifyDataSetChanged();
    }

    /**
     * size is reset to zero, so no rebind before loadDatas reads the null list.
     */
    public void clearDatas(){
        if(datas != null){
            datas.clear();
            datas = null;
        }
        size = 0;
        notifyDataSetChanged();
    }
    public void setSelIndex(int index){
        MLog.d(TAG, String.format("setSelIndex %d", index));
        selIndex = index;
    }
    public int getSelIndex(){ return selIndex; }
    /**
     * Moves the source mark and the focus index to the same position and colours that holder if it
     * is laid out. It then makes that holder playedMVHolder, which is null if the item is off
     * screen. The previous played item is not recoloured here; resumePlayedItem does that. rv must
     * be set.
     */
    public void setSrcSelIndex(int index){
        MLog.d(TAG, String.format("setSrcSelIndex %d", index));
        srcSelIndex = index;
        selIndex = index;
        marketCurItem();
        playedMVHolder = selMVHolder;
    }
    public int getSrcSelIndex(){ return srcSelIndex; }

    /**
     * A listener already in the list is ignored, and the counter rises only on a real add.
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
    /**
     * An unregistered listener changes nothing; a removal lowers the counter that drives the
     * forwarding loops.
     */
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
     * Indices outside 0..size-1 are ignored. An off-screen item is scrolled to and then focused by
     * a posted task after layout, and selIndex changes only once a holder is found.
     */
    public void setSelection(final int index){
        MLog.d(TAG, String.format("setSelection %d", index));
        if(index < 0 || index >= size)
            return;
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(index);
        if(null == selMVHolder){
            rv.scrollToPosition(index);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    // release may have cleared rv before this task runs.
                    if(rv==null) return;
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
     * Only un-colours the holder remembered at bind time or by setSrcSelIndex, which may since
     * have been recycled for another position.
     */
    public void resumePlayedItem(){
        if(playedMVHolder != null)
            playedMVHolder.market(this, false);
    }
    /**
     * The holder is looked up fresh from selIndex on every call, so it matches the position
     * currently shown. If no holder is laid out there, selMVHolder becomes null and nothing is
     * coloured.
     */
    public void marketCurItem(){
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(selMVHolder != null)
            selMVHolder.market(this, true);
    }
    /**
     * Uses the same fresh lookup as marketCurItem, but paints the item white.
     */
    public void resumeCurItem(){
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(selMVHolder != null)
            selMVHolder.market(this, false);
    }

    /**
     * Once the listener list is null, addRvItemListener and delVodKindListener return at once.
     */
    public void release(){
        clearDatas();
        rv = null;
        if(onRvItemListeners != null){
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }
}
