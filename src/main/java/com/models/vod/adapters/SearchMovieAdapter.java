/*
 * Shows search results as a grid of poster images with titles and tracks the selected cell for key
 * navigation. loadDatas swaps in a new list and, after layout, focuses the initial cell unless the
 * parent is blocking focus. A single drawable focus border, built on the RecyclerView's parent,
 * moves onto the poster of whichever cell gains focus. The focused cell's title is marked selected
 * and is unmarked again when focus leaves. One shared click, key and focus listener object serves
 * every cell and forwards events, with the cell's adapter position, to the registered
 * OnRvItemListeners.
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
import com.renbevia.R;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;

import java.util.ArrayList;
import java.util.List;

public class SearchMovieAdapter extends RecyclerView.Adapter<SearchMovieAdapter.MVHolder> {
    public static final String TAG = "SearchMovieAdapter";
    public LayoutInflater layoutInflater;
    public List<VODMovie> vodMovies;
    public int size;//记录数据长度

    public int selIndex;
    public RecyclerView rv;
    public GridLayoutManager layoutManager;
    public ViewGroup rvRootV;
    /**
     * Copied from the GridLayoutManager once in the constructor. Later changes to the span count
     * are not seen here.
     */
    public int spanCount;
    /**
     * A single border is shared by all cells. focusText moves it onto the poster of the focused
     * cell.
     */
    public DrawableFocusBorder focusBorder;

    /**
     * rv must already have a parent and a GridLayoutManager, because both are read and cast here.
     * selIndex starts at -1, meaning no selection.
     */
    public SearchMovieAdapter(RecyclerView rv) {
        this.rv = rv;
        this.rvRootV = (ViewGroup) rv.getParent();
        layoutManager = (GridLayoutManager) this.rv.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder()
                .asDrawable()
                .borderResId(R.drawable.focus_2)
                .build(rvRootV);

        resetSelIndex();
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * True for every position past the first row. With spanCount 4, pos 3 gives false and pos 4
     * gives true.
     */
    public boolean isLastLine(int pos) {
        boolean ret = false;
        if (pos >= spanCount) {
            ret = true;
        }
        return ret;
    }

    /**
     * Clears the list object itself, so any other holder of that same list sees it emptied.
     */
    private void clearDatas() {
        if (vodMovies != null) {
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
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    @Override
    public SearchMovieAdapter.MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MVHolder(this.layoutInflater.inflate(R.layout.vod_search_movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchMovieAdapter.MVHolder holder, int position) {
        VODMovie vodMovie = vodMovies.get(position);
        holder.loadData(vodMovie);
        // Runs on every bind so that a recycled cell picks up the adapter's current shared
        // listener objects.
        holder.initListener(this);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Posted runnables check rv for null and then do nothing. The released listener objects ignore
     * later events because their hostCls is null.
     */
    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    /**
     * clearDatas empties the previous list itself, so it is skipped when the same list instance
     * is passed back in.
     */
    public void loadDatas(ArrayList<VODMovie> vodMovies, final int initPos) {
        if (this.vodMovies != vodMovies) {
            clearDatas();
        }
        this.vodMovies = vodMovies;
        size = this.vodMovies == null ? 0 : this.vodMovies.size();
        notifyDataSetChanged();

        // 脚标变化实际上是在这里生效
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                // selIndex takes initPos even when the list is empty or the parent blocks focus.
                // In those cases no cell is focused or marked.
                selIndex = initPos;
                if (size > 0 && rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                    setSelection(initPos);
                }
            }
        });
    }

    /**
     * selMVHolder is the last cell whose focus changed. Calling this clears that cell's title
     * selection but leaves the border where it is.
     */
    public void clearSelVFocus() {
        if (selMVHolder != null) {
            selMVHolder.focusText(this, false);
        }
    }

    /**
     * Each cell must contain the views search_movie_img_v and search_movie_text_v.
     */
    public static class MVHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.search_movie_img_v);
            textView = itemView.findViewById(R.id.search_movie_text_v);
        }

        public void initListener(SearchMovieAdapter adapter) {
            if (adapter != null && itemView != null) {
                itemView.setOnClickListener(adapter.mOnClickListener);
                itemView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                itemView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        public void loadData(VODMovie vodMovie) {
            // The same drawable serves as placeholder while loading and as fallback when the image
            // fails.
            Glide.with(itemView.getContext())
                    .load(vodMovie.getImg())
                    .placeholder(R.drawable.linkvod)
                    .error(R.drawable.linkvod)
                    .into(imageView);
            textView.setText(vodMovie.getTitle());
            // Clears any selected title left on a recycled cell. The adapter argument is only read
            // when focus is true, so null is accepted here.
            focusText(null, false);
        }

        /**
         * With focus true, the adapter must be non-null, because its focusBorder is moved onto the
         * poster at scale 1. With focus false, only the title's selected state is cleared.
         */
        public void focusText(SearchMovieAdapter SearchMovieAdapter, boolean focus) {
            if (focus) {
                SearchMovieAdapter.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1f, 1f));
            }
            textView.setSelected(focus);
        }

        /**
         * Requests focus on the whole cell and then updates its border and title.
         */
        public void handleFocus(SearchMovieAdapter adapter, boolean focus) {
            EXUtils.focusV(itemView, focus, true);
            focusText(adapter, focus);
        }
    }

    public MOnClickListener mOnClickListener;

    public static class MOnClickListener implements View.OnClickListener {
        public SearchMovieAdapter hostCls;

        public MOnClickListener(SearchMovieAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) {
                return;
            }

            try {
                int position = hostCls.rv.getChildAdapterPosition(v);
                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public MOnKeyListener mOnKeyListener;

    public static class MOnKeyListener implements View.OnKeyListener {
        public SearchMovieAdapter hostCls;

        public MOnKeyListener(SearchMovieAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Forwards ACTION_DOWN and every other non-UP action. It always returns false, so
            // default focus movement still runs.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (hostCls == null) {
                    return false;
                }

                try {
                    int position = hostCls.rv.getChildAdapterPosition(v);

                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                        hostCls.onRvItemListeners.get(i).onItemKey(v, position, event, keyCode);
                    }
                } catch (Exception ignored) {
                }
            }
            return false;
        }

        public void release() {
            this.hostCls = null;
        }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public SearchMovieAdapter hostCls;

        public MOnFocusChangeListener(SearchMovieAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null) {
                return;
            }

            try {
                int position = hostCls.rv.getChildAdapterPosition(v);
                // selMVHolder follows both gaining and losing focus. After focus leaves, it still
                // points at the cell that lost it, which clearSelVFocus relies on.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);
                if (hostCls.selMVHolder != null) {
                    hostCls.selMVHolder.focusText(hostCls, hasFocus);
                }
                // Listeners hear only about gaining focus. Any exception, including from a
                // listener, ends processing silently.
                if (hasFocus) {
                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, position);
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
     * Out-of-range values are ignored; with size 8, selection 8 or -1 returns with selIndex
     * unchanged.
     */
    public void setSelection(final int selection) {
        if (selection < 0 || selection >= size) {
            return;
        }

        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        if (selMVHolder == null) {
            // The cell has no view yet, so rv scrolls to it and retries after layout. selIndex
            // changes only if the holder is found then.
            rv.scrollToPosition(selection);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                    if (selMVHolder != null) {
                        selIndex = selection;
                        selMVHolder.handleFocus(SearchMovieAdapter.this, true);
                    }
                }
            });
        } else {
            selIndex = selection;
            selMVHolder.handleFocus(this, true);
        }
    }

    public MVHolder selMVHolder;
    public int onRvItemListenerNum;
    public List<OnRvItemListener> onRvItemListeners;

    /**
     * Returns null when vodMovies is null or index is out of range, including the initial selIndex
     * of -1.
     */
    public VODMovie getItemObject(int index) {
        VODMovie vodMovie = null;
        try {
            vodMovie = vodMovies.get(index);
        } catch (Exception ignored) {
        }
        return vodMovie;
    }

    public int getSelIndex() {
        return selIndex;
    }

    /**
     * 需要保留其中的选中项时,不要调用该方法
     */
    public void resetSelIndex() {
        this.selIndex = -1;
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Null and duplicate listeners are ignored. onRvItemListenerNum changes only with a real add
     * or remove, so it stays equal to the list size and bounds the forwarding loops.
     */
    public void addRvItemListener(OnRvItemListener vodKindListener) {
        if (vodKindListener != null && onRvItemListeners != null
                && onRvItemListeners.indexOf(vodKindListener) < 0) {

            onRvItemListeners.add(vodKindListener);
            onRvItemListenerNum++;
        }
    }

    public void delVodKindListener(OnRvItemListener vodKindListener) {
        if (vodKindListener != null && onRvItemListeners != null
                && onRvItemListeners.indexOf(vodKindListener) >= 0) {
            onRvItemListeners.remove(vodKindListener);
            onRvItemListenerNum--;
        }
    }

    /**
     * Shows or hides the shared border without moving it, and logs the new state.
     */
    public void setFocusBorderVisibility(boolean visible) {
        MLog.d(TAG,"setFocusBorderVisibility "+visible);
        focusBorder.setVisible(visible);
    }
}
