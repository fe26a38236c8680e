/*
 * Builds a bottom popup with four horizontal rows (kind, area, language, year). The user moves
 * between rows with D-pad up and down and picks an item by clicking. Each row has its own adapter
 * and a static listener class that holds this window. A click records the chosen name in
 * selCategoryArr and recomputes kid from the kind row. It then writes the joined names into
 * vodKind, sends message 5 on the handler and dismisses the popup. Focus moves between rows
 * through handleRvFocusChange, and the rows get items only through initDatas.
 */
package com.models.vod.views;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.Utils;
import com.models.crvod.views.VodFilterCategoryItemDecoration;
import com.models.vod.adapters.FilterCategoryAdapter;
import com.models.vod.adapters.FilterYearAdapter;
import com.models.vod.datas.VODKind;
import com.models.vod.exact.VodHelper;
import com.models.vod.interfaces.MWindow;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.Arrays;

//筛选选择框
public class FilterWindow implements MWindow {
    public static final String TAG = "FilterWindow";

    public PopupWindow window;
    /**
     * Receives message 5 after every recorded pick and is also handed to the category scan;
     * release sets it to null.
     */
    public Handler handler;

    //输出结果
    public VODKind vodKind;
    /**
     * Kind id of the kind row's current end selection, kept as text. It is "0" when that index is
     * 0 or holds no item, and null until the first pick. Read through getExContent.
     */
    public String kid;

    /**
     * Chosen names by slot: 0 kind, 1 area, 2 language, 3 year. handleSel joins them in this
     * order.
     */
    public String[] selCategoryArr;

    /**
     * Text of R.string.all. It is the starting value of every slot and the source the year row is
     * loaded from.
     */
    public String allStr;
    /**
     * One decoration instance shared by all four rows.
     */
    public VodFilterCategoryItemDecoration itemDecoration;

    /**
     * Each row has a root layout whose descendant focusability gates focus, plus its RecyclerView,
     * adapter and listener. D-pad moves chain the rows kind, area, language, year.
     */
    public LinearLayout kindRootV;
    public RecyclerView kindRv;
    public FilterCategoryAdapter categoryAdapter;
    public OnRvItemListener kindListener;

    public LinearLayout areaRootV;
    public RecyclerView areaRv;
    public FilterCategoryAdapter areaAdapter;
    public OnRvItemListener areaListener;

    public LinearLayout langRootV;
    public RecyclerView langRv;
    public FilterCategoryAdapter langAdapter;
    public OnRvItemListener langListener;

    /**
     * The year row uses FilterYearAdapter, and its chosen text is read from a view holder rather
     * than from a VODKind.
     */
    public LinearLayout yearRootV;
    public RecyclerView yearRv;
    public FilterYearAdapter yearAdapter;
    public OnRvItemListener yearListener;

    /**
     * The fragment must be attached to an activity, since strings, resources, the inflater and the
     * layout managers all come from it.
     */
    public FilterWindow(Fragment fragment, Handler handler) {
        this.allStr = fragment.getString(R.string.all);
        selCategoryArr = new String[4];
        // Filling every slot with allStr keeps the joined name complete before any row has been
        // picked.
        Arrays.fill(selCategoryArr, allStr);

        vodKind = new VODKind();
        // The output kind gets fixed pid and kid values of -4 and starts with the R.string.filter
        // name; later picks change only its name.
        vodKind.setPid(-4);
        vodKind.setKid(-4);
        vodKind.setName(fragment.getString(R.string.filter));

        itemDecoration = new VodFilterCategoryItemDecoration(fragment.getContext());

        this.handler = handler;
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View root = inflater.inflate(R.layout.vod_filter_window, null);

        TextView kindHeadTv = (TextView) root.findViewById(R.id.vod_filter_category_head_v);
        TextView areaHeadTv = (TextView) root.findViewById(R.id.vod_filter_area_head_v);
        TextView langHeadTv = (TextView) root.findViewById(R.id.vod_filter_lang_head_v);
        TextView yearHeadTv = (TextView) root.findViewById(R.id.vod_filter_year_head_v);
        kindHeadTv.setText(fragment.getString(R.string.kind_head));
        areaHeadTv.setText(fragment.getString(R.string.area_head));
        langHeadTv.setText(fragment.getString(R.string.lang_head));
        yearHeadTv.setText(fragment.getString(R.string.year_head));

        // Every item in all four rows gets this same width.
        int itemWidth = (int) fragment.getResources().getDimension(R.dimen.vod_filter_category_item_width);
        kindRootV = root.findViewById(R.id.vod_filter_category_root_v);
        kindRv = root.findViewById(R.id.vod_filter_category_rv);
        kindRv.addItemDecoration(itemDecoration);
        kindRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new FilterCategoryAdapter(itemWidth);
        kindRv.setAdapter(categoryAdapter);

        areaRootV = root.findViewById(R.id.vod_filter_area_root_v);
        areaRv = root.findViewById(R.id.vod_filter_area_rv);
        areaRv.addItemDecoration(itemDecoration);
        areaRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        areaAdapter = new FilterCategoryAdapter(itemWidth);
        areaRv.setAdapter(areaAdapter);

        langRootV = root.findViewById(R.id.vod_filter_lang_root_v);
        langRv = root.findViewById(R.id.vod_filter_lang_rv);
        langRv.addItemDecoration(itemDecoration);
        langRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        langAdapter = new FilterCategoryAdapter(itemWidth);
        langRv.setAdapter(langAdapter);

        yearRootV = root.findViewById(R.id.vod_filter_year_root_v);
        yearRv = root.findViewById(R.id.vod_filter_year_rv);
        yearRv.addItemDecoration(itemDecoration);
        yearRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        yearAdapter = new FilterYearAdapter(itemWidth);
        yearRv.setAdapter(yearAdapter);

        // Full screen width and a fixed height taken from resources.
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                (int)fragment.getResources().getDimension(R.dimen.vod_filter_category_window_height));
        // A background drawable lets a focusable PopupWindow close on the back key or an outside
        // touch on older platform versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setTouchable(true);

