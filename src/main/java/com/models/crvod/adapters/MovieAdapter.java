/*
 * Shows a grid of VOD movies, each a poster loaded with Glide and a title, inside a RecyclerView
 * that must already have a GridLayoutManager and a ViewGroup parent when the adapter is built.
 * loadDatas copies the given list, refreshes the grid and then, on a posted runnable, focuses the
 * requested start position. One shared set of click, key and focus listeners looks up each item's
 * adapter position when the event fires and passes it to the registered OnRvItemListener
 * callbacks. The focus listener also moves a drawable focus border onto the focused poster and
 * toggles the title's selected state. selMVHolder and selIndex track the focused item across these
 * paths.
 */
package com.models.crvod.adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendara.utils.MLog;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.views.RotateTransformation;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;
import com.models.vod.datas.VODMovie;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MVHolder> {
    public static final String TAG = "MovieAdapter";
    /**
     * Mirrors onRvItemListeners.size() and bounds the dispatch loops; it is changed only by
     * addRvItemListener and delVodKindListener.
     */
    public int         onRvItemListenerNum;
    /**
     * Columns per row, read once from the grid's layout manager in the constructor.
     */
    public int         spanCount;
    public int         selIndex;
    /**
     * Item count, set by loadDatas from the passed list (0 for null); getItemCount returns this
     * instead of asking the list.
     */
    public int         size;

    public LayoutInflater  layoutInflater;

    public List<VODMovie> vodMovies;
    public RecyclerView rv;
    public ViewGroup rvRootV;
    public MVHolder selMVHolder;
    public GridLayoutManager layoutManager;

    public RotateTransformation rotateTransformation;

    /**
     * A single border shared by all items; focusText moves it onto whichever poster gains focus.
     */
    public DrawableFocusBorder focusBorder;



    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener        mOnClickListener;
    public MOnFocusChangeListener  mOnFocusChangeListener;
    public MOnKeyListener          mOnKeyListener;


    public static class MOnClickListener implements View.OnClickListener{
        public MovieAdapter hostCls;

        public MOnClickListener(MovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View view) {
            if (hostCls == null){
                return;
            }

            try{
                // The position is looked up when the event fires, so recycled views report their
                // current item; exceptions, such as rv being null after release, are swallowed.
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
        public MovieAdapter hostCls;

        public MOnKeyListener(MovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Every action other than ACTION_UP is forwarded, including each repeated ACTION_DOWN
            // from a held key.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP && hostCls!=null){
                try {
                    int position = hostCls.rv.getChildAdapterPosition(view);
                    for(int i=0; i<hostCls.onRvItemListenerNum; i++){
                        hostCls.onRvItemListeners.get(i).onItemKey(view, position, keyEvent, keyCode);
                    }
                }catch (Exception e){
                }
            }

            // Not consuming the event lets the default focus navigation run after the callbacks.
            return false;
        }

        public void release(){
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        public MovieAdapter hostCls;

        public MOnFocusChangeListener(MovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (hostCls == null){
                return;
            }

            try {
                int position = hostCls.rv.getChildAdapterPosition(view);
                // On loss of focus the holder's title is deselected; on gain the border also moves
                // to it, and only a gain notifies the callbacks.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);
                if (hostCls.selMVHolder != null) {
                    hostCls.selMVHolder.focusText(hostCls, b);
                }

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

    public MovieAdapter(RecyclerView rv) {
        this.rv = rv;
        // rv is taken here instead of in onAttachedToRecyclerView; the casts throw if rv's parent
        // is not a ViewGroup or its layout manager is not a GridLayoutManager.
        rvRootV = (ViewGroup) rv.getParent();
        layoutManager = (GridLayoutManager)this.rv.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
        layoutInflater = LayoutInflater.from(rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        // The border is built from the focus_2 drawable on the list's parent view rvRootV.
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder()
                .asDrawable().borderResId(R.drawable.focus_2).build(rvRootV);
        resetSelIndex();

        rotateTransformation = new RotateTransformation(90);
    }

    /**
     * Clears the adapter's own copy of the list; the list the caller passed is left untouched.
     */
    private void clearDatas(){
        //清除数据对象
        if (vodMovies != null){
            vodMovies.clear();
            vodMovies = null;
        }
    }

    private void initListener(){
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
            // indexOf compares with equals, so a duplicate is ignored and the count stays equal to
            // the list size.
            if (onRvItemListeners.indexOf(onRvItemListener) < 0){
                onRvItemListeners.add(onRvItemListener);
                ++ onRvItemListenerNum;
            }
        }
    }

    /**
     * Removes only the title's selected state; the border stays where it is, since focusText moves
     * it only when focus is gained.
     */
    public void clearSelVFocus(){
        if (selMVHolder != null){
            selMVHolder.focusText(this, false);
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

    public VODMovie getItemObject(int pos){
        try{
            // Returns null for a position outside the list or when no list is loaded, because the
            // exception from get is caught.
            return vodMovies.get(pos);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * 获取当前焦点所在位置
     */
    public int getSelIndex(){
        return selIndex;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * True for any position past the first row: with spanCount 4, positions 0 to 3 give false and
     * 4 onward give true.
     */
    public boolean isLastLine(int pos){
        if (pos >= spanCount){
            return true;
        }else {
            return false;
        }
    }

    public void loadDatas(List<VODMovie> vodMovies, int initPos){
        clearDatas();
        // A copy is kept so clearDatas can empty it later without touching the caller's list; size
        // below comes from the argument, which has the same length as the copy.
        this.vodMovies = vodMovies == null ? null : new ArrayList<>(vodMovies);

        if (vodMovies == null){
            size = 0;
        }else{
            size = vodMovies.size();
        }

        //重新加载数据
        notifyDataSetChanged();
        //定位到某个位置
        rv.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the refresh has been queued, so holders for the new data can exist.
                // selIndex takes initPos even when nothing gets focused, as with an empty list or
                // a parent that blocks descendant focus. setSelection then ignores an out-of-range
                // initPos.
                selIndex = initPos;
                if (rv != null && size > 0 && rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                    setSelection(initPos);
                }
            }
        });
    }

    /**
     * 释放资源
     */
    public void release(){
        rv = null;
        layoutInflater = null;
        rotateTransformation = null;
        releaseListener();
    }

    public void resetSelIndex(){
        selIndex = -1;
    }

    public void setFocusBorderVisibility(boolean show){
        MLog.d(TAG, "setFocusBorderVisibility " + show);
        // Shows or hides the shared border without moving it.
        focusBorder.setVisible(show);
    }

    public void setSelIndex(int index){
        selIndex = index;
    }

    public void setSelection(final int pos){
        if (pos >= 0 && pos < size){
            // findViewHolderForAdapterPosition gives null when the item is not currently laid out,
            // for example scrolled off screen.
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null){
                // Scrolls the item into view and posts the lookup to run after layout; the rv
                // check covers release in between, and a still-missing holder leaves selIndex and
                // focus as they were.
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rv == null) {
                            return;
                        }
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
                            selIndex = pos;
                            selMVHolder.handleFocus(MovieAdapter.this, true);
                        }
                    }
                });
            }else{
                selIndex = pos;
                selMVHolder.handleFocus(MovieAdapter.this, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MovieAdapter.MVHolder holder, final int position) {
        // Reads the adapter's copy, whose length equals size.
        holder.loadData(vodMovies.get(position));
        // Listeners are reattached on every bind because holders are reused across positions.
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MovieAdapter.MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the inflater taken from rv's context in the constructor.
        return new MVHolder(layoutInflater.inflate(R.layout.cr_vod_main_movie_item, parent, false));
    }

    /** itemView布局对应的ViewHolder **/
    public class MVHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.main_movie_img_v);
            textView = itemView.findViewById(R.id.main_movie_text_v);
        }

        public void focusText(MovieAdapter hostCls, boolean focus){
            if (focus){
                // Only a gain of focus moves the shared border onto this poster; a loss leaves it
                // where it is.
                hostCls.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1, 1));
            }
            textView.setSelected(focus);
        }

        public void handleFocus(MovieAdapter hostCls, boolean focus){
            EXUtils.focusV(itemView, focus, true);
            focusText(hostCls, focus);
        }

        public void initListener(MovieAdapter hostCls){
            if (hostCls !=null && itemView != null){
                itemView.setOnClickListener(hostCls.mOnClickListener);
                itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
                itemView.setOnKeyListener(hostCls.mOnKeyListener);
            }
        }

        public void loadData(VODMovie m){
            // Glide shows the linkvod drawable while the image loads and when loading fails.
            Glide.with(itemView.getContext())
                    .load(m.getImg())
                    .placeholder(R.drawable.linkvod)
                    .error(R.drawable.linkvod)
                    .into(imageView);

            textView.setText(m.getTitle());
            // Clears any selected state left on a reused holder; with focus false the null host is
            // never read.
            focusText(null, false);
        }
    }
}
