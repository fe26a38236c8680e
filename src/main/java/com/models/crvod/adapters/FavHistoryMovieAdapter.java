/*
 * Shows a grid of movies, each a Glide poster rotated by 90 degrees plus a title. Clicks, focus
 * gains and non-up key events on a cell become calls on every registered OnRvItemListener, with
 * that cell's adapter position. One click, key and focus listener, made in the constructor, is
 * shared by all holders and reaches the adapter through hostCls. loadDatas swaps the list and,
 * after the next layout pass, clamps selIndex into range. It then focuses that cell through
 * setSelection, which scrolls first when the cell has no holder yet.
 */
package com.models.crvod.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rendara.utils.MLog;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.views.RotateTransformation;
import com.models.vod.datas.VODMovie;
import com.renbevia.R;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryMovieAdapter extends RecyclerView.Adapter<FavHistoryMovieAdapter.MVHolder> {

    public static final String TAG = "FavHistoryMovieAdapter";

    /**
     * Border drawn around the focused poster, built on rvRootV, the RecyclerView's parent captured
     * in the constructor.
     */
    public DrawableFocusBorder focusBorder;
    /**
     * One instance is passed to every Glide request made by onBindViewHolder.
     */
    public RotateTransformation rotateTransformation;
    public RecyclerView rv;
    /**
     * Its descendant focusability decides in loadDatas whether a selection is applied at all.
     */
    public ViewGroup rvRootV;
    public GridLayoutManager layoutManager;
    public LayoutInflater layoutInflater;
    /**
     * Columns per row, read once from the GridLayoutManager in the constructor; later span changes
     * are not picked up here.
     */
    public int spanCount;
    /**
     * Kept equal to the size of onRvItemListeners; the dispatch loops in the listener classes
     * iterate up to this count.
     */
    public int onRvItemListenerNum;
    /**
     * Item count reported to RecyclerView; set only by loadDatas, 0 for a null list.
     */
    public int size;
    /**
     * Adapter position of the current cell; -1 after resetSelIndex until the next loadDatas clamps
     * it.
     */
    public int selIndex;
    /**
     * Holder last found by setSelection or a focus change; setSelection stores null here when the
     * cell has no holder.
     */
    public MVHolder selMVHolder;

    public List<OnRvItemListener> onRvItemListeners;
    public List<VODMovie> vodMovies;

    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    /**
     * Requires rv to already have a GridLayoutManager and a ViewGroup parent, otherwise the casts
     * throw. selIndex starts at -1, so the first loadDatas moves it to 0.
     */
    public FavHistoryMovieAdapter(Context ctx, RecyclerView rv){
        this.rv=rv;
        this.rvRootV = (ViewGroup) this.rv.getParent();
        this.layoutManager=(GridLayoutManager)(this.rv.getLayoutManager());
        this.spanCount = this.layoutManager.getSpanCount();
        this.layoutInflater=LayoutInflater.from(ctx);
        this.initListener();
        this.onRvItemListeners=new ArrayList<>();
        this.focusBorder = (DrawableFocusBorder)(new FocusBorder.Builder().asDrawable().borderResId(R.drawable.focus_2).build(this.rvRootV));
        this.resetSelIndex();
        this.rotateTransformation = new RotateTransformation(90f);
    }

    /**
     * Empties the list object handed to the previous loadDatas, which belongs to the caller,
     * before dropping the reference.
     */
    private void clearDatas(){
        if(this.vodMovies!=null){
            this.vodMovies.clear();
            this.vodMovies=null;
        }
    }

    private void initListener(){
        this.releaseListener();
        this.mOnClickListener = new MOnClickListener(this);
        this.mOnKeyListener = new MOnKeyListener(this);
        this.mOnFocusChangeListener = new MOnFocusChangeListener(this);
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
     * Null and duplicate listeners are ignored, keeping onRvItemListenerNum equal to the list
     * size.
     */
    public void addRvItemListener(OnRvItemListener listener){
        if(listener!=null && this.onRvItemListeners!=null && this.onRvItemListeners.indexOf(listener)<0){
            this.onRvItemListeners.add(listener);
            this.onRvItemListenerNum++;
        }
    }

    public void clearSelVFocus(){
        if(this.selMVHolder!=null){
            this.selMVHolder.focusText(this,false);
        }
    }

    /**
     * Null or unknown listeners are ignored, so the count is decremented only when a listener is
     * actually removed.
     */
    public void delVodKindListener(OnRvItemListener listener){
        if(listener!=null && this.onRvItemListeners!=null && this.onRvItemListeners.indexOf(listener)>=0){
            this.onRvItemListeners.remove(listener);
            this.onRvItemListenerNum--;
        }
    }

    /**
     * Returns null while selIndex is -1 or past the end of the list, through getItemObject.
     */
    public VODMovie getCurItemObject(){
        return getItemObject(this.selIndex);
    }

    @Override
    public int getItemCount() {
        return this.size;
    }

    /**
     * Any failure, such as a null list or an index outside 0..size-1, yields null instead of an
     * exception.
     */
    public VODMovie getItemObject(int index){
        try{
            return this.vodMovies.get(index);
        }catch (Exception ex){
            return null;
        }
    }

    public int getSelIndex(){
        return this.selIndex;
    }

    public int getSpanCount(){
        return this.spanCount;
    }

    /**
     * True for any index at or beyond spanCount, that is, any cell outside the first row; with
     * spanCount 5, index 4 gives false and index 5 gives true.
     */
    public boolean isLastLine(int index){
        return index >= this.spanCount;
    }

    /**
     * Passing the same list again keeps its contents, while a different list first empties the old
     * one. size and the RecyclerView update at once, but selection waits for a post so the holders
     * exist.
     */
    public void loadDatas(List<VODMovie> datas){
        if(this.vodMovies!=datas){
            this.clearDatas();
        }
        this.vodMovies = datas;
        this.size = datas==null?0:datas.size();
        this.notifyDataSetChanged();
        this.rv.post(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG,"loadDatas "+selIndex);
                if(rv == null){
                    return;
                }
                // Clamp example: with 4 items, selIndex 6 becomes 3 and -1 becomes 0. With an
                // empty list, selIndex -1 becomes 0, while 0 or more becomes -1, and nothing is
                // selected.
                if(selIndex < 0){
                    selIndex = 0;
                }else if(selIndex >= size){
                    selIndex = size - 1;
                }
                // While rvRootV blocks descendant focus, no selection is applied; selIndex is
                // still clamped for later use.
                if(size > 0 && rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS ){
                    setSelection(selIndex);
                }
            }
        });
    }

    /**
     * Afterwards, posted runnables see rv as null and stop, and the listener instances drop their
     * adapter reference. The list, focus border and item listeners are kept.
     */
    public void release(){
        this.rv=null;
        this.layoutInflater=null;
        this.rotateTransformation = null;
        this.releaseListener();
    }

    public void resetSelIndex(){
        this.selIndex = -1;
    }

    public void setFocusBorderVisibility(boolean visibility){
        MLog.d(TAG,"setFocusBorderVisibility "+visibility);
        this.focusBorder.setVisible(visibility);
    }

    public void setSelIndex(int index){
        this.selIndex = index;
    }

    /**
     * Out-of-range indexes are ignored. A cell without a holder is scrolled into view and looked
     * up once more after a post. If it is still absent, selIndex keeps its old value and
     * selMVHolder stays null.
     */
    public void setSelection(final int index){
        if(index >= 0 && index < this.size){
            this.selMVHolder  = (MVHolder)this.rv.findViewHolderForAdapterPosition(index);
            if(this.selMVHolder==null){
                this.rv.scrollToPosition(index);
                this.rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if(rv == null){
                            return;
                        }
                        selMVHolder  = (MVHolder)rv.findViewHolderForAdapterPosition(index);
                        if(selMVHolder!=null) {
                            selIndex = index;
                            selMVHolder.handleFocus(FavHistoryMovieAdapter.this, true);
                        }
                    }
                });
            }else{
                this.selIndex=index;
                this.selMVHolder.handleFocus(this,true);
            }
        }
    }

    @Override
    public void onBindViewHolder(MVHolder mvHolder, int i) {
        // vodMovies must be non-null here. Every holder gets the same three shared listener
        // instances.
        mvHolder.loadData(this.vodMovies.get(i),this.rotateTransformation);
        mvHolder.initListener(this);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MVHolder(this.layoutInflater.inflate(R.layout.cr_vod_main_movie_item,parent,false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;

        public MVHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.main_movie_img_v);
            textView = itemView.findViewById(R.id.main_movie_text_v);
        }

        /**
         * A true isFocus moves the shared border onto this poster. A false one only clears the
         * title's selected state and leaves the border in place, which is why loadData may pass a
         * null adapter.
         */
        public void focusText(FavHistoryMovieAdapter adapter, boolean isFocus){
            if(isFocus){
                adapter.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1f,1f));
            }
            this.textView.setSelected(isFocus);
        }

        public void handleFocus(FavHistoryMovieAdapter adapter, boolean isFocus){
            EXUtils.focusV(this.itemView,isFocus,true);
            this.focusText(adapter,isFocus);
        }

        public void initListener(FavHistoryMovieAdapter adapter){
            if(adapter!=null && this.itemView!=null){

                this.itemView.setOnClickListener(adapter.mOnClickListener);
                this.itemView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                this.itemView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        /**
         * vm must be non-null. Placeholder and error share one drawable. The title's selected
         * state is reset because a reused holder may still carry it from an earlier position.
         */
        public void loadData(VODMovie vm,BitmapTransformation transformation){
            Glide
                    .with(this.itemView.getContext())
                    .load(vm.getImg())
                    .placeholder(R.drawable.linkvod)
                    .error(R.drawable.linkvod)
                    .transform(transformation)
                    .into(this.imageView);
            this.textView.setText(vm.getTitle());
            this.focusText(null,false);
        }
    }

    public static class MOnClickListener implements View.OnClickListener{

        public FavHistoryMovieAdapter hostCls;

        public MOnClickListener(FavHistoryMovieAdapter hostCls){
            this.hostCls=hostCls;
        }

        /**
         * index comes from getChildAdapterPosition and can be RecyclerView.NO_POSITION for a view
         * that is no longer bound. An exception in one listener is swallowed and skips the
         * listeners after it.
         */
        @Override
        public void onClick(View v) {
            if(this.hostCls==null){
                return;
            }
            try{
                int index = this.hostCls.rv.getChildAdapterPosition(v);
                for( int i=0; i<this.hostCls.onRvItemListenerNum; i++ ){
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

        public FavHistoryMovieAdapter hostCls;

        public MOnFocusChangeListener(FavHistoryMovieAdapter hostCls){
            this.hostCls=hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(this.hostCls==null){
                return;
            }
            try{
                int index = this.hostCls.rv.getChildAdapterPosition(v);
                this.hostCls.selMVHolder  = (MVHolder)this.hostCls.rv.findViewHolderForAdapterPosition(index);
                if(this.hostCls.selMVHolder!=null) {
                    this.hostCls.selMVHolder.focusText(this.hostCls,hasFocus);
                }
                if(hasFocus){
                    for( int i=0; i<this.hostCls.onRvItemListenerNum; i++ ){
                        this.hostCls.onRvItemListeners.get(i).onItemSelected(v,index);
                    }
                }
            }catch (Exception ex){
            }
        }

        public void release(){
            this.hostCls=null;
        }

    }

    public static class MOnKeyListener implements View.OnKeyListener{

        public FavHistoryMovieAdapter hostCls;

        public MOnKeyListener(FavHistoryMovieAdapter hostCls){
            this.hostCls=hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (  event.getAction() != KeyEvent.ACTION_UP ) {
                if(this.hostCls==null){
                    return false;
                }
                try{
                    int index = this.hostCls.rv.getChildAdapterPosition(v);
                    for( int i=0; i<this.hostCls.onRvItemListenerNum; i++ ){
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
