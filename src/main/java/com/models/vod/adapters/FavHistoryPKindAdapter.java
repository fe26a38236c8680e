/*
 * Shows a list of VODKind names as focusable text items in a RecyclerView. Each item's click,
 * focus gain and key-down event is passed, with the item's adapter position, to every registered
 * OnRvItemListener. The constructor builds one click, one key and one focus listener, and every
 * view holder is bound to these same three instances. Each of them keeps a reference back to the
 * adapter, which release() cuts so that later events are dropped. loadDatas swaps the list and
 * posts the initial selection: if the RecyclerView's parent blocks descendant focus, the item is
 * only recoloured with the marker color; otherwise it is focused through setSelection.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.vod.datas.VODKind;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class
FavHistoryPKindAdapter
extends RecyclerView.Adapter<FavHistoryPKindAdapter.MVHolder>
{
    public static final String TAG = "FavHistoryPKindAdapter";
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    /**
     * Number of registered listeners that the event loops run up to; addRvItemListener and
     * delVodKindListener keep it equal to the size of onRvItemListeners.
     */
    public int onRvItemListenerNum;
    public List<OnRvItemListener> onRvItemListeners;
    public LayoutInflater layoutInflater;
    public List<VODKind> datas;
    public RecyclerView rv;
    /**
     * Parent of rv, read once in the constructor; loadDatas checks its descendant focusability to
     * decide whether the initial item is focused or only marked.
     */
    public ViewGroup rvRootV;
    // 选中的VH
    public MVHolder selMVHolder;
    /**
     * Current item for getCurItemObject, marketFocusV and resumeFocusV; it starts at 0 and is set
     * by a successful setSelection, by loadDatas or by setSelIndex.
     */
    public int selIndex;
    /**
     * Cached list length that getItemCount reports; 0 when no list is loaded.
     */
    public int size;
    public MOnFocusChangeListener mOnFocusChangeListener;
    /**
     * A resolved color value rather than a resource id, applied to the selected item's text when
     * focus cannot enter the list.
     */
    public int marketColorRes;

    public
    FavHistoryPKindAdapter(RecyclerView rv)
    {
        this.rv = rv;
        // Precondition: rv already has a ViewGroup parent here, because loadDatas later reads its
        // focusability through rvRootV.
        this.rvRootV = (ViewGroup)rv.getParent();
        this.layoutInflater = LayoutInflater.from(this.rv.getContext());
        // The listeners exist before any holder is bound, so onBindViewHolder can hand them to
        // each item.
        initListener();
        this.onRvItemListeners = new ArrayList<>();
        this.marketColorRes = this.rv.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    private void
    clearDatas()
    {
        // Clearing the old list empties the caller's own list object, so loadDatas skips it when
        // the same list comes back in to reload.
        if(null != this.datas){
            this.datas.clear();
            this.datas=null;
        }
    }

    private void
    initListener()
    {
        // Releases any earlier set first, so their references back to the adapter are cut before
        // they are replaced.
        releaseListener();
        this.mOnClickListener = new MOnClickListener(this);
        this.mOnKeyListener = new MOnKeyListener(this);
        this.mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void
    releaseListener()
    {
        // Each listener's release nulls its adapter reference, so events from views that still
        // hold the listener are ignored.
        if(null != this.mOnClickListener){
            this.mOnClickListener.release();
            this.mOnClickListener=null;
        }
        if(null != this.mOnKeyListener){
            this.mOnKeyListener.release();
            this.mOnKeyListener=null;
        }
        if(null != this.mOnFocusChangeListener){
            this.mOnFocusChangeListener.release();
            this.mOnFocusChangeListener=null;
        }
    }

    public void
    addRvItemListener(OnRvItemListener l)
    {
        // Null and already-registered listeners are skipped, so each listener is notified once per
        // event.
        if(null != l
        && null != this.onRvItemListeners
        && this.onRvItemListeners.indexOf(l) < 0){
            this.onRvItemListeners.add(l);
            this.onRvItemListenerNum++;
        }
    }

    public void
    delVodKindListener(OnRvItemListener l)
    {
        // Only a listener that is actually registered is removed, so the count is decremented only
        // when the list shrinks.
        if(null != l
        && null != this.onRvItemListeners
        && this.onRvItemListeners.indexOf(l) >= 0){
            this.onRvItemListeners.remove(l);
            this.onRvItemListenerNum--;
        }
    }

    public VODKind
    getCurItemObject()
    {
        return getItemObject(this.selIndex);
    }

    @Override
    public int
    getItemCount()
    {
        return this.size;
    }

    public VODKind
    getItemObject(int position)
    {
        VODKind vodKind;
        // Any failure, such as no list loaded or a position outside 0..size-1, gives null instead
        // of throwing.
        try{
            vodKind=this.datas.get(position);
        }catch(Exception e){
            vodKind=null;
        }
        return vodKind;
    }

    public int getSelIndex(){
        return this.selIndex;
    }

    public void
    loadDatas(List<VODKind> datas, final int initPos)
    {
        // Runs before the new list is assigned, and not for the list already held, so the
        // incoming list is never cleared.
        if(this.datas != datas) clearDatas();
        this.datas = datas;
        this.size = null == datas?0:datas.size();
        notifyDataSetChanged();
        // Posted so that it runs after the items from notifyDataSetChanged have been laid out and
        // their holders can be found by position.
        rv.post(new Runnable() {
            @Override
            public void run()
            {
                if(null == rv) return;
                if(size > 0){
                    // With descendants blocked the items cannot take focus, so the item is only
                    // recoloured to mark it.
                    if(rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS){
                        selIndex=initPos;
                        marketFocusV();
                    }else{
                        setSelection(initPos);
                    }
                }
                // Stored even when the list is empty or setSelection rejected the index; e.g.
                // initPos 5 with size 3 leaves selIndex 5, and getCurItemObject returns null.
                selIndex=initPos;
            }
        });
    }

    public void
    marketFocusV()
    {
        // Null when the item is not laid out, for example scrolled off screen; then nothing is
        // marked.
        MVHolder vh = (MVHolder)rv.findViewHolderForAdapterPosition(this.selIndex);
        if(null != vh){
            vh.superTextView.setTextColor(this.marketColorRes);
        }
    }

    @Override
    public void
    onBindViewHolder(MVHolder vh, int pos)
    {
        vh.setText(this.datas.get(pos).getName());
        // Listeners are set again on every bind because holders are recycled across positions;
        // each bind sets the same three shared instances.
        vh.initListener(this);
    }

    @Override
    public MVHolder
    onCreateViewHolder(ViewGroup parent, int vt)
    {
        return new MVHolder(this.layoutInflater.inflate(R.layout.vod_main_kind_item, parent, false));
    }

    public void
    release()
    {
        // The posted runnables in loadDatas and setSelection check rv, so any work still pending
        // returns early after release.
        this.rv=null;
        this.layoutInflater=null;
        releaseListener();
    }

    public void
    resumeFocusV()
    {
        // Reverses marketFocusV by putting back white text and applying focus styling to the
        // current item.
        MVHolder vh = (MVHolder)this.rv.findViewHolderForAdapterPosition(this.selIndex);
        if(null != vh){
            vh.superTextView.setTextColor(Color.WHITE);
            vh.handleFocus(true);
        }
    }

    public void setSelIndex(int selIndex)
    {
        this.selIndex = selIndex;
    }

    // 设置选中VH
    public void
    setSelection(final int selection)
    {
        // Positions out of range are ignored; when the list is empty, every position is.
        if(selection < 0||selection >= this.size){
            return;
        }
        this.selMVHolder = (MVHolder)this.rv.findViewHolderForAdapterPosition(selection);
        if(null == this.selMVHolder){
            // Scrolls first so the item gets laid out, then looks again in a posted runnable; if
            // there is still no holder, the selection is dropped and selIndex keeps its old value.
            this.rv.scrollToPosition(selection);
            this.rv.post(new Runnable() {
                @Override
                public void run() {
                    if(null == FavHistoryPKindAdapter.this.rv) return;
                    FavHistoryPKindAdapter.this.selMVHolder = (MVHolder)
                            FavHistoryPKindAdapter.this.rv.findViewHolderForAdapterPosition(selection);
                    if(null!=FavHistoryPKindAdapter.this.selMVHolder){
                        FavHistoryPKindAdapter.this.selIndex=selection;
                        FavHistoryPKindAdapter.this.selMVHolder.handleFocus(true);
                    }
                }
            });
        }else{
            // The item is already visible, so the index is updated and focus applied at once.
            this.selIndex=selection;
            this.selMVHolder.handleFocus(true);
        }
    }

    public static class
    MOnClickListener
    implements View.OnClickListener
    {
        public FavHistoryPKindAdapter hostCls;

        public
        MOnClickListener(FavHistoryPKindAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public void
        onClick(View v)
        {
            if(null == this.hostCls) return;
            // Exceptions from the lookup or from any listener are swallowed, and a throwing
            // listener stops the remaining ones for this event.
            try{
                // A view that is no longer bound gives RecyclerView.NO_POSITION (-1), which is
                // passed to the listeners unchanged.
                int pos = this.hostCls.rv.getChildAdapterPosition(v);
                for(int i=0;i < this.hostCls.onRvItemListenerNum;i++){
                    this.hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            }catch(Exception e){
            }
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MOnFocusChangeListener
    implements View.OnFocusChangeListener
    {
        public FavHistoryPKindAdapter hostCls;

        public
        MOnFocusChangeListener(FavHistoryPKindAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public void
        onFocusChange(View v, boolean hasF)
        {
            if(null == this.hostCls) return;
            try{
                // Only focus gain is reported; losing focus notifies no listener.
                if(hasF){
                    int pos = this.hostCls.rv.getChildAdapterPosition(v);
                    for(int i=0;i < this.hostCls.onRvItemListenerNum;i++){
                        this.hostCls.onRvItemListeners.get(i).onItemSelected(v, pos);
                    }
                }
            }catch(Exception e){
            }
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MOnKeyListener
    implements View.OnKeyListener
    {
        public FavHistoryPKindAdapter hostCls;

        public MOnKeyListener(FavHistoryPKindAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public boolean
        onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            // Events other than ACTION_UP reach the listeners; returning false leaves the key
            // unconsumed, so default handling such as focus movement still runs.
            if(keyEvent.getAction() == KeyEvent.ACTION_UP) return false;
            if(null == this.hostCls) return false;
            try{
                int pos = this.hostCls.rv.getChildAdapterPosition(view);
                for(int i=0;i < this.hostCls.onRvItemListenerNum;i++){
                    this.hostCls.onRvItemListeners.get(i).onItemKey(view, pos, keyEvent, keyCode);
                }
            }catch(Exception e){
            }
            return false;
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MVHolder
    extends RecyclerView.ViewHolder
    {
        public SuperTextView superTextView;

        public
        MVHolder(View itemView)
        {
            super(itemView);
            // The root of the inflated item layout must itself be a SuperTextView, or this cast
            // throws.
            this.superTextView = (SuperTextView)itemView;
        }

        public void
        handleFocus(boolean hasF)
        {
            EXUtils.focusV(this.superTextView, hasF, true);
        }

        public void
        initListener(FavHistoryPKindAdapter ahc)
        {
            if(null == ahc||null == this.superTextView) return;
            this.superTextView.setOnClickListener(ahc.mOnClickListener);
            this.superTextView.setOnFocusChangeListener(ahc.mOnFocusChangeListener);
            this.superTextView.setOnKeyListener(ahc.mOnKeyListener);
        }

        public void
        setText(String name)
        {
            this.superTextView.setText(name);
        }
    }
}
