/*
 * Row item for a friend-request list, wrapping a member with its icon, the shared button listener
 * and a processing flag that the adapter toggles while a request is in flight.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;

import com.brareno.core.model.BasicMember;
import com.brareno.ui.widget.image.PPImage;

public class PPFriendRequestItem implements PPCommonButtonItem {

    BasicMember item;
    boolean isProcessing;
    PPImage icon;
    View.OnClickListener listener;

    public PPFriendRequestItem(PPImage icon, BasicMember item, View.OnClickListener listener) {
        this.icon = icon;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public CharSequence getTopString() {
        return item.getNickname();
    }

    @Override
    public CharSequence getBottomString(Context context) {
        return null;
    }

    @Override
    public PPImage getIcon() {
        return icon;
    }

    @Override
    public View.OnClickListener getButtonClickListener() {
        return listener;
    }

    @Override
    public Object getButtonTagInfo() {
        // Returning itself lets the shared click listener get this item back from the button's
        // tag.
        return this;
    }

    @Override
    public boolean isProcessing() {
        return isProcessing;
    }

    @Override
    public void setProcessing(boolean processing) {
        this.isProcessing = processing;

    }

    public long getMemberId() {
        return item.getMemberId();
    }

    @Override
    public int getItemId() {
        // Keeps only the low 32 bits of the long member id, so 4294967297 becomes 1.
        return (int) item.getMemberId();
    }
}
