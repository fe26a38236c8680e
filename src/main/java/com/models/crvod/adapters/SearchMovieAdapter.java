/*
 * Shows VODMovie posters and titles in a grid RecyclerView and passes item clicks, keys and focus
 * gains on to registered OnRvItemListener callbacks. Each bound item loads its image through Glide
 * with a shared RotateTransformation. Focus is drawn by one drawable focus border moved onto the
 * focused poster, while the item's title is marked selected. One click, key and focus listener is
 * built per adapter and attached to every bound item. The focus listener also records the holder
 * whose focus last changed in selMVHolder, which clearSelVFocus uses. loadDatas replaces the list
 * and selects the start position after layout unless the parent blocks descendant focus; release
 * cuts the listeners loose.
 */
package com.models.crvod.adapters;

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

public class SearchMovieAdapter extends RecyclerView.Adapter<SearchMovieAdapter.MVHolder> {
    public static final String TAG = SearchMovieAdapter.class.getSimpleName();
    public RecyclerView rv;
    public ViewGroup rvRootV;
    /**
     * Item count reported to RecyclerView; it is 0 when the list is null.
     */
    public int size;
    public int spanCount;
    /**
     * resetSelIndex sets this to -1 at construction, and getItemObject(-1) then yields null.
     */
    public int selIndex;
    public LayoutInflater layoutInflater;
    public List<VODMovie> vodMovies;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Entry count of onRvItemListeners; the dispatch loops run to it, so add and delete keep it in
     * step.
     */
    public int onRvItemListenerNum;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnKeyListener mOnKeyListener;
    public GridLayoutManager layoutManager;
    public DrawableFocusBorder focusBorder;
    /**
     * Set both by setSelection and by every focus change, so it points at the item most recently
     * touched by either.
     */
    public MVHolder selMVHolder;
    public RotateTransformation rotateTransformation;

