/*
 * Turns a layout resource id and a root view's tag into the matching binding object for the five
 * layouts bound here. INTERNAL_LAYOUT_ID_LOOKUP maps a resource id to a small local number that
 * picks a switch case, and the tag then picks the variant. Two layouts, fragment_instructions_ine
 * and fragment_steps, also have a layout-sw600dp variant with its own binding class. getLayoutId
 * works the other way, from tag to resource id, through InnerLayoutIdLookup.
 */
package com.valvitix.fad3;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  
  /**
   * The local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean a layout this mapper does not know.
   */
  private static final int LAYOUT_ACTIVITYINSTRUCCIONSCUSTOM = 1;

  private static final int LAYOUT_ACTIVITYINSTRUCTIONSINE = 2;

  private static final int LAYOUT_FRAGMENTINSTRUCTIONSINE = 3;

  private static final int LAYOUT_FRAGMENTSTEPS = 4;

  private static final int LAYOUT_TOOLBARCANCEL = 5;

  /**
   * Keys are R.layout ids and values are the LAYOUT_ constants above. A layout with an sw600dp
   * variant still has one entry here, because both variants share one resource id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valvitix.fad3.R.layout.activity_instruccions_custom, LAYOUT_ACTIVITYINSTRUCCIONSCUSTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valvitix.fad3.R.layout.activity_instructions_ine, LAYOUT_ACTIVITYINSTRUCTIONSINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valvitix.fad3.R.layout.fragment_instructions_ine, LAYOUT_FRAGMENTINSTRUCTIONSINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_steps, LAYOUT_FRAGMENTSTEPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valvitix.fad3.R.layout.toolbar_cancel, LAYOUT_TOOLBARCANCEL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // For a layout id not in the table this gives 0, the check below fails, and the method returns
    // null rather than throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag cannot be matched to a variant, so it fails with
      // a RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINSTRUCCIONSCUSTOM: {
          if ("layout/activity_instruccions_custom_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.ActivityInstruccionsCustomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_instruccions_custom is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINSTRUCTIONSINE: {
          if ("layout/activity_instructions_ine_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.ActivityInstructionsIneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_instructions_ine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTRUCTIONSINE: {
          // The sw600dp tag is tested before the default one. Each tag string selects exactly one
          // binding class, for example "layout-sw600dp/fragment_instructions_ine_0" gives
          // FragmentInstructionsIneBindingSw600dpImpl.
          if ("layout-sw600dp/fragment_instructions_ine_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.FragmentInstructionsIneBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_instructions_ine_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.FragmentInstructionsIneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_instructions_ine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTEPS: {
          if ("layout-sw600dp/fragment_steps_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.FragmentStepsBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_steps_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.FragmentStepsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_steps is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARCANCEL: {
          if ("layout/toolbar_cancel_0".equals(tag)) {
            return new com.valvitix.fad3.databinding.ToolbarCancelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_cancel is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id this table does not hold; each known case has either returned
    // or thrown.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout it checks only that the first view has a tag, then returns null, since no
    // case here builds a binding from several root views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0. Both "layout-sw600dp/fragment_steps_0" and
    // "layout/fragment_steps_0" give the same R.layout.fragment_steps.
    if (tag == null) {
      return 0;
    }
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so every id except 0 ("_all") gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Returns a single further mapper, the one from the library's baseAdapters package, as this
    // mapper's dependency.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse of BR: binding variable id to its name.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Seven tags map to five resource ids, because the two sw600dp tags share ids with their
     * default tags.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_instruccions_custom_0", com.valvitix.fad3.R.layout.activity_instruccions_custom);
      sKeys.put("layout/activity_instructions_ine_0", com.valvitix.fad3.R.layout.activity_instructions_ine);
      sKeys.put("layout-sw600dp/fragment_instructions_ine_0", com.valvitix.fad3.R.layout.fragment_instructions_ine);
      sKeys.put("layout/fragment_instructions_ine_0", com.valvitix.fad3.R.layout.fragment_instructions_ine);
      sKeys.put("layout-sw600dp/fragment_steps_0", R.layout.fragment_steps);
      sKeys.put("layout/fragment_steps_0", R.layout.fragment_steps);
      sKeys.put("layout/toolbar_cancel_0", com.valvitix.fad3.R.layout.toolbar_cancel);
    }
  }
}
