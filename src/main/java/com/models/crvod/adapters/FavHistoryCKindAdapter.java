/*
 * Shows a list of plain string labels as SuperTextView rows in a RecyclerView, keeps a selected
 * index and forwards each row's focus, key and click events to registered OnRvItemListener
 * objects. The constructor creates three listener objects that every bound row shares; each finds
 * the row's adapter position through rv and calls the registered listeners in turn. loadDatas
 * swaps in a new list, refreshes the view, then in a later UI-thread task either recolours the
 * selected row or focuses it. After release, posted tasks and listener callbacks return early
 * because rv or their host is null.
 */
package com.models.crvod.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryCKindAdapter extends RecyclerView.Adapter<FavHistoryCKindAdapter.MVHolder> {
    public static final String TAG="FavHistoryCKindAdapter";
    public RecyclerView rv;
    /**
     * Parent of rv, read once in the constructor; its descendant focusability chooses between
     * recolouring and focusing the initial row, so rv must already have a ViewGroup parent.
     */
    public ViewGroup rvRootV;
    public LayoutInflater layoutInflater;
    /**
     * Only loadDatas sets this, and getItemCount returns it, so editing the list in place without
     * reloading leaves the row count unchanged.
     */
    public int size;
    public List<String> vodKinds;
    public boolean isCN;
    /**
     * onRvItemListenerNum mirrors the size of onRvItemListeners and bounds the dispatch loops;
     * marketColorRes is a resolved colour value, not a resource id.
     */
    public int selIndex,onRvItemListenerNum,marketColorRes;
    public MVHolder selMVHolder;
    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;public MOnKeyListener mOnKeyListener;
    public FavHistoryCKindAdapter(Context context, RecyclerView rv) {
        super();
        this.rv=rv;
        rvRootV= (ViewGroup) rv.getParent();
        layoutInflater = LayoutInflater.from(context);
        initListener();
        onRvItemListeners=new ArrayList<>();
        marketColorRes=context.getResources().getColor(R.color.cr_vod_main_kind_text_color);
    }
    /**
     * The caller's list is emptied in place, not just dropped.
     */
    private void clearDatas(){if(vodKinds!=null){vodKinds.clear();vodKinds=null;}}
    /**
     * Posted loadDatas and setSelection tasks find rv null and stop, and the released listeners
     * ignore further events.
     */
    public void release(){
        rv=null;layoutInflater=null;releaseListener();
    }
    private void initListener(){
        // A repeated call detaches the old listener objects from this adapter before new ones
        // replace them.
        releaseListener();
        mOnClickListener=new MOnClickListener(this);
        mOnKeyListener=new MOnKeyListener(this);
        mOnFocusChangeListener=new MOnFocusChangeListener(this);
    }
    private void releaseListener(){
        if(mOnClickListener!=null){mOnClickListener.release();mOnClickListener=null;}
        if(mOnKeyListener!=null){mOnKeyListener.release();mOnKeyListener=null;}
        if(mOnFocusChangeListener!=null){mOnFocusChangeListener.release();mOnFocusChangeListener=null;}
    }
    public void addRvItemListener(OnRvItemListener onRvItemListener){
        // indexOf uses equals, so an equal listener is not added twice and the counter stays in
        // step with the list.
        if(onRvItemListener!=null&&onRvItemListeners!=null&&onRvItemListeners.indexOf(onRvItemListener)<0){
            onRvItemListeners.add(onRvItemListener);onRvItemListenerNum++;}}
    public void delVodKindListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener!=null&&onRvItemListeners!=null&&onRvItemListeners.indexOf(onRvItemListener)>=0){
            onRvItemListeners.remove(onRvItemListener);onRvItemListenerNum--;}}
    public String getCurItemObject(){
        return getItemObject(selIndex);
    }
    public String getItemObject(int position){
        // A null list or a position outside 0 to size-1 returns null rather than throwing.
        try{return vodKinds.get(position);}catch(Exception e){}return null;}

    public void loadDatas(List<String> vodKinds,final int initPos){
        // A null list gives size 0. The list is kept, not copied, and is cleared by the next load of another list.
        if(this.vodKinds!=vodKinds){clearDatas();}this.vodKinds=vodKinds;size=vodKinds==null?0:vodKinds.size();
        notifyDataSetChanged();
        // The selection runs in a later UI-thread task; a holder still missing then makes
        // setSelection scroll and try again once.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if(rv==null) return;
                // Kept even when invalid: with size 3 and initPos 4, selIndex is 4, setSelection
                // skips it and getCurItemObject returns null.
                selIndex=initPos;
                if(size>0){//修改当前选中项目背景
                    // With descendant focus blocked the rows cannot be focused, so the selected
                    // row is marked only by its text colour.
                    if(rvRootV.getDescendantFocusability()== ViewGroup.FOCUS_BLOCK_DESCENDANTS){marketFocusV();}
                    else{setSelection(initPos);
                    }}
            }
        });
    }
    /**
     * Affects only a row currently laid out; an off-screen selIndex has no holder, and a rebind
     * later turns the text white again.
     */
    public void marketFocusV(){MLog.d(TAG,"marketFocusV selIndex "+selIndex);
        MVHolder mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(mvHolder != null){
            mvHolder.superTextView.setTextColor(marketColorRes);
        }
    }
    /**
     * Reverses marketFocusV: the text goes white at once and focus styling is applied in a
     * following UI-thread task.
     */
    public void resumeFocusV(){MLog.d(TAG,"resumeFocusV selIndex "+selIndex);
        final MVHolder mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(mvHolder != null){
            mvHolder.superTextView.setTextColor(Color.WHITE);
            mvHolder.superTextView.post(new Runnable() {
                @Override
                public void run() {
                    mvHolder.handleFocus(true);
                }
            });
        }
    }
    public int getSelIndex(){return selIndex;}public void setSelIndex(int selIndex){this.selIndex=selIndex;}
    /**
     * Values outside 0 to size-1 are ignored. A row not yet laid out is scrolled to and looked up
     * once more in a posted task; selIndex changes only when a holder is found.
     */
    public void setSelection(final int selection){
        if(selection>=0&&selection<size){
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
            if(selMVHolder ==null){
                rv.scrollToPosition(selection);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if(rv==null) return;
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                        if(selMVHolder !=null){
                            selIndex=selection;
                            selMVHolder.handleFocus(true);
                        }}
                });
            }else{
                selIndex=selection;
                selMVHolder.handleFocus(true);
            }
        }
    }
    @Override
    public int getItemCount() {
        return size;
    }
    @Override
    public void onBindViewHolder(MVHolder holder, final int position) {
        // The list entry is used directly as the row text.
        holder.setText(vodKinds.get(position));
        // All rows share the adapter's three listener objects; after release these are null and
        // rebound rows get none.
        holder.initListener(this);
    }
    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root must be a SuperTextView for the cast in MVHolder to hold.
        MVHolder holder = new MVHolder(layoutInflater.inflate(R.layout.cr_vod_main_ckind_item,parent,false));
        return holder;
    }
    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;
        public MVHolder(View itemView) {
            super(itemView);
            superTextView=(SuperTextView) itemView;}
        public void setText(String text) {
            superTextView.setText(text);
            // The white reset also removes a marketFocusV colour from a recycled row.
            superTextView.setTextColor(Color.WHITE); }
        public void handleFocus(boolean hasFocus){
            EXUtils.focusV(superTextView,hasFocus,true);
        }
        public void initListener(FavHistoryCKindAdapter cKindAdapter){
            if(cKindAdapter!=null&&superTextView!=null){
                superTextView.setOnClickListener(cKindAdapter.mOnClickListener);
                superTextView.setOnFocusChangeListener(cKindAdapter.mOnFocusChangeListener);
                superTextView.setOnKeyListener(cKindAdapter.mOnKeyListener);
            }
        }
    }
    /**
     * Only focus gains are reported, through onItemSelected.
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public FavHistoryCKindAdapter hostCls;
        public MOnFocusChangeListener(FavHistoryCKindAdapter hostCls){this.hostCls=hostCls;}
        public void release(){hostCls=null;}
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hostCls==null){return;}
            if(hasFocus){
                try {
                    // RecyclerView.NO_POSITION (-1) is passed on when the view is no longer part
                    // of the adapter.
                    int pos=hostCls.rv.getChildAdapterPosition(v);
                    // If one listener throws, the loop stops and the rest miss this event.
                    int listenerNum=hostCls.onRvItemListenerNum;for(int i=0;i<listenerNum;i++){
                        hostCls.onRvItemListeners.get(i).onItemSelected(v,pos);
                    }
                }catch(Exception e){}}
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener{
        public FavHistoryCKindAdapter hostCls;
        public MOnKeyListener(FavHistoryCKindAdapter hostCls){this.hostCls=hostCls;}
        public void release(){hostCls=null;}
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Forwards down and multiple actions, drops up actions, and returns false so default
            // key handling, such as focus movement, still runs.
            if(event.getAction()!=KeyEvent.ACTION_UP&&hostCls!=null){
                try {
                    int pos=hostCls.rv.getChildAdapterPosition(v);
                    int listenerNum=hostCls.onRvItemListenerNum;for(int i=0;i<listenerNum;i++){
                        hostCls.onRvItemListeners.get(i).onItemKey(v,pos,event,keyCode);
                    }
                }catch(Exception e){}}
            return false;
        }
    }
    public static class MOnClickListener implements View.OnClickListener{
        public FavHistoryCKindAdapter hostCls;
        public MOnClickListener(FavHistoryCKindAdapter hostCls){this.hostCls=hostCls;}
        public void release(){hostCls=null;}
        @Override
        public void onClick(View v) {
            if(hostCls==null){return;}
            try {
                int pos=hostCls.rv.getChildAdapterPosition(v);
                // Listeners are called in the order they were added.
                int listenerNum=hostCls.onRvItemListenerNum;for(int i=0;i<listenerNum;i++){
                    hostCls.onRvItemListeners.get(i).onItemClick(v,pos);
                }
            }catch(Exception e){}
        }
    }
}
