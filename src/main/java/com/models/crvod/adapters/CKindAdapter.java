/*
 * Shows a list of VODKind names as SuperTextView rows in a RecyclerView, keeps a selected index
 * and forwards each row's focus, key and click events to registered OnRvItemListener objects. The
 * constructor creates three listener objects that every bound row shares; each one finds the row's
 * adapter position through rv and loops over the registered listeners. loadDatas swaps in a new
 * list, refreshes the view, then on a later UI-thread task either recolours the selected row or
 * gives it focus. After release, posted tasks and listener callbacks return early because rv or
 * their host reference is null.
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
import com.models.vod.datas.VODKind;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class CKindAdapter extends RecyclerView.Adapter<CKindAdapter.MVHolder> {
    public static final String TAG="CKindAdapter";

    public RecyclerView rv;
    /**
     * Parent of rv, read once in the constructor; its descendant focusability decides whether
     * loadDatas only recolours the initial row or gives it focus, so rv must already sit in a
     * ViewGroup when the adapter is built.
     */
    public ViewGroup rvRootV;
    public LayoutInflater layoutInflater;
    /**
     * Set only by loadDatas and returned by getItemCount, so changing the list in place without
     * calling loadDatas leaves the row count unchanged.
     */
    public int size;
    public List<VODKind> vodKinds;
    public boolean isCN;
    /**
     * onRvItemListenerNum tracks the size of onRvItemListeners and bounds the dispatch loops;
     * marketColorRes holds a resolved colour value, not a resource id.
     */
    public int selIndex,onRvItemListenerNum,marketColorRes;
    public MVHolder selMVHolder;
    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;public MOnKeyListener mOnKeyListener;
    public CKindAdapter(Context context, RecyclerView rv) {
        super();
        this.rv=rv;
        rvRootV= (ViewGroup) rv.getParent();
        layoutInflater = LayoutInflater.from(context);
        initListener();
        onRvItemListeners=new ArrayList<>();
        marketColorRes=context.getResources().getColor(R.color.cr_vod_main_kind_text_color);
    }
    /**
     * Empties the caller's own list in place before dropping the reference.
     */
    private void clearDatas(){if(vodKinds!=null){vodKinds.clear();vodKinds=null;}}
    /**
     * Pending tasks posted by loadDatas or setSelection see rv as null and do nothing, and the
     * released listeners ignore later events.
     */
    public void release(){
        rv=null;layoutInflater=null;releaseListener();
    }
    private void initListener(){
        // Releasing first means a repeated call detaches the old listener objects from this
        // adapter before replacing them.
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
        // Duplicates are rejected by indexOf, which compares with equals, so the counter only
        // moves when the list really grows.
        if(onRvItemListener!=null&&onRvItemListeners!=null&&onRvItemListeners.indexOf(onRvItemListener)<0){
            onRvItemListeners.add(onRvItemListener);onRvItemListenerNum++;}}
    public void delVodKindListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener!=null&&onRvItemListeners!=null&&onRvItemListeners.indexOf(onRvItemListener)>=0){
            onRvItemListeners.remove(onRvItemListener);onRvItemListenerNum--;}}
    public VODKind getCurItemObject(){
        return getItemObject(selIndex);
    }
    public VODKind getItemObject(int position){
        // Any failure, such as a null list or position -1 or position >= size, yields null instead
        // of an exception.
        try{return vodKinds.get(position);}catch(Exception e){}return null;}

    public void loadDatas(List<VODKind> vodKinds,final int initPos){
        // A null list is accepted and gives size 0. The list passed in is kept, not copied, and
        // the next loadDatas with a different list clears it.
        if(this.vodKinds!=vodKinds){clearDatas();}this.vodKinds=vodKinds;size=vodKinds==null?0:vodKinds.size();
        notifyDataSetChanged();
        // The selection is applied in a later UI-thread task; if the row's holder is still missing
        // then, setSelection scrolls and retries once more.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if(rv==null) return;
                // Stored even when out of range: with size 5 and initPos 7, selIndex becomes 7,
                // setSelection ignores it and getCurItemObject returns null.
                selIndex=initPos;
                if(size>0){//修改当前选中项目背景
                    // Rows cannot take focus while the parent blocks descendants, so the selection
                    // is only shown by text colour.
                    if(rvRootV.getDescendantFocusability()== ViewGroup.FOCUS_BLOCK_DESCENDANTS){marketFocusV();}
                    else{setSelection(initPos);
                    }}
            }
        });
    }
    /**
     * Only a row that is currently laid out is recoloured; if selIndex is off screen there is no
     * holder and nothing changes, and a later rebind resets the colour to white through setText.
     */
    public void marketFocusV(){MLog.d(TAG,"marketFocusV selIndex "+selIndex);
        MVHolder mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(mvHolder != null){
            mvHolder.superTextView.setTextColor(marketColorRes);
        }
    }
    /**
     * Undoes marketFocusV for the selected row: the text turns white now and the row gets focus
     * styling in a following UI-thread task.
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
     * Out-of-range values are ignored. If the row is not laid out, the list scrolls to it and
     * looks again in one posted task; selIndex is updated only when a holder is found, so a second
     * miss leaves it unchanged.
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
        // Positions stay below size, which loadDatas set from this same list.
        holder.setText(vodKinds.get(position).getName());
        // Every row gets the same three shared listener objects; after release they are null, so
        // rebound rows get no listeners.
        holder.initListener(this);
    }
    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout's root must be a SuperTextView, because MVHolder casts itemView to
        // it.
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
            // Resetting to white also clears a marketFocusV colour left on a recycled row.
            superTextView.setTextColor(Color.WHITE); }
        public void handleFocus(boolean hasFocus){
            EXUtils.focusV(superTextView,hasFocus,true);
        }
        public void initListener(CKindAdapter cKindAdapter){
            if(cKindAdapter!=null&&superTextView!=null){
                superTextView.setOnClickListener(cKindAdapter.mOnClickListener);
                superTextView.setOnFocusChangeListener(cKindAdapter.mOnFocusChangeListener);
                superTextView.setOnKeyListener(cKindAdapter.mOnKeyListener);
            }
        }
    }
    /**
     * Reports only focus gains, through onItemSelected; losing focus is not reported.
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public CKindAdapter hostCls;
        public MOnFocusChangeListener(CKindAdapter hostCls){this.hostCls=hostCls;}
        public void release(){hostCls=null;}
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hostCls==null){return;}
            if(hasFocus){
                try {
                    // For a view that no longer belongs to the adapter this is
                    // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                    int pos=hostCls.rv.getChildAdapterPosition(v);
                    // An exception from any listener ends the loop, so the listeners after it are
                    // skipped for this event.
                    int listenerNum=hostCls.onRvItemListenerNum;for(int i=0;i<listenerNum;i++){
                        hostCls.onRvItemListeners.get(i).onItemSelected(v,pos);
                    }
                }catch(Exception e){}}
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener{
        public CKindAdapter hostCls;
        public MOnKeyListener(CKindAdapter hostCls){this.hostCls=hostCls;}
        public void release(){hostCls=null;}
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Down and multiple actions are forwarded and up actions are dropped; returning false
            // always leaves the key for default handling, such as focus movement.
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
        public CKindAdapter hostCls;
        public MOnClickListener(CKindAdapter hostCls){this.hostCls=hostCls;}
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