        // Each listener is kept in a field as well as registered, and holds this window until its
        // own release.
        categoryAdapter.addRvItemListener(kindListener = new KindRvItemListener(this));
        areaAdapter.addRvItemListener(areaListener = new AreaRvItemListener(this));
        langAdapter.addRvItemListener(langListener = new LangRvItemListener(this));
        yearAdapter.addRvItemListener(yearListener = new YearRvItemListener(this));

        // Starts the category scan with the same handler; the adapters stay empty until initDatas
        // receives lists.
        VodHelper.Ins().scanFilterCategory(fragment.getContext(), this.handler);
    }

    /**
     * Top row: down hands focus to the area row, and up is not handled. A click records slot 0.
     */
    public static class KindRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public KindRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int position) {
        }

        @Override
        public void onItemKey(View itemV, int position, KeyEvent event, int keyCode) {
            if(hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Passing areaAdapter with a null year adapter makes the area row restore its
                    // own end selection.
                    hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv,
                            hostCls.areaRootV, hostCls.areaRv,
                            hostCls.areaAdapter, null);
                    break;
            }
        }

        @Override
        public void onItemClick(View itemV, int position) {
            if(hostCls == null) return;

            hostCls.handleOthCategorySel(hostCls.categoryAdapter, 0, position);
            // Only the end pair is given, so the kind row is blocked and no row takes focus; by
            // this point the popup has already been dismissed.
            hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv, null, null, null, null);
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Middle row between kind and language: down goes to language, up goes back to kind, and a
     * click records slot 1.
     */
    public static class AreaRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public AreaRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int position) {
        }

        @Override
        public void onItemKey(View itemV, int position, KeyEvent event, int keyCode) {
            if(hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.langRootV, hostCls.langRv,
                            hostCls.langAdapter, null);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.kindRootV, hostCls.kindRv,
                            hostCls.categoryAdapter, null);
                    break;
            }
        }

        @Override
        public void onItemClick(View itemV, int position) {
            if(hostCls == null) return;

            hostCls.handleOthCategorySel(hostCls.areaAdapter, 1, position);
            hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv, null, null, null, null);
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Third row: down hands over to the year row, so the year adapter is passed in place of a
     * category adapter. A click records slot 2.
     */
    public static class LangRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public LangRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int position) {
        }

        @Override
        public void onItemKey(View itemV, int position, KeyEvent event, int keyCode) {
            if(hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.yearRootV, hostCls.yearRv,
                            null, hostCls.yearAdapter);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.areaRootV, hostCls.areaRv,
                            hostCls.areaAdapter, null);
                    break;
            }
        }

        @Override
        public void onItemClick(View itemV, int position) {
            if(hostCls == null) return;

            hostCls.handleOthCategorySel(hostCls.langAdapter, 2, position);
            hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv, null, null, null, null);
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }


    /**
     * Bottom row: only up is handled, and a click goes through handleYearCategorySel instead of
     * handleOthCategorySel.
     */
    public static class YearRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public YearRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemSelected(View itemV, int position) {
        }

        @Override
        public void onItemKey(View itemV, int position, KeyEvent event, int keyCode) {
            if(hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv,
                            hostCls.langRootV, hostCls.langRv,
                            hostCls.langAdapter, null);
                    break;
            }
        }

        @Override
        public void onItemClick(View itemV, int position) {
            if(hostCls == null) return;

            hostCls.handleYearCategorySel(position);
            hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv, null, null, null, null);
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Moves the adapter's end selection to newIdx and stores that item's name in slot selIdx. It
     * then recomputes kid from the kind row whichever row was clicked, so an area pick keeps the
     * current kind id. Example: a kind row at end index 2 holding kid 7 gives "7", and end index 0
     * gives "0".
     */
    private void handleOthCategorySel(FilterCategoryAdapter adapter, int selIdx, int newIdx) {
        // The order matters: the old mark is undone before the index changes, and only then is the
        // new index marked.
        adapter.resumeEndSel();
        adapter.setEndSelIndex(newIdx);
        adapter.marketEndSel();

        VODKind vodKind = adapter.getItemObject(newIdx);
        selCategoryArr[selIdx] = vodKind.getName();

        VODKind kind = this.categoryAdapter.getItemObject(this.categoryAdapter.getEndSelIndex());
        this.kid = String.valueOf(kind == null || this.categoryAdapter.getEndSelIndex() == 0 ?
                0 : kind.getKid());
        // vodKind is updated and the message sent before the popup closes.
        handleSel();
        hide();
    }

    /**
     * Works like handleOthCategorySel, but the name comes from the selected year view holder. With
     * no holder, the slot, kid and vodKind stay unchanged and no message is sent, yet the popup
     * still closes.
     */
    private void handleYearCategorySel(int newIdx) {
        yearAdapter.resumeEndSel();
        yearAdapter.setEndSelIndex(newIdx);
        yearAdapter.marketEndSel();

        FilterYearAdapter.MVHolder holder = yearAdapter.getSelMVHolder();
        if(holder != null) {
            this.selCategoryArr[3] = holder.getText();

            VODKind kind = this.categoryAdapter.getItemObject(this.categoryAdapter.getEndSelIndex());
            this.kid = String.valueOf(kind == null || this.categoryAdapter.getEndSelIndex() == 0 ?
                    0 : kind.getKid());
            handleSel();
        }
        hide();
    }

    /**
     * Joins the four slots with "|" into vodKind's name, so slots A, B, C, D give "A|B|C|D", then
     * sends message 5 on the handler.
     */
    private void handleSel() {
        String content = String.format("%s|%s|%s|%s",
                selCategoryArr[0],
                selCategoryArr[1],
                selCategoryArr[2],
                selCategoryArr[3]);
        this.vodKind.setName(content);
        Utils.sendMsg(this.handler, 5);
    }

    @Override
    public void show(View anchor) {
        // Shows the popup at the bottom of the anchor's window, then focuses the kind row with no
        // row to block.
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        this.handleRvFocusChange(null, null, kindRootV, kindRv, categoryAdapter, null);
    }

    /**
     * Loads the kind, area and language lists, each with 0 as the second argument, and fills the
     * year row from allStr. If the popup is already open, focus goes back to the kind row so it
     * lands on the fresh items.
     */
    public void initDatas(ArrayList<VODKind> kindCategoryList,
                          ArrayList<VODKind> areaList,
                          ArrayList<VODKind> langList) {
        this.categoryAdapter.setDatas(kindCategoryList, 0);
        this.areaAdapter.setDatas(areaList, 0);
        this.langAdapter.setDatas(langList, 0);
        this.yearAdapter.loadDatas(allStr, 0);

        if(window.isShowing()) {
            this.handleRvFocusChange(null, null, kindRootV, kindRv, categoryAdapter, null);
        }
    }

    /**
     * Takes focus off the end row and blocks its children, then focuses the sel row. Either pair
     * may be null to skip that half. The adapter passed decides whose end selection is restored,
     * and categoryAdapter wins when both are given.
     */
    public void handleRvFocusChange(LinearLayout endRootV, RecyclerView endRv,
                                    LinearLayout selRootV, RecyclerView selRv,
                                    FilterCategoryAdapter categoryAdapter,
                                    FilterYearAdapter yearAdapter) {
        if (endRootV != null && endRv != null) {
            EXUtils.focusV(endRootV, false, false);
            EXUtils.focusV(endRv, false, false);
            // Blocking descendants stops D-pad focus from going back into a row that is not
            // current.
            endRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        if (selRootV != null && selRv != null) {
            EXUtils.focusV(selRootV, true, false);
            // Posted so the new row opens its children to focus and restores its selection on a
            // later pass of the UI thread, after the current key event has been handled.
            selRootV.post(() -> {
                selRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                if (categoryAdapter != null) {
                    categoryAdapter.setSelection (categoryAdapter.getEndSelIndex());
                } else if (yearAdapter != null) {
                    yearAdapter.setSelection(yearAdapter.getEndSelIndex());
                }
            });
        }
    }

    /**
     * Returns the same instance every time; each recorded pick overwrites its name.
     */
    public VODKind getVodKind() {
        return vodKind;
    }

    public String getExContent() {
        return this.kid;
    }


    @Override
    public void hide() {
        window.dismiss();
    }

    /**
     * Dismisses the popup, then drops the handler, popup and kind row references, so show and hide
     * must not be called afterwards.
     */
    @Override
    public void release() {
        hide();
        handler = null;
        this.window = null;
        kindRv = null;
        kindRootV = null;
    }
}
