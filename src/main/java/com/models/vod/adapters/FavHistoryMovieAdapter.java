/*
 * Shows a grid of movie tiles, each a poster and a title, from a list of VODMovie, with a single
 * drawable focus border shared by all tiles. loadDatas replaces the list, and after a posted
 * layout pass it clamps selIndex into range and focuses that tile unless the parent blocks
 * descendant focus. selIndex starts at -1 through resetSelIndex, so the first load selects tile 0.
 * The focus listener records the focused holder in selMVHolder, moves the border on gain, sets the
 * title's selected state, and notifies registered listeners on gain. Clicks and key-downs are
 * forwarded with the child's adapter position, and release drops the RecyclerView and the
 * listeners.
 */
package com.models.vod.adapters;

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
import com.models.vod.datas.VODMovie;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryMovieAdapter extends RecyclerView.Adapter<FavHistoryMovieAdapter.MVHolder>{
    public final static String TAG = "FavHistoryMovieAdapter";

    public int size;
    public int selIndex;
    public int onRvItemListenerNum;
    /**
     * Read once in the constructor; a later change to the manager's span count is not reflected
     * here.
     */
    public int spanCount;
    public RecyclerView rv;
    public ViewGroup rvRootV;
    /**
     * rv must use a GridLayoutManager, because of the cast in the constructor.
     */
    public GridLayoutManager layoutManager;
    public List<VODMovie> vodMovies;
    public LayoutInflater layoutInflater;
    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnKeyListener mOnKeyListener;
    /**
     * Built over rvRootV, the RecyclerView's parent, and moved by focusText from tile to tile.
     */
    public DrawableFocusBorder focusBorder;
    public MVHolder selMVHolder;

    public FavHistoryMovieAdapter(RecyclerView rv) {
        this.rv = rv;
        rvRootV = (ViewGroup) rv.getParent();
        layoutManager = (GridLayoutManager) this.rv.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder().
                asDrawable().
                borderResId(R.drawable.focus_2).
                build(rvRootV);
        // -1 means nothing is selected yet; the first loadDatas clamps it to 0.
        resetSelIndex();
    }

    private void clearDatas() {
        if (null != vodMovies) {
            vodMovies.clear();
            vodMovies = null;
        }
    }

    private void initListener() {
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void releaseListener() {
        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (null != mOnFocusChangeListener) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        if (null == onRvItemListener) { return; }
        if (null == onRvItemListeners) { return; }
        int index = onRvItemListeners.indexOf(onRvItemListener);
        if (index < 0) {
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum++;
        }
    }

    /**
     * Only clears the title's selected state; focusText with false does not touch the border.
     */
    public void clearSelVFocus() {
        if (null != selMVHolder) {
            selMVHolder.focusText(this, false);
        }
    }

    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        if (null == onRvItemListener) { return; }
        if (null == onRvItemListeners) { return; }
        int index = onRvItemListeners.indexOf(onRvItemListener);
        if (index >= 0) {
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum--;
        }
    }

    public VODMovie getCurItemObject() {
        return getItemObject(selIndex);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public VODMovie getItemObject(int index) {
        try {
            return vodMovies.get(index);
        } catch(Exception ignored) {
        }
        return null;
    }

    public int getSelIndex() {
        return selIndex;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * True for every position outside the first row; with spanCount 4, positions 0 to 3 give false
     * and 4 onward give true.
     */
    public boolean isLastLine(int selectPos) {
        return selectPos >= spanCount;
    }

    /**
     * Clamp examples: selIndex -1 becomes 0, and selIndex 9 with size 6 becomes 5. With an empty
     * list, a selIndex of 0 or more becomes -1, while -1 first becomes 0.
     */
    public void loadDatas(List<VODMovie> movies) {
        // The same list passed again is kept, since clearing it would empty the data about to be
        // shown.
        if (vodMovies != movies) {
            clearDatas();
        }
        vodMovies = movies;
        size = vodMovies == null ? 0 : vodMovies.size();
        notifyDataSetChanged();
        // Posted so the layout from notifyDataSetChanged has happened before holders are looked
        // up.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                MLog.d(TAG, "loadDatas " + selIndex);
                if (selIndex < 0) {
                    selIndex = 0;
                } else if (selIndex >= size) {
                    selIndex = size - 1;
                }
                if(size > 0) {
                    // When the parent blocks descendant focus, nothing is marked, unlike in the
                    // kind adapter, which recolors the row instead.
                    if(rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        setSelection(selIndex);
                    }
                }
            }
        });
    }

    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    public void resetSelIndex() {
        selIndex = -1;
    }

    public void setFocusBorderVisibility(boolean visibility) {
        MLog.d(TAG, "setFocusBorderVisibility " + visibility);
        focusBorder.setVisible(visibility);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * A visible tile is focused at once. Otherwise the list scrolls to it and retries after
     * layout; if the tile is still absent, selIndex stays unchanged.
     */
    public void setSelection(final int pos) {
        if(pos < 0 || pos >= size) { return ; }

        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
        if (null == selMVHolder) {
            rv.scrollToPosition(pos);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                    if (null != selMVHolder) {
                        selIndex = pos;
                        selMVHolder.handleFocus(FavHistoryMovieAdapter.this, true);
                    }
                }
            });
        } else {
            selIndex = pos;
            selMVHolder.handleFocus(this, true);
        }
    }

    /**
     * loadData clears the title's selected state, so recycled holders start unselected; the
     * listeners are attached again on every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull FavHistoryMovieAdapter.MVHolder mvHolder, int i) {
        mvHolder.loadData(vodMovies.get(i));
        mvHolder.initListener(this);
    }

    @NonNull
    @Override
    public FavHistoryMovieAdapter.MVHolder
    onCreateViewHolder(
        @NonNull ViewGroup parent,
        int i
    ) {
        return new FavHistoryMovieAdapter.MVHolder(layoutInflater.inflate(R.layout.vod_main_movie_item, parent, false));
    }

    /**
     * Forwards the clicked tile's adapter position to listeners in registration order; an
     * exception stops the remaining listeners.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public FavHistoryMovieAdapter hostCls;

        public MOnClickListener(FavHistoryMovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) { return; }
            try {
                int pos = hostCls.rv.getChildAdapterPosition(v);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception ignored) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public FavHistoryMovieAdapter hostCls;

        public MOnKeyListener(FavHistoryMovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only non-UP actions are forwarded, and returning false lets the framework keep
            // handling the key.
            if (event.getAction() == KeyEvent.ACTION_UP) { return false; }
            if (null == hostCls) { return false; }

            try {
                int pos = hostCls.rv.getChildAdapterPosition(v);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemKey(v, pos, event, keyCode);
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public FavHistoryMovieAdapter hostCls;

        public MOnFocusChangeListener(FavHistoryMovieAdapter hostCls) {
            this.hostCls = hostCls;
        }

        /**
         * Runs on both gain and loss, and each time overwrites selMVHolder with the holder for v.
         * On loss, focusText only deselects the title and leaves the border where it is.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == hostCls) { return; }

            try {
                int pos = hostCls.rv.getChildAdapterPosition(v);
                hostCls.selMVHolder = (MVHolder)hostCls.rv.findViewHolderForAdapterPosition(pos);
                if (null != hostCls.selMVHolder) {
                    hostCls.selMVHolder.focusText(hostCls, hasFocus);
                }

                // Only focus gain is reported to listeners.
                if (hasFocus) {
                    int num = hostCls.onRvItemListenerNum;
                    for (int i = 0; i < num; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, pos);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * The item layout must contain main_movie_img_v and main_movie_text_v.
     */
    public static class MVHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView textView;

        public MVHolder(@NonNull View v) {
            super(v);
            imageView = v.findViewById(R.id.main_movie_img_v);
            textView = v.findViewById(R.id.main_movie_text_v);
        }

        /**
         * hostCls is only used when focus is true, which is why loadData can pass null with false.
         */
        public void focusText(FavHistoryMovieAdapter hostCls, boolean focus) {
            if (focus) {
                // Places the shared border around the poster image rather than the whole tile.
                hostCls.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1f, 1f));
            }
            textView.setSelected(focus);
        }


        /**
         * Calls EXUtils.focusV on the whole tile first, then updates the border and the title.
         */
        public void handleFocus(FavHistoryMovieAdapter hostCls, boolean focus) {
            EXUtils.focusV(itemView, focus, true);
            focusText(hostCls, focus);
        }

        public void initListener(FavHistoryMovieAdapter hostCls) {
            if (null == hostCls) { return; }
            if (null == itemView) { return; }

            itemView.setOnClickListener(hostCls.mOnClickListener);
            itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            itemView.setOnKeyListener(hostCls.mOnKeyListener);
        }

        /**
         * Glide loads the poster and shows linkvod while loading or on error; the title's
         * selection is cleared so a reused holder does not keep it.
         */
        public void loadData(VODMovie vodMovie) {
            Glide.with(itemView.getContext()).
                    load(vodMovie.getImg()).
                    placeholder(R.drawable.linkvod).
                    error(R.drawable.linkvod).
                    into(imageView);
            textView.setText(vodMovie.getTitle());
            focusText(null, false);
        }
    }
}
