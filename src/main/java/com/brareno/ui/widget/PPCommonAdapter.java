/*
 * Binds list rows showing an optional icon and up to two text lines from PPCommonBaseItem values,
 * using the row layout given to the constructor. getTagFromView caches the row's child views on
 * first bind and setItemContent fills them, while showBottom and showArrow are hooks subclasses
 * override to hide the second line or the arrow. Icons may load later: the loading callback draws
 * straight into the row when it still shows the same image, and otherwise falls back to the
 * adapter's batched requestInvalidate.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

    public PPCommonAdapter(Context context) {
        this(context, R.layout.pp_row_common);
    }

    public PPCommonAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * The arrow is hidden only when the Tag is first created, so showArrow must give the same
     * answer for the adapter's whole life.
     */
    protected Tag getTagFromView(View convertView) {
        Tag tag = (Tag) convertView.getTag();
        if (tag == null) {
            tag = new Tag(convertView);
            convertView.setTag(tag);
            if (!showArrow()) {
                View arrow = convertView.findViewById(R.id.pp_row_arrow);
                if (arrow != null) {
                    arrow.setVisibility(View.GONE);
                }
            }
        }

        return tag;
    }

    @Override
    protected void setItemContent(final int position, View convertView, T item) {
        final Tag tag = getTagFromView(convertView);

        PPImage pPImage = item.getIcon();
        if (pPImage == null) {
            if (tag.imageView.getDrawable() == null) {
                tag.imageView.setVisibility(View.GONE);
            }
            tag.imageView.setPressed(convertView.isPressed());
        } else {
            final ImageView imageView = tag.imageView;

            /**
             * 콜백에서 뷰가 재사용되었는지 확인할 수 있도록 Tag 에 현재 이미지를 저장한다.
             */
            imageView.setTag(pPImage);
            final BitmapDrawable icon = pPImage
                    .getIcon(new PPImageCallback() {
                        // Captures the image this bind asked for; if the view has since been
                        // recycled, its tag holds a different image and the identity check below
                        // fails.
                        PPImage cbIcon = pPImage;

                        @Override
                        public void onImageLoaded(BitmapDrawable drawable) {
                            if (cbIcon == imageView.getTag() && position != 0) {
                                imageView.setBackgroundDrawable(drawable);
                            } else {
                                /**
                                 * 뷰가 다른 아이템에 재사용되었거나 0번째 아이템일 경우에는
                                 * 어댑터 전체 갱신을 요청한다.
                                 */
                                requestInvalidate();
                            }
                        }
                    });
            icon.setDither(false);
            tag.imageView.setBackgroundDrawable(icon);
            tag.imageView.setVisibility(View.VISIBLE);
        }

        if (item.getTopString() == null) {
            tag.textViewTop.setVisibility(View.GONE);
        } else {
            tag.textViewTop.setText(item.getTopString());
            tag.textViewTop.setVisibility(View.VISIBLE);
        }

        // When showBottom returns false the second line stays hidden even for items that have
        // bottom text.
        if (!showBottom() || item.getBottomString(getContext()) == null) {

            tag.textViewBottom.setVisibility(View.GONE);

        } else {

            tag.textViewBottom.setText(item.getBottomString(getContext()));
            tag.textViewBottom.setVisibility(View.VISIBLE);
        }
    }

    protected boolean showBottom() {
        return true;
    }

    protected boolean showArrow() {
        return true;
    }

    /**
     * Public so subclasses can reach the cached views returned by getTagFromView.
     */
    public static class Tag {

        public final ImageView imageView;

        public final TextView textViewTop;

        public final TextView textViewBottom;

        public Tag(View view) {
            imageView = (ImageView) view.findViewById(R.id.pp_image);
            textViewTop = (TextView) view.findViewById(R.id.pp_name);
            textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
        }
    }
}
