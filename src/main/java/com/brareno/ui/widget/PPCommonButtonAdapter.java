/*
 * Binds list rows with an optional icon, up to two text lines and one button whose label is fixed
 * for the adapter. Unlike the two-button variant, each row's button takes its click listener and
 * tag from the item itself, so the item decides what a click does. Late-loading icons are drawn
 * straight into the row when the row still shows the same image, and otherwise the adapter's
 * batched requestInvalidate is used. The row, its item, position and count then go to
 * UIHelper.setLoading together with the button.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonButtonAdapter<T extends PPCommonButtonItem> extends
        PPCommonBaseAdapter<T> {
    Object lock = new Object();
    final CharSequence buttonText;

    final BitmapDrawable loadingDrawable;

    public PPCommonButtonAdapter(Context context, CharSequence buttonText) {
        super(context, R.layout.pp_row_common_button);
        this.buttonText = buttonText;
        loadingDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.pp_loading_icon_small));
    }

    @Override
    protected void setItemContent(final int position, View convertView, T item) {
        Tag tag = (Tag) convertView.getTag();
        if (tag == null) {
            // The Tag is built on a row's first bind and kept on the view for reuse when the row
            // is recycled.
            tag = new Tag(convertView, item);
            convertView.setTag(tag);
        }
        PPImage pPImage = item.getIcon();
        if (pPImage == null) {
            if (tag.imageView.getDrawable() == null) {
                tag.imageView.setVisibility(View.GONE);
            }
            tag.imageView.setPressed(convertView.isPressed());
        } else {
            final ImageView imageView = tag.imageView;
            // Made visible before loading, because an earlier item in a recycled row may have
            // hidden it.
            imageView.setVisibility(View.VISIBLE);

            /**
             * 콜백에서 뷰가 재사용되었는지 확인할 수 있도록 Tag 에 현재 이미지를 저장한다.
             */
            imageView.setTag(pPImage);
            final BitmapDrawable icon = pPImage
                    .getIcon(new PPImageCallback() {
                        PPImage cbIcon = pPImage;

                        @Override
                        public void onImageLoaded(BitmapDrawable drawable) {
                            // Position 0 always goes through requestInvalidate, as does any row
                            // whose view now carries another item's image.
                            if (cbIcon == imageView.getTag() && position != 0) {
                                imageView.setBackgroundDrawable(drawable);
                            } else {
                                requestInvalidate();
                            }
                        }
                    });
            tag.imageView.setBackgroundDrawable(icon);
        }
        if (item.getTopString() == null) {
            tag.textViewTop.setVisibility(View.GONE);
        } else {
            tag.textViewTop.setVisibility(View.VISIBLE);
            tag.textViewTop.setText(item.getTopString());
        }

        if (item.getBottomString(getContext()) == null) {
            tag.textViewBottom.setVisibility(View.GONE);
        } else {
            tag.textViewBottom.setVisibility(View.VISIBLE);
            tag.textViewBottom.setText(item.getBottomString(getContext()));
        }

        tag.button.setText(buttonText);
        // Setting these on every bind replaces the previous item's listener and tag when the row
        // is recycled.
        tag.button.setOnClickListener(item.getButtonClickListener());
        tag.button.setTag(item.getButtonTagInfo());
        UIHelper.setLoading(layoutInflater, getContext().getResources(), convertView, item, position, getCount(), tag.button);
    }

    /**
     * Holds the four child views looked up once per inflated row.
     */
    static class Tag {

        final ImageView imageView;
        final TextView textViewTop;
        final TextView textViewBottom;
        final Button button;

        Tag(View view, PPCommonButtonItem item) {
            imageView = (ImageView) view.findViewById(R.id.pp_image);
            textViewTop = (TextView) view.findViewById(R.id.pp_name);
            textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
            button = (Button) view.findViewById(R.id.pp_button);
        }
    }
}
