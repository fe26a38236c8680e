/*
 * Finds the data-binding class for an inflated view. A generated layout id is translated to a
 * local id, the view's tag is checked against the tag expected for that layout, and the matching
 * binding is built. getLayoutId does the reverse lookup from tag to layout id, and
 * convertBrIdToString maps binding variable ids to names. Layouts not listed here fall through to
 * null and are left to the mapper returned by collectDependencies.
 */
package com.renbevia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renbevia.databinding.BottomLayoutBindingImpl;
import com.renbevia.databinding.CenterLoadLayoutBindingImpl;
import com.renbevia.databinding.EpgItemBindingImpl;
import com.renbevia.databinding.KindItemBindingImpl;
import com.renbevia.databinding.ListLayoutBindingImpl;
import com.renbevia.databinding.LoginLayoutBindingImpl;
import com.renbevia.databinding.MyAnimBindingImpl;
import com.renbevia.databinding.PalybackKindItemBindingImpl;
import com.renbevia.databinding.VodKindItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local ids 1 through 9 only need to be positive and distinct, because 0 is what the lookup
   * returns for a layout it does not know.
   */
  public static final int LAYOUT_BOTTOMLAYOUT = 1;

  public static final int LAYOUT_CENTERLOADLAYOUT = 2;

  public static final int LAYOUT_EPGITEM = 3;

  public static final int LAYOUT_KINDITEM = 4;

  public static final int LAYOUT_LISTLAYOUT = 5;

  public static final int LAYOUT_LOGINLAYOUT = 6;

  public static final int LAYOUT_MYANIM = 7;

  public static final int LAYOUT_PALYBACKKINDITEM = 8;

  public static final int LAYOUT_VODKINDITEM = 9;

  /**
   * Keyed by generated layout id; the nine puts below fill every slot of the initial capacity.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_layout, LAYOUT_BOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.center_load_layout, LAYOUT_CENTERLOADLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.epg_item, LAYOUT_EPGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.kind_item, LAYOUT_KINDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_layout, LAYOUT_LISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_layout, LAYOUT_LOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_anim, LAYOUT_MYANIM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.palyback_kind_item, LAYOUT_PALYBACKKINDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vod_kind_item, LAYOUT_VODKINDITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a missing key, so any layout outside this module skips the
    // switch and the method returns null. Example: R.layout.epg_item maps to 3, and a tag of
    // layout/epg_item_0 then produces an EpgItemBindingImpl.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the layout root identifies which layout the view came from, so a view without
      // one cannot be matched.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMLAYOUT: {
          if ("layout/bottom_layout_0".equals(tag)) {
            return new BottomLayoutBindingImpl(component, view);
          }
          // A known layout id whose view carries a different tag is rejected rather than bound;
          // every case below follows the same rule.
          throw new IllegalArgumentException("The tag for bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CENTERLOADLAYOUT: {
          if ("layout/center_load_layout_0".equals(tag)) {
            return new CenterLoadLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for center_load_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EPGITEM: {
          if ("layout/epg_item_0".equals(tag)) {
            return new EpgItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for epg_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KINDITEM: {
          if ("layout/kind_item_0".equals(tag)) {
            return new KindItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for kind_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTLAYOUT: {
          if ("layout/list_layout_0".equals(tag)) {
            return new ListLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINLAYOUT: {
          if ("layout/login_layout_0".equals(tag)) {
            return new LoginLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            // The my_anim binding takes an array of root views, so a single view is wrapped in a
            // one-element array.
            return new MyAnimBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
        case  LAYOUT_PALYBACKKINDITEM: {
          if ("layout/palyback_kind_item_0".equals(tag)) {
            return new PalybackKindItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for palyback_kind_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VODKINDITEM: {
          if ("layout/vod_kind_item_0".equals(tag)) {
            return new VodKindItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vod_kind_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the same no-layout value the forward lookup uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array has no root to read a tag from, so it returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked, and the switch handles just my_anim, so every other
      // known layout returns null here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            return new MyAnimBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Chaining the base adapters mapper lets that library's layouts and variables be resolved when
    // this mapper has no entry.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, so any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Reverse table for getLayoutId; its keys are the same tag strings that the switch cases
     * compare against.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/bottom_layout_0", com.renbevia.R.layout.bottom_layout);
      sKeys.put("layout/center_load_layout_0", com.renbevia.R.layout.center_load_layout);
      sKeys.put("layout/epg_item_0", com.renbevia.R.layout.epg_item);
      sKeys.put("layout/kind_item_0", com.renbevia.R.layout.kind_item);
      sKeys.put("layout/list_layout_0", com.renbevia.R.layout.list_layout);
      sKeys.put("layout/login_layout_0", com.renbevia.R.layout.login_layout);
      sKeys.put("layout/my_anim_0", com.renbevia.R.layout.my_anim);
      sKeys.put("layout/palyback_kind_item_0", com.renbevia.R.layout.palyback_kind_item);
      sKeys.put("layout/vod_kind_item_0", com.renbevia.R.layout.vod_kind_item);
    }
  }
}
