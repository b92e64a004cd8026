/*
 * Puts fifteen views of ExistWebsiteQRCodeFragment from the inflated source view into the
 * fragment's public fields, and unbind clears the same fifteen fields. Each lookup uses
 * findRequiredViewAsType, which throws if an id is missing from the layout or the view has another
 * class. A layout change that drops or retypes one of these ids therefore breaks construction,
 * with the field name in the error message.
 */
package com.allania.lvs.connect.works.website;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ExistWebsiteQRCodeFragment_ViewBinding implements Unbinder {
  public ExistWebsiteQRCodeFragment target;

  @UiThread
  public ExistWebsiteQRCodeFragment_ViewBinding(ExistWebsiteQRCodeFragment target, View source) {
    // target is the only state this object keeps, and unbind uses it to reach the fragment's
    // fields.
    this.target = target;

    target.defaultSetting = Utils.findRequiredViewAsType(source, R.id.default_setting, "field 'defaultSetting'", LinearLayout.class);
    target.createSelfSetting = Utils.findRequiredViewAsType(source, R.id.create_self_setting, "field 'createSelfSetting'", LinearLayout.class);
    target.llSelectSetting = Utils.findRequiredViewAsType(source, R.id.ll_select_setting, "field 'llSelectSetting'", LinearLayout.class);
    target.ivSettingBack = Utils.findRequiredViewAsType(source, R.id.iv_setting_back, "field 'ivSettingBack'", ImageView.class);
    target.llSetting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
    // The RecyclerView and the ListView bound below are distinct views, each found by its own id,
    // so both ids must exist in the layout.
    target.levelRecyclerView = Utils.findRequiredViewAsType(source, R.id.level_recycler_view, "field 'levelRecyclerView'", RecyclerView.class);
    target.tvAddLevel = Utils.findRequiredViewAsType(source, R.id.tv_add_level, "field 'tvAddLevel'", TextView.class);
    target.llAddLevel = Utils.findRequiredViewAsType(source, R.id.ll_add_level, "field 'llAddLevel'", LinearLayout.class);
    target.llSettingLevel = Utils.findRequiredViewAsType(source, R.id.ll_setting_level, "field 'llSettingLevel'", LinearLayout.class);
    target.existList = Utils.findRequiredViewAsType(source, R.id.exist_list, "field 'existList'", ListView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyNotice = Utils.findRequiredViewAsType(source, R.id.empty_notice, "field 'emptyNotice'", TextView.class);
    target.dataEmpty = Utils.findRequiredViewAsType(source, R.id.data_empty, "field 'dataEmpty'", LinearLayout.class);
    target.listBottomAction = Utils.findRequiredViewAsType(source, R.id.list_bottom_action, "field 'listBottomAction'", TextView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExistWebsiteQRCodeFragment target = this.target;
    // A null target means unbind already ran, and the throw turns a second call into an error
    // instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call hits the check above.
    this.target = null;

    // Nulling every bound field drops the fragment's references to its views; code that reads
    // these fields after unbind sees null.
    target.defaultSetting = null;
    target.createSelfSetting = null;
    target.llSelectSetting = null;
    target.ivSettingBack = null;
    target.llSetting = null;
    target.levelRecyclerView = null;
    target.tvAddLevel = null;
    target.llAddLevel = null;
    target.llSettingLevel = null;
    target.existList = null;
    target.emptyTitle = null;
    target.emptyNotice = null;
    target.dataEmpty = null;
    target.listBottomAction = null;
    target.linearLayout = null;
  }
}
