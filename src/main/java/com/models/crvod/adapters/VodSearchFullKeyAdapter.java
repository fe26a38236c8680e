/*
 * Drives an on-screen search keyboard shown in a RecyclerView. loadDatas takes an array of key
 * strings and a mode flag, and the flag picks one of two item layouts for all keys. Each bound
 * item shows its string as text, except "del" and "empty", which show a drawable. Every item view
 * shares one click, focus and key listener, and each of these finds the item's adapter position
 * and passes the event to every registered OnRvItemListener. setSelection moves focus to a key,
 * waiting for layout if needed, and records it in selIndex.
 */
package com.models.crvod.adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class VodSearchFullKeyAdapter extends RecyclerView.Adapter<VodSearchFullKeyAdapter.MVHolder>{
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Kept equal to the list size by add and del. The listener loops run up to this count instead
     * of reading the list size.
     */
    public int onRvItemListenerNum;
    public LayoutInflater layoutInflater;

    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnKeyListener mOnKeyListener;
    public RecyclerView rv;

    /**
     * Written by setSelection only once a holder has received focus, or directly by setSelIndex.
     * getCurSelObjectItem reads it.
     */
    public int selIndex;
    public MVHolder selMVHolder;
    public int size;
    public String[] keyVals;
    public boolean fullKeyMode;

    public VodSearchFullKeyAdapter(RecyclerView recyclerView){
        this.rv = recyclerView;
        this.layoutInflater = LayoutInflater.from(recyclerView.getContext());
        initListener();

        onRvItemListeners = new ArrayList<>();
    }
    /**
     * Releases any existing listeners before making new ones. Each listener holds a back reference
     * to this adapter, and release clears it, so a released listener's callbacks return without
     * doing anything.
     */
    private void initListener(){
        releaseListener();
        this.mOnClickListener = new MOnClickListener(this);
        this.mOnKeyListener = new MOnKeyListener(this);
        this.mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }
    private void releaseListener(){
        if(this.mOnClickListener != null){
            this.mOnClickListener.release();
            this.mOnClickListener = null;
        }
        if(this.mOnKeyListener != null){
            this.mOnKeyListener.release();
            this.mOnKeyListener = null;
        }
        if(this.mOnFocusChangeListener != null){
            this.mOnFocusChangeListener.release();
            this.mOnFocusChangeListener = null;
        }
    }

    public void addRvItemListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener == null || onRvItemListeners == null) return;
        // The indexOf check keeps duplicates out, so adding the same listener twice leaves one
        // entry and the count unchanged.
        if(onRvItemListeners.indexOf(onRvItemListener) < 0){
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum++;
        }
    }

    public void delVodKindListener(OnRvItemListener onRvItemListener){
        if(onRvItemListener == null || onRvItemListeners == null) return;
        // A listener that is not registered is ignored, so the count never drops below the list
        // size.
        if(onRvItemListeners.indexOf(onRvItemListener) >= 0){
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum--;
        }
    }

    public String getCurSelObjectItem(){
        String item = "";
        // A null keyVals or an out-of-range selIndex ends up in the catch, and the method returns
        // an empty string.
        try {
            item = keyVals[selIndex];
        }catch (Exception e){
            e.printStackTrace();
            MLog.e("", "");
        }
        return item;
    }
    @Override
    public int getItemCount(){
        return size;
    }

    @Override
    public int getItemViewType(int position){
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly. The type depends only on fullKeyMode, so every item uses the same layout at
        // any one time.
        return fullKeyMode?R.layout.cr_vod_search_key_full_item: R.layout.cr_vod_search_key_t9_item;
    }

    public int getSelIndex(){
        return selIndex;
    }

    public String getSelObjectItem(int position){
        String item = "";
        try {
            item = keyVals[position];
        }catch (Exception e){
            e.printStackTrace();
            MLog.e("", "");
        }
        return item;
    }

    public void loadDatas(String[] _keyVals, boolean _fullKeyMode){
        this.keyVals = _keyVals;
        this.fullKeyMode = _fullKeyMode;
        // A null array gives zero items, so the adapter never indexes into it.
        this.size = this.keyVals==null?0:this.keyVals.length;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MVHolder holder, int position){
        // Listeners are set on every bind, so a recycled holder always carries this adapter's
        // current listener instances.
        holder.setText(keyVals[position]);
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new MVHolder(layoutInflater.inflate(viewType, parent, false));
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(final int selection){
        // An out-of-range selection is ignored and leaves selIndex unchanged.
        if(selection < 0 || selection >= size) return;
        // Returns null when the item at that position is not currently laid out, for example when
        // it is scrolled off screen.
        selMVHolder = (MVHolder) this.rv.findViewHolderForAdapterPosition(selection);
        if(selMVHolder == null){
            // Holder not laid out yet: scroll to it and focus once the layout pass is done
            this.rv.scrollToPosition(selection);
            this.rv.post(new Runnable() {
                @Override
                public void run() {
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                    if(selMVHolder != null){
                        // selIndex changes only if the holder exists after the scroll. If it is
                        // still null, the selection is dropped without notice.
                        selIndex = selection;
                        selMVHolder.handleFocus(true);
                    }
                }
            });
        }else{
            selIndex = selection;
            selMVHolder.handleFocus(true);
        }

    }

    public static class MOnClickListener implements View.OnClickListener{
        public VodSearchFullKeyAdapter hostCls;

        public MOnClickListener(VodSearchFullKeyAdapter _host){
            hostCls = _host;
        }

        @Override
        public void onClick(View v){
            if(hostCls == null)
                return;
            try{
                // An exception thrown by any listener is swallowed, and the listeners after it in
                // the list are skipped for that click.
                int position = hostCls.rv.getChildAdapterPosition(v);
                int listenerNum = hostCls.onRvItemListenerNum;
                for(int i=0;i<listenerNum;++i){
                    hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            }catch (Exception e){

            }
        }
        public void release(){
            hostCls = null;
        }
    }
    public static class MVHolder extends RecyclerView.ViewHolder{

        public MVHolder(@NonNull View itemView){
            super(itemView);
        }

        public void handleFocus(boolean focus){
            EXUtils.focusV(itemView, focus, focus);
        }

        public void initListener(VodSearchFullKeyAdapter host){
            itemView.setOnClickListener(host.mOnClickListener);
            itemView.setOnFocusChangeListener(host.mOnFocusChangeListener);
            itemView.setOnKeyListener(host.mOnKeyListener);
        }

        public void setText(String value){
            SuperTextView tv = (SuperTextView) itemView;
            // The strings "del" and "empty" are reserved and show the backspace and clear
            // drawables. Any other value is shown as text with the state display turned off.
            if (value.equals("del")){
                tv.setShowState(true);
                tv.setDrawable(R.drawable.search_backspace);
            }else if(value.equals("empty")){
                tv.setShowState(true);
                tv.setDrawable(R.drawable.search_clear);
            }else{
                tv.setShowState(false);
                tv.setText(value);
            }
        }
    }
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public VodSearchFullKeyAdapter hostCls;

        public MOnFocusChangeListener(VodSearchFullKeyAdapter _host){
            hostCls = _host;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus){
            if(hostCls == null)
                return;
            // Only gaining focus is reported to listeners. Losing focus produces no callback.
            if(!hasFocus)
                return;
            try {
                int position = hostCls.rv.getChildAdapterPosition(v);
                int listenerNum = hostCls.onRvItemListenerNum;
                for(int i=0;i<listenerNum;++i){
                    hostCls.onRvItemListeners.get(i).onItemSelected(v, position);
                }
            }catch (Exception e){

            }
        }
        public void release(){
            hostCls = null;
        }
    }
    public static class MOnKeyListener implements View.OnKeyListener{
        public VodSearchFullKeyAdapter hostCls;

        public MOnKeyListener(VodSearchFullKeyAdapter _host){
            hostCls = _host;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event){
            // Key-up events are ignored, so listeners see each key press only as its down event.
            if(event.getAction() == KeyEvent.ACTION_UP)
                return false;
            if(hostCls == null)
                return false;
            int position;
            try {
                position = hostCls.rv.getChildAdapterPosition(v);
                int listenerNum = hostCls.onRvItemListenerNum;
                for(int i=0;i<listenerNum;++i){
                    hostCls.onRvItemListeners.get(i).onItemKey(v, position, event, keyCode);
                }
            }catch (Exception e){

            }

            // Always returns false, so the event is never consumed and the view's default key
            // handling, such as focus movement, still runs.
            return false;
        }
        public void release(){
            hostCls = null;
        }
    }
}
