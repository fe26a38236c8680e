/*
 * Shows the app's supported languages as a focusable RecyclerView list for remote-key navigation,
 * reading display names and matching tags from two string-array resources. Click, key and focus
 * events from every item view go through one shared set of nested listener objects. These look up
 * the view's adapter position when the event fires and pass it to the registered OnRvItemListener
 * callbacks. The focus listener and setSelection both record the focused holder in selMVHolder,
 * and setSelection also records its position in selIndex. onAttachedToRecyclerView must run before
 * any event or setSelection call, since both use rv; release disarms the listeners and drops rv,
 * both arrays and the callbacks.
 */
package com.models.crvod.adapters;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MVHolder>{
    /**
     * Mirrors onRvItemListeners.size() and bounds the dispatch loops in all three listeners, so it
     * must only change through addRvItemListener and delVodKindListener.
     */
    public int         onRvItemListenerNum;
    /**
     * Item count, fixed in the constructor from the display-name array length; getItemCount,
     * getLanguage and getLanguageTag all bound positions by it.
     */
    public int         languageNum;
    /**
     * Position last focused through setSelection, or -1 after resetSelIndex; the focus listener
     * does not update it.
     */
    public int         selIndex;

    public RecyclerView rv;
    public MVHolder selMVHolder;

    public String[] languageArr;
    public String[] languageTagArr;

    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener        mOnClickListener;
    public MOnFocusChangeListener  mOnFocusChangeListener;
    public MOnKeyListener          mOnKeyListener;


    /**
     * One instance is shared by every item view; it reaches the adapter only through hostCls, so
     * release can cut that link without touching each view.
     */
    public static class MOnClickListener implements View.OnClickListener{
        public LanguageAdapter hostCls;

        public MOnClickListener(LanguageAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View view) {
            if (hostCls == null){
                return;
            }

            try{
                // The position is looked up when the event fires rather than at bind time, so a
                // recycled view reports the item it now shows; any exception, such as rv being
                // null after release, is swallowed and the click is dropped.
                int position = hostCls.rv.getChildAdapterPosition(view);
                for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                    hostCls.onRvItemListeners.get(i).onItemClick(view, position);
                }
            }catch (Exception e){
            }
        }

        public void release(){
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener{
        public LanguageAdapter hostCls;

        public MOnKeyListener(LanguageAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Every action except ACTION_UP is forwarded, so a held key that repeats ACTION_DOWN
            // notifies the callbacks once per repeat.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP && hostCls!=null){
                try {
                    int position = hostCls.rv.getChildAdapterPosition(view);
                    for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                        hostCls.onRvItemListeners.get(i).onItemKey(view, position, keyEvent, keyCode);
                    }
                }catch (Exception e){
                }
            }

            // Returning false leaves the event unconsumed, so the framework's own handling, such
            // as moving focus between items, still runs after the callbacks.
            return false;
        }

        public void release(){
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public LanguageAdapter hostCls;

        public MOnFocusChangeListener(LanguageAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (hostCls == null){
                return;
            }

            try {
                int position = hostCls.rv.getChildAdapterPosition(view);
                // Updated on both gain and loss of focus, while the callbacks below are notified
                // only on gain.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);

                if (b) {
                    for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                        hostCls.onRvItemListeners.get(i).onItemSelected(view, position);
                    }
                }
            }catch(Exception e){

            }
        }

        public void release(){
            hostCls = null;
        }
    }

    /**
     * The two arrays are indexed in parallel: position i gives a language name in languageArr and
     * its tag in languageTagArr.
     */
    public LanguageAdapter(Fragment fragment) {
        Resources res = fragment.getResources();
        languageArr = res.getStringArray(R.array.app_support_language);
        languageTagArr = res.getStringArray(R.array.app_support_language_tag);
        languageNum = languageArr.length;
        // Created once here, so every holder bound later shares the same three listener instances.
        initListener();
        onRvItemListeners = new ArrayList<>();
        resetSelIndex();
    }

    private void initListener(){
        // Any earlier set is disarmed first, so old listener objects stop forwarding to this
        // adapter.
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void releaseListener(){
        if (mOnClickListener != null){
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (mOnKeyListener != null){
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (mOnFocusChangeListener != null){
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    /**
     * 添加item事件侦听
     */
    public void addRvItemListener(OnRvItemListener onRvItemListener){
        if (onRvItemListener != null && onRvItemListeners != null){
            // indexOf compares with equals, so a listener already present is ignored and the count
            // stays equal to the list size.
            if (onRvItemListeners.indexOf(onRvItemListener) < 0){
                onRvItemListeners.add(onRvItemListener);
                ++ onRvItemListenerNum;
            }
        }
    }

    /**
     * 删除item事件侦听
     */
    public void delVodKindListener(OnRvItemListener onRvItemListener){
        if (onRvItemListener != null && onRvItemListeners != null){
            if (onRvItemListeners.indexOf(onRvItemListener) >= 0){
                onRvItemListeners.remove(onRvItemListener);
                -- onRvItemListenerNum;
            }
        }
    }

    @Override
    public int getItemCount() {
        return languageNum;
    }

    public String getLanguage(int pos){
        // Returns null outside 0..languageNum-1 or once release has nulled the array; with three
        // languages, pos 3 gives null.
        if (pos >= 0 && pos < languageNum){
            if (languageArr != null){
                return languageArr[pos];
            }
        }

        return null;
    }

    public String getLanguageTag(int pos){
        if (pos >= 0 && pos < languageNum){
            if (languageTagArr != null){
                return languageTagArr[pos];
            }
        }

        return null;
    }

    /**
     * 获取当前焦点所在位置
     */
    public int getSelIndex(){
        return selIndex;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }

    /**
     * 释放资源
     */
    public void release(){
        // Listeners are disarmed first, so events from item views still on screen return early
        // instead of reaching the dropped rv or callback list.
        releaseListener();

        rv = null;
        selMVHolder = null;
        languageArr = null;
        languageTagArr = null;

        //清空Listeners
        if (onRvItemListeners != null){
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    public void resetSelIndex(){
        selIndex = -1;
    }

    public void setSelIndex(int index){
        selIndex = index;
    }

    public void setSelection(final int pos){
        if (pos >= 0 && pos < languageNum){
            // findViewHolderForAdapterPosition gives null when the item is not currently laid out,
            // for example scrolled off screen.
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null) {
                // Scrolls the item into view, then posts the lookup so it runs after layout has
                // made its holder; the rv check covers release in between, and if the holder is
                // still missing nothing is focused and selIndex is left as it was.
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rv == null) return;
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
                            selIndex = pos;
                            selMVHolder.handleFocus(LanguageAdapter.this, true);
                        }
                    }
                });
            }else{
                selIndex = pos;
                selMVHolder.handleFocus(LanguageAdapter.this, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder mvHolder, int i) {
        mvHolder.setText(languageArr[i]);
        // Listeners are reattached on every bind because holders are reused across positions.
        mvHolder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MVHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cr_vod_language_menu_item, viewGroup, false));
    }

    /** itemView布局对应的ViewHolder **/
    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            superTextView = itemView.findViewById(R.id.language_menu_item_v);
        }

        public void handleFocus(LanguageAdapter hostCls, boolean focus){
            EXUtils.focusV(itemView, focus, true);
        }

        public void initListener(LanguageAdapter hostCls){
            if (hostCls !=null && itemView != null){
                itemView.setOnClickListener(hostCls.mOnClickListener);
                itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
                itemView.setOnKeyListener(hostCls.mOnKeyListener);
            }
        }

        public void setText(String text){
            superTextView.setText(text);
        }
    }
}
