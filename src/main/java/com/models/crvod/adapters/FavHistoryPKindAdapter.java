/*
 * Lists VODKind names, each in a SuperTextView cell, and forwards clicks, focus gains and non-up
 * key events on a cell to every registered OnRvItemListener with its adapter position. As in the
 * movie grid, one shared click, key and focus listener reaches back through hostCls and does
 * nothing once release has run. When the parent blocks descendant focus, the chosen kind is only
 * tinted through marketFocusV. resumeFocusV later restores white text and real focus on selIndex.
 */
package com.models.crvod.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.vod.datas.VODKind;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryPKindAdapter extends RecyclerView.Adapter<FavHistoryPKindAdapter.MVHolder> {

    public final static String TAG = "FavHistoryPKindAdapter";

    /**
     * Starts at 0, because the constructor never resets it; setSelection and loadDatas change it.
     */
    public int selIndex;
    public RecyclerView rv;
    /**
     * Parent captured at construction; loadDatas checks its descendant focusability to choose
     * between tinting and focusing.
     */
    public ViewGroup rvRootV;
    public LayoutInflater layoutInflater;
    /**
     * Item count reported to RecyclerView; 0 for a null list.
     */
    public int size;
    /**
     * Emptied and dropped by the next loadDatas call with another list, so callers must hand over
     * a list they no longer need.
     */
    public List<VODKind> datas;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Kept equal to the size of onRvItemListeners; the dispatch loops run up to this count.
     */
    public int onRvItemListenerNum;
    /**
     * Holds the resolved color value returned by getColor, not a resource id, so it goes straight
     * to setTextColor.
     */
    public int marketColorRes;

    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    public MVHolder selMVHolder;

    /**
     * rv must already have a ViewGroup parent, otherwise the cast throws. The listener instances
     * exist before any holder binds.
     */
    public FavHistoryPKindAdapter(Context ctx, RecyclerView rv){
        this.rv=rv;
        this.rvRootV = (ViewGroup) this.rv.getParent();
        this.layoutInflater=LayoutInflater.from(ctx);
        this.initListener();
        this.onRvItemListeners=new ArrayList<>();
        this.marketColorRes = ctx.getResources().getColor(R.color.cr_vod_main_kind_text_color);
    }

    private void clearDatas(){
        if(this.datas!=null){
            this.datas.clear();
            this.datas=null;
        }
    }

    private void initListener(){
        this.releaseListener();
        this.mOnClickListener = new MOnClickListener(this);
        this.mOnKeyListener = new MOnKeyListener(this);
        this.mOnFocusChangeListener= new MOnFocusChangeListener(this);
    }

    private void releaseListener(){
        if( this.mOnClickListener != null){
            this.mOnClickListener.release();
            this.mOnClickListener = null;
        }
        if( this.mOnKeyListener != null ){
            this.mOnKeyListener.release();
            this.mOnKeyListener = null;
        }
        if(this.mOnFocusChangeListener != null){
            this.mOnFocusChangeListener.release();
            this.mOnFocusChangeListener = null;
        }
    }

    /**
     * Null and duplicate listeners are ignored, which keeps onRvItemListenerNum in step with the
     * list.
     */
    public void addRvItemListener(OnRvItemListener listener){
        if(listener!=null && this.onRvItemListeners!=null && this.onRvItemListeners.indexOf(listener)<0){
            this.onRvItemListeners.add(listener);
            this.onRvItemListenerNum++;
        }
    }

    /**
     * Null or unknown listeners are ignored; the count drops only when a removal happens.
     */
    public void delVodKindListener(OnRvItemListener listener){
        if(listener!=null && this.onRvItemListeners!=null && this.onRvItemListeners.indexOf(listener)>=0){
            this.onRvItemListeners.remove(listener);
            this.onRvItemListenerNum--;
        }
    }

    /**
     * Returns null when selIndex lies outside the list, for example after loadDatas with initPos 5
     * on 3 kinds.
     */
    public VODKind getCurItemObject(){
        return getItemObject(this.selIndex);
    }

    @Override
    public int getItemCount() {
        return this.size;
    }

    /**
     * A null list or an out-of-range index gives null rather than an exception.
     */
    public VODKind getItemObject(int index){
        try{
            return this.datas.get(index);
        }catch (Exception ex){
            return null;
        }
    }

    public int getSelIndex(){
        return this.selIndex;
    }

    /**
     * Runs after layout. With items present, the chosen kind gets either the marker color, when
     * the parent blocks focus, or real focus. selIndex is set to initPos in both cases,
     * even when the list is empty.
     */
    public void loadDatas(List<VODKind> datas, final int initPos){
        // A different list empties the old one first; passing the same list again keeps its
        // contents.
        if(this.datas!=datas){
            this.clearDatas();
        }
        this.datas = datas;
        this.size=datas==null?0:datas.size();
        this.notifyDataSetChanged();

        this.rv.post(new Runnable() {
            @Override
            public void run() {
                if(rv==null){
                    return;
                }
                if(size>0){
                    if( rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS ){
                        // selIndex gets initPos first so the marker lands on the chosen kind.
                        selIndex=initPos;
                        marketFocusV();
                    }else{
                        // setSelection ignores an initPos outside 0..size-1: with 3 kinds and
                        // initPos 5, nothing is focused, yet 5 is still stored below. When the
                        // holder only appears after setSelection's own post, selIndex already
                        // holds initPos by then.
                        setSelection(initPos);
                    }
                }
                selIndex=initPos;
            }
        });
    }

    // Marks the selected kind with the marker color while the list cannot take focus.
    public void marketFocusV(){
        // Only a cell with a laid-out holder is tinted; if selIndex is off screen or out of range,
        // nothing changes. This must not be called after release, when rv is null.
        MVHolder holder = (MVHolder)rv.findViewHolderForAdapterPosition(this.selIndex);
        if(holder!=null) {
            holder.superTextView.setTextColor(this.marketColorRes);
        }
    }

    /**
     * Posted runnables then stop at the null rv check, and the listener instances drop their
     * adapter reference.
     */
    public void release(){
        this.rv=null;
        this.layoutInflater =null;
        this.releaseListener();
    }

    /**
     * Undoes marketFocusV by setting opaque white (0xffffffff) text and focusing the cell at
     * selIndex, if it has a holder. The same null-rv precondition applies.
     */
    public void resumeFocusV(){
        MVHolder holder = (MVHolder)rv.findViewHolderForAdapterPosition(this.selIndex);
        if(holder!=null){
            holder.superTextView.setTextColor(0xffffffff);
            holder.handleFocus(true);
        }
    }

    public void setSelIndex(int selIndex){
        this.selIndex = selIndex;
    }

    /**
     * Out-of-range indexes are ignored. A missing holder triggers a scroll and one retry after a
     * post, and selIndex changes only when a holder is found.
     */
    public void setSelection(final int index){
        if(index >= 0 && index < this.size){
            this.selMVHolder  = (MVHolder)this.rv.findViewHolderForAdapterPosition(index);
            if(this.selMVHolder==null){
                this.rv.scrollToPosition(index);
                this.rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if(rv==null){
                            return;
                        }
                        selMVHolder  = (MVHolder)rv.findViewHolderForAdapterPosition(index);
                        if(selMVHolder!=null) {
                            selIndex = index;
                            selMVHolder.handleFocus(true);
                        }
                    }
                });
            }else{
                this.selIndex=index;
                this.selMVHolder.handleFocus(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(MVHolder mvHolder, int i) {
        // datas must be non-null here. Each cell gets the same shared listener instances, and any
        // text color set by marketFocusV or resumeFocusV is left as it is.
        VODKind vm=this.datas.get(i);
        mvHolder.setText(vm.getName());
        mvHolder.initListener(this);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MVHolder(this.layoutInflater.inflate(R.layout.cr_vod_main_kind_item,parent,false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {

        public SuperTextView superTextView;

        public MVHolder(View itemView) {
            super(itemView);
            // The root view of the item layout must be a SuperTextView, otherwise this cast
            // throws.
            this.superTextView = (SuperTextView)itemView;
        }

        public void handleFocus(boolean isFocus){
            EXUtils.focusV(this.superTextView,isFocus,true);
        }

        public void initListener(FavHistoryPKindAdapter adapter){
            if(adapter!=null && this.superTextView!=null){
                this.superTextView.setOnClickListener(adapter.mOnClickListener);
                this.superTextView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                this.superTextView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        public void setText(String text){
            this.superTextView.setText(text);
        }

    }

    public static class MOnClickListener implements View.OnClickListener{

        public FavHistoryPKindAdapter hostCls;

        public MOnClickListener(FavHistoryPKindAdapter hostCls){
            this.hostCls=hostCls;
        }

        @Override
        public void onClick(View v) {
            if(this.hostCls==null){
                return;
            }
            try{
                // index can be RecyclerView.NO_POSITION for an unbound view. A throwing listener
                // ends the loop silently for the listeners after it.
                int index = this.hostCls.rv.getChildAdapterPosition(v);
                for( int i = 0; i< this.hostCls.onRvItemListenerNum; i++ ){
                    this.hostCls.onRvItemListeners.get(i).onItemClick(v,index);
                }
            }catch (Exception ex){
            }
        }

        public void release(){
            this.hostCls=null;
        }

    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{

        public FavHistoryPKindAdapter hostCls;

        public MOnFocusChangeListener(FavHistoryPKindAdapter hostCls){
            this.hostCls=hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(this.hostCls==null){
                return;
            }
            // Unlike the movie adapter, a focus loss does nothing here, and neither selMVHolder
            // nor selIndex is touched.
            if(hasFocus){
                try{
                    int index = this.hostCls.rv.getChildAdapterPosition(v);
                    for( int i = 0; i< this.hostCls.onRvItemListenerNum; i++ ){
                        this.hostCls.onRvItemListeners.get(i).onItemSelected(v,index);
                    }
                }catch (Exception ex){
                }
            }
        }

        public void release(){
            this.hostCls=null;
        }

    }

    public static class MOnKeyListener implements View.OnKeyListener{

        public FavHistoryPKindAdapter hostCls;

        public MOnKeyListener(FavHistoryPKindAdapter hostCls){
            this.hostCls=hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP  ) {
                if(this.hostCls==null){
                    return false;
                }
                try{
                    int index = this.hostCls.rv.getChildAdapterPosition(v);
                    for( int i = 0; i< this.hostCls.onRvItemListenerNum; i++ ){
                        this.hostCls.onRvItemListeners.get(i).onItemKey(v,index,event,keyCode );
                    }


                }catch (Exception ex){
                }
            }
            return false;
        }

        public void release(){
            this.hostCls=null;
        }

    }
}
