/*
 * Assigns ContactsActivity's five views by id from the inflated layout after the base binding has
 * run; each lookup throws if its id is missing or the view has another type.
 */
package com.group.chat.message.presentation.contacts;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity_ViewBinding;
import com.group.chat.message.view.ContactCompleteView;

public class ContactsActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ContactsActivity_ViewBinding(ContactsActivity target, View source) {
    super(target, source);
    // The quoted field description appears only in the error raised when a lookup fails.
    target.mContactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_recycler_view, "field 'mContactsRecyclerView'", RecyclerView.class);
    target.mContactCompleteView = Utils.findRequiredViewAsType(source, R.id.contact_complete_view, "field 'mContactCompleteView'", ContactCompleteView.class);
    target.mmsSwitchLyt = Utils.findRequiredViewAsType(source, R.id.mms_switch_lyt, "field 'mmsSwitchLyt'", RelativeLayout.class);
    target.mmsSwitch = Utils.findRequiredViewAsType(source, R.id.mms_switch, "field 'mmsSwitch'", Switch.class);
    target.mmsSubTitle = Utils.findRequiredViewAsType(source, R.id.sub_title_text, "field 'mmsSubTitle'", TextView.class);
  }
}