    public SearchMovieAdapter(RecyclerView rv) {
        this.rv = rv;
        this.rvRootV = (ViewGroup) this.rv.getParent();
        // rv must already carry a GridLayoutManager or the cast throws. The span count is read
        // once here, so a later change to the span count is not picked up.
        layoutManager = (GridLayoutManager) this.rv.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<OnRvItemListener>();
        // A single border drawn over rvRootV and moved between posters by focusText, rather than
        // one per item.
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder()
                .asDrawable()
                .borderResId(R.drawable.focus_2)
                .build(rvRootV);
        resetSelIndex();
        // One instance shared by every Glide load made in onBindViewHolder.
        rotateTransformation = new RotateTransformation(90f);
    }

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

    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        int index;
        if (onRvItemListener != null && onRvItemListeners != null) {
            index = onRvItemListeners.indexOf(onRvItemListener);
            if (index < 0) {
                onRvItemListeners.add(onRvItemListener);
                onRvItemListenerNum++;
            }
        }
    }

    /**
     * Only the title's selected state is cleared; focusText with false leaves the border where it
     * is, and setFocusBorderVisibility is what hides it.
     */
    public void clearSelVFocus() {
        if (selMVHolder != null) {
            selMVHolder.focusText(this, false);
        }
    }

    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        int index;
        if (onRvItemListener != null && onRvItemListeners != null) {
            index = onRvItemListeners.indexOf(onRvItemListener);
            if (index >= 0) {
                onRvItemListeners.remove(onRvItemListener);
                onRvItemListenerNum--;
            }
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Returns null when the list is null or the index is out of range, including the initial -1.
     */
    public VODMovie getItemObject(int passtion) {
        try {
            return vodMovies.get(passtion);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSelIndex() {
        return selIndex;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * True for any position past the first row: with spanCount 4, positions 0-3 give false and 4
     * onward give true.
     */
    public boolean isLastLine(int position) {
        return position >= spanCount;
    }

    public void loadDatas(final List<VODMovie> vodMovies, final int init_pos) {
        // Only a different list is cleared; passing the same instance again keeps its contents.
        if (this.vodMovies != vodMovies) {
            clearDatas();
        }
        this.vodMovies = vodMovies;
        size = this.vodMovies == null ? 0 : this.vodMovies.size();
        notifyDataSetChanged();
        // Posted so that the items from notifyDataSetChanged are laid out before setSelection
        // looks up a holder.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                // Set before the checks, so selIndex equals init_pos even when the list is empty
                // or focus is blocked and no item is highlighted.
                selIndex = init_pos;
                if (size > 0) {
                    if (rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        setSelection(init_pos);
                    }
                }
            }
        });
    }

    /**
     * rv is nulled so posted runnables bail out, while focusBorder is kept.
     */
    public void release() {
        rv = null;
        layoutInflater = null;
        rotateTransformation = null;
        releaseListener();
    }

    public void resetSelIndex() {
        selIndex = -1;
    }

    public void setFocusBorderVisibility(boolean isShow) {
        MLog.d(TAG, "setFocusBorderVisibility " + isShow);
        focusBorder.setVisible(isShow);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(final int pos) {
        // Out-of-range positions are ignored. An item that isn't laid out is scrolled to, and the
        // lookup is retried one frame later; selIndex is set only once a holder is found.
        if (pos >= 0 && pos < size) {
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null) {
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // release may have nulled rv before this runs.
                        if (rv == null) return;
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
                            selIndex = pos;
                            selMVHolder.handleFocus(SearchMovieAdapter.this, true);
                        }
                    }
                });
            } else {
                selIndex = pos;
                selMVHolder.handleFocus(this, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(MVHolder mvHolder, int i) {
        mvHolder.loadData(vodMovies.get(i), rotateTransformation);
        // Rebinding reattaches the shared listeners to the recycled item view.
        mvHolder.initListener(this);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MVHolder(layoutInflater.inflate(R.layout.cr_vod_search_movie_item, viewGroup, false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public MVHolder(View itemV) {
            super(itemV);
            imageView = (ImageView) itemV.findViewById(R.id.search_movie_img_v);
            textView = (TextView) itemV.findViewById(R.id.search_movie_text_v);
        }

        public void focusText(SearchMovieAdapter cls, boolean isFocus) {
            // On focus the border moves onto this poster with both options at 1.0f; on loss only
            // the title's selected state is cleared, so cls may be null in that case.
            if (isFocus) {
                cls.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1.0f, 1.0f));
            }
            textView.setSelected(isFocus);
        }

        public void handleFocus(SearchMovieAdapter cls, boolean isFocus) {
            // Focus is applied to the whole item view, then the border and title follow it.
            EXUtils.focusV(itemView, isFocus, true);
            focusText(cls, isFocus);
        }

        public void initListener(SearchMovieAdapter cls) {
            if (cls != null && itemView != null) {
                itemView.setOnClickListener(cls.mOnClickListener);
                itemView.setOnFocusChangeListener(cls.mOnFocusChangeListener);
                itemView.setOnKeyListener(cls.mOnKeyListener);
            }
        }

        /**
         * Both placeholder and error use linkvod, so a missing or failing image still shows a
         * poster.
         */
        public void loadData(VODMovie vodMovie, BitmapTransformation rotateTransformation) {
            Glide.with(itemView.getContext())
                    .load(vodMovie.getImg())
                    .placeholder(R.drawable.linkvod)
                    .error(R.drawable.linkvod)
                    .transform(rotateTransformation)
                    .into(imageView);
            textView.setText(vodMovie.getTitle());
            // Clears the selected title left on a recycled holder; cls is not used when isFocus is
            // false, so null is accepted.
            focusText(null, false);
        }
    }

    public static class MOnClickListener implements View.OnClickListener {
        public SearchMovieAdapter hostCls;

        public MOnClickListener(SearchMovieAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public void onClick(View view) {
            // After release, clicks are dropped.
            if (hostCls == null) {
                return;
            }
            try {
                // The position comes from the clicked view; a failing callback is swallowed and
                // skips the listeners after it.
                int pos = hostCls.rv.getChildAdapterPosition(view);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(view, pos);
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public SearchMovieAdapter hostCls;

        public MOnFocusChangeListener(SearchMovieAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (hostCls == null) {
                return;
            }
            try {
                int pos = hostCls.rv.getChildAdapterPosition(view);
                // Records the holder on both gain and loss, so selMVHolder can point at an item
                // that has just lost focus.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(pos);
                if (hostCls.selMVHolder != null) {
                    // The title state and border follow focus in both directions, but listeners
                    // below hear only gains.
                    hostCls.selMVHolder.focusText(hostCls, b);
                }
                if (b) {
                    int num = hostCls.onRvItemListenerNum;
                    for (int i = 0; i < num; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(view, pos);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public SearchMovieAdapter hostCls;

        public MOnKeyListener(SearchMovieAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Up events are not forwarded, so listeners see each key on press and repeats only.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (hostCls == null) {
                return false;
            }
            try {
                int pos = hostCls.rv.getChildAdapterPosition(view);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemKey(view, pos, event, keyCode);
                }
            } catch (Exception e) {
            }
            // Returning false on every path lets default handling, such as grid focus movement,
            // still run.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }
}
