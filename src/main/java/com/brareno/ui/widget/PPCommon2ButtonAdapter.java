/*
 * Binds list rows that show an optional icon, up to two text lines and two buttons with fixed
 * labels. The constructor wraps the two row-button callbacks in click listeners built once and
 * shared by every row, and setItemContent fills a new or recycled row through a cached Tag of its
 * child views, stores the item's tag info on both buttons and hands the row to
 * UIHelper.setLoading. A button click reaches its callback with the button's parent view and the
 * tag info stored at bind time, so one listener serves all rows.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommon2ButtonAdapter<T extends PPCommonButtonItem> extends
        PPCommonBaseAdapter<T> {

    /**
     * Labels are the same on every row; only the button tags vary per item.
     */
    final CharSequence firstButtonText;
    final CharSequence secondButtonText;
    final View.OnClickListener firstListener;
    final View.OnClickListener secondListener;

    public PPCommon2ButtonAdapter(Context context, CharSequence firstButtonText,
                                  CharSequence secondButtonText, final OnRowItemBtnClickListener firstBtnClickListener,
                                  final OnRowItemBtnClickListener secondBtnClickListener) {
        super(context, R.layout.pp_row_common_2button);
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        // v.getParent() is the button's direct parent and v.getTag() is the item's button tag info
        // set in setItemContent, so the callback can tell rows apart without a per-row listener.
        this.firstListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstBtnClickListener.onClick((View) v.getParent(), v.getTag());
            }
        };
        this.secondListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                secondBtnClickListener.onClick((View) v.getParent(), v.getTag());
            }
        };
    }

    @Override
    protected void setItemContent(int position, View convertView, T item) {
        // The Tag is created the first time a view is bound and reused when the view is recycled,
        // so findViewById runs once per inflated row.
        final Tag tag = (Tag) convertView.getTag();
        Tag tag2;
        if (tag == null) {
            tag2 = new Tag(convertView);
            convertView.setTag(tag2);
        } else {
            tag2 = tag;
        }

        PPImage pPImage = item.getIcon();
        if (pPImage == null) {
            // Clears any icon left by a previous item in a recycled row; the image is hidden only
            // if no foreground drawable is set either.
            tag2.imageView.setBackgroundDrawable(null);
            if (tag2.imageView.getDrawable() == null) {
                tag2.imageView.setVisibility(View.GONE);
            }
            tag2.imageView.setPressed(convertView.isPressed());
        } else {
            final BitmapDrawable icon = pPImage
                    .getIcon(new PPImageCallback() {
                        @Override
                        public void onImageLoaded(BitmapDrawable drawable) {
                            // A finished load invalidates the whole adapter at once, unlike
                            // requestInvalidate in the base class, which batches requests.
                            notifyDataSetInvalidated();
                        }
                    });
            tag2.imageView.setBackgroundDrawable(icon);
            tag2.imageView.setVisibility(View.VISIBLE);
        }

        // A text view is hidden when its item has no text and shown again when a recycled row's
        // new item has text.
        if (item.getTopString() == null) {
            tag2.textViewTop.setVisibility(View.GONE);
        } else {
            tag2.textViewTop.setText(item.getTopString());
            tag2.textViewTop.setVisibility(View.VISIBLE);
        }

        if (item.getBottomString(getContext()) == null) {
            tag2.textViewBottom.setVisibility(View.GONE);
        } else {
            tag2.textViewBottom.setText(item.getBottomString(getContext()));
            tag2.textViewBottom.setVisibility(View.VISIBLE);
        }

        tag2.firstButton.setText(firstButtonText);
        tag2.firstButton.setTag(item.getButtonTagInfo());
        tag2.firstButton.setOnClickListener(firstListener);

        tag2.secondButton.setText(secondButtonText);
        tag2.secondButton.setOnClickListener(secondListener);
        tag2.secondButton.setTag(item.getButtonTagInfo());
        UIHelper.setLoading(layoutInflater, getContext().getResources(), convertView, item, position, getCount(), tag2.firstButton, tag2.secondButton);
    }

    /**
     * Holds the row's child views, found once per inflated row and kept as the row view's tag.
     */
    static class Tag {

        final ImageView imageView;
        final TextView textViewTop;
        final TextView textViewBottom;
        final Button firstButton;
        final Button secondButton;

        Tag(View view) {
            imageView = (ImageView) view.findViewById(R.id.pp_image);
            textViewTop = (TextView) view.findViewById(R.id.pp_name);
            textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
            firstButton = (Button) view.findViewById(R.id.pp_first_button);
            secondButton = (Button) view.findViewById(R.id.pp_second_button);
        }
    }
}
