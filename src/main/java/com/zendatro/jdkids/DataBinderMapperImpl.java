/*
 * Maps this app's inflated layouts to their generated data-binding classes for the Android data
 * binding library. A layout resource id is first turned into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then checks the root view's tag against the expected
 * layout/<name>_0 string and constructs the matching binding. getLayoutId goes the other way, from
 * tag to resource id, through InnerLayoutIdLookup, and convertBrIdToString turns bindable property
 * ids back into names through InnerBrLookup. Layouts missing from these tables yield null or 0,
 * which the data binding library treats as not handled by this mapper.
 */
package com.zendatro.jdkids;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.databinding.ActivityAlarmClockEditorBindingImpl;
import com.zendatro.jdkids.databinding.ActivityAlarmClockListBindingImpl;
import com.zendatro.jdkids.databinding.ActivityDisableClassBindingImpl;
import com.zendatro.jdkids.databinding.FragmentSettingBindingImpl;
import com.zendatro.jdkids.databinding.FragmentSimpleListBindingImpl;
import com.zendatro.jdkids.databinding.ItemAlarmClockBindingImpl;
import com.zendatro.jdkids.databinding.ItemAlarmClockRepeatBindingImpl;
import com.zendatro.jdkids.databinding.ItemAlarmClockRingtoneBindingImpl;
import com.zendatro.jdkids.databinding.ItemMoreBindingImpl;
import com.zendatro.jdkids.databinding.ItemSettingBindingImpl;
import com.zendatro.jdkids.databinding.ItemSettingHeaderBindingImpl;
import com.zendatro.jdkids.databinding.LayoutAlarmClockRepeatBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder relies on 0 meaning an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYALARMCLOCKEDITOR = 1;

  private static final int LAYOUT_ACTIVITYALARMCLOCKLIST = 2;

  private static final int LAYOUT_ACTIVITYDISABLECLASS = 3;

  private static final int LAYOUT_FRAGMENTSETTING = 4;

  private static final int LAYOUT_FRAGMENTSIMPLELIST = 5;

  private static final int LAYOUT_ITEMALARMCLOCK = 6;

  private static final int LAYOUT_ITEMALARMCLOCKREPEAT = 7;

  private static final int LAYOUT_ITEMALARMCLOCKRINGTONE = 8;

  private static final int LAYOUT_ITEMMORE = 9;

  private static final int LAYOUT_ITEMSETTING = 10;

  private static final int LAYOUT_ITEMSETTINGHEADER = 11;

  private static final int LAYOUT_LAYOUTALARMCLOCKREPEAT = 12;

  /**
   * Capacity 12 matches the twelve local numbers; it is only an initial size and grows if more
   * entries are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Filled once when the class loads, with one entry per layout resource id pointing to its
    // local number.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alarm_clock_editor, LAYOUT_ACTIVITYALARMCLOCKEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alarm_clock_list, LAYOUT_ACTIVITYALARMCLOCKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_disable_class, LAYOUT_ACTIVITYDISABLECLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simple_list, LAYOUT_FRAGMENTSIMPLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock, LAYOUT_ITEMALARMCLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock_repeat, LAYOUT_ITEMALARMCLOCKREPEAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock_ringtone, LAYOUT_ITEMALARMCLOCKRINGTONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_more, LAYOUT_ITEMMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_setting, LAYOUT_ITEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_setting_header, LAYOUT_ITEMSETTINGHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_alarm_clock_repeat, LAYOUT_LAYOUTALARMCLOCKREPEAT);
  }

  /**
   * The table lookup runs before the tag is read, so views of unknown layouts are never inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout that is not in the table this is 0, and the method falls through to return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag throws instead of returning null, so a binding-less view of a known layout
      // is treated as an error.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALARMCLOCKEDITOR: {
          // For example, a root view tagged layout/activity_alarm_clock_editor_0 gets an
          // ActivityAlarmClockEditorBindingImpl; any other tag on this layout throws
          // IllegalArgumentException with the received tag in the message.
          if ("layout/activity_alarm_clock_editor_0".equals(tag)) {
            return new ActivityAlarmClockEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm_clock_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALARMCLOCKLIST: {
          if ("layout/activity_alarm_clock_list_0".equals(tag)) {
            return new ActivityAlarmClockListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm_clock_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDISABLECLASS: {
          if ("layout/activity_disable_class_0".equals(tag)) {
            return new ActivityDisableClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_disable_class is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new FragmentSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIMPLELIST: {
          if ("layout/fragment_simple_list_0".equals(tag)) {
            return new FragmentSimpleListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_simple_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCK: {
          if ("layout/item_alarm_clock_0".equals(tag)) {
            return new ItemAlarmClockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCKREPEAT: {
          if ("layout/item_alarm_clock_repeat_0".equals(tag)) {
            return new ItemAlarmClockRepeatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock_repeat is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCKRINGTONE: {
          if ("layout/item_alarm_clock_ringtone_0".equals(tag)) {
            return new ItemAlarmClockRingtoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock_ringtone is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMORE: {
          if ("layout/item_more_0".equals(tag)) {
            return new ItemMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTING: {
          if ("layout/item_setting_0".equals(tag)) {
            return new ItemSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTINGHEADER: {
          if ("layout/item_setting_header_0".equals(tag)) {
            return new ItemSettingHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTALARMCLOCKREPEAT: {
          if ("layout/layout_alarm_clock_repeat_0".equals(tag)) {
            return new LayoutAlarmClockRepeatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_alarm_clock_repeat is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown, since every known case either returns a binding
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array of root views leaves nothing to bind.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and no layout of this app has a case here, so even a
      // known layout id returns null once the tag check passes.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, layout/item_more_0 gives R.layout.item_more, while layout/item_more_1 is not in
    // the map and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids outside 0 to 30, because SparseArray.get yields null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds only the base adapters mapper, whose BR declares nothing but _all, so layouts
    // and ids unknown here are tried there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse table from bindable property id to name, read only by convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Holds 31 entries for ids 0 to 30 in order; the numbers must match the BR ids used by the
     * generated bindings, with 0 reserved for _all, the id meaning every property.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(31);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "amChecked");
      sKeys.put(3, "amTimePeriod");
      sKeys.put(4, "bindDev");
      sKeys.put(5, "choice");
      sKeys.put(6, "context");
      sKeys.put(7, "disableClass");
      sKeys.put(8, "enable");
      sKeys.put(9, "hour");
      sKeys.put(10, "icon");
      sKeys.put(11, "isEmpty");
      sKeys.put(12, "item");
      sKeys.put(13, "itemClick");
      sKeys.put(14, "itemLongClick");
      sKeys.put(15, "list");
      sKeys.put(16, "minute");
      sKeys.put(17, "model");
      sKeys.put(18, "nightChecked");
      sKeys.put(19, "nightTimePeriod");
      sKeys.put(20, "pmChecked");
      sKeys.put(21, "pmTimePeriod");
      sKeys.put(22, "pt80");
      sKeys.put(23, "qrCodeClick");
      sKeys.put(24, "repeat");
      sKeys.put(25, "ringtone");
      sKeys.put(26, "showSpace");
      sKeys.put(27, "sub");
      sKeys.put(28, "tag");
      sKeys.put(29, "title");
      sKeys.put(30, "weeks");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the same twelve layouts as INTERNAL_LAYOUT_ID_LOOKUP, keyed by the tag string that
     * getDataBinder expects and mapped to the layout resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_alarm_clock_editor_0", com.zendatro.jdkids.R.layout.activity_alarm_clock_editor);
      sKeys.put("layout/activity_alarm_clock_list_0", com.zendatro.jdkids.R.layout.activity_alarm_clock_list);
      sKeys.put("layout/activity_disable_class_0", com.zendatro.jdkids.R.layout.activity_disable_class);
      sKeys.put("layout/fragment_setting_0", com.zendatro.jdkids.R.layout.fragment_setting);
      sKeys.put("layout/fragment_simple_list_0", com.zendatro.jdkids.R.layout.fragment_simple_list);
      sKeys.put("layout/item_alarm_clock_0", com.zendatro.jdkids.R.layout.item_alarm_clock);
      sKeys.put("layout/item_alarm_clock_repeat_0", com.zendatro.jdkids.R.layout.item_alarm_clock_repeat);
      sKeys.put("layout/item_alarm_clock_ringtone_0", com.zendatro.jdkids.R.layout.item_alarm_clock_ringtone);
      sKeys.put("layout/item_more_0", com.zendatro.jdkids.R.layout.item_more);
      sKeys.put("layout/item_setting_0", com.zendatro.jdkids.R.layout.item_setting);
      sKeys.put("layout/item_setting_header_0", com.zendatro.jdkids.R.layout.item_setting_header);
      sKeys.put("layout/layout_alarm_clock_repeat_0", com.zendatro.jdkids.R.layout.layout_alarm_clock_repeat);
    }
  }
}
