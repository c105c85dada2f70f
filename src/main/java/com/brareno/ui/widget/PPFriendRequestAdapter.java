/*
 * Lists members that can be sent a friend request, with one button per row. A single click
 * listener serves every row: it reads the PPFriendRequestItem from the button's tag, marks it
 * processing, redraws and sends the request by member id. On error the flag is cleared and rows
 * redraw; on success the item is also removed from the list.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.BasicMember;
import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFriendRequestAdapter extends
        PPCommonButtonAdapter<PPFriendRequestItem> {

    BitmapDrawable loadingImg;
    BitmapDrawable defaultImg;
    View.OnClickListener btnListener;

    public PPFriendRequestAdapter(Context context) {
        super(context, context.getString(R.string.pp_request_friend_btn));
        // Loading and default images are decoded once and shared by every item's PPUrlImage.
        this.loadingImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pp_loading_icon_small));
        this.defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pp_user_icon_small));
        setNotifyOnChange(false);
        btnListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the item itself because PPFriendRequestItem.getButtonTagInfo returns
                // this and PPCommonButtonAdapter stores it on the button.
                final PPFriendRequestItem tag = (PPFriendRequestItem) view.getTag();
                tag.setProcessing(true);
                notifyDataSetInvalidated();
                PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        onBtnError(tag, e);
                    }

                    @Override
                    public void onSuccess(Boolean resultFlag) {
                        onBtnSuccess(tag);
                    }

                }, tag.getMemberId());
            }
        };
    }

    public void add(BasicMember item) {
        add(new PPFriendRequestItem(new PPUrlImage(loadingImg, defaultImg,
                item.getProfileImgUrl()), item, btnListener));
    }

    public void onBtnError(PPFriendRequestItem item, Throwable e) {
        item.setProcessing(false);
        notifyDataSetInvalidated();
    }

    public void onBtnSuccess(PPFriendRequestItem item) {
        item.setProcessing(false);
        // Removal is followed by notifyDataSetChanged since the list shrank.
        remove(item);
        notifyDataSetChanged();
    }

}
