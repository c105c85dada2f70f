/*
 * Adapts a Friend into a list row item: nickname on top, a last-played line below, and a profile
 * icon loaded from its URL with loading and default images.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.model.Friend;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFriendItem implements PPCommonBaseItem {
    protected final PPImage icon;
    protected final Friend frnd;
    protected final String lastAccessStr;

    public PPFriendItem(Friend item, BitmapDrawable loadingDrawable, BitmapDrawable defaultDrawable) {
        this.icon = new PPUrlImage(loadingDrawable, defaultDrawable,
                item.getProfileImgUrl());
        this.frnd = item;
        // Computed once here and reused for every bind of the row.
        this.lastAccessStr = Utility.getLastPlayedTxt(item
                .getRecentLoginDt());
    }

    @Override
    public CharSequence getTopString() {
        return this.frnd.getNickname();
    }

    @Override
    public CharSequence getBottomString(Context context) {
        // A null last-access text yields null, which the adapters in this package treat as a
        // signal to hide the bottom line.
        return lastAccessStr != null ? context.getString(
                R.string.pp_lastplayed, lastAccessStr) : null;
    }

    @Override
    public PPImage getIcon() {
        return this.icon;
    }

    public Friend getFrnd() {
        return frnd;
    }
}
