/*
 * Shows a grid for picking a profile image: index 0 is the default user icon and indices 1 to
 * emoticonCount are emoticon drawables, all resized to the big profile-image size. Tapping a cell
 * returns that Bitmap in the "data" extra with RESULT_OK and finishes the activity. init must run
 * loadBitmaps before loadData, because the adapter reads bitmaps by grid position. Each cell is a
 * RoundedImageView that masks the bitmap to a rounded rectangle inside a border that turns red and
 * thicker while pressed.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

public class PPChooseEmoticon extends PPTitleActivity {

    /**
     * Read once when the class loads, from the PPCore context; it sets both the resize target and
     * the grid cell size.
     */
    private static int profileImgSize = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);

    int emoticonCount = 40;
    Bitmap[] bitmaps;
    GridView grid;
    int selected = -1;

    private void loadBitmaps() {
        // 리소스에서 이모티콘 이미지를 읽어 프로필 크기로 맞춘다
        bitmaps = new Bitmap[emoticonCount + 1];
        int[] resizeWH = new int[] {profileImgSize, profileImgSize};

        // 맨 처음엔 기본아이콘
        bitmaps[0] = ImageGetter.resize(BitmapFactory.decodeResource(getResources(), R.drawable.pp_user_icon_large), 0, resizeWH);

        for (int i = 1; i <= emoticonCount; i++) {
            // The format pads to two digits, so i = 7 gives "pp_emoticon07".
            String imgResName = String.format("pp_emoticon%02d", i);

            // Each emoticon is looked up by name at run time in this package's drawables, decoded,
            // then resized to the same square size as the default icon.
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(imgResName, "drawable", getApplicationContext().getPackageName()));
            bitmaps[i] = ImageGetter.resize(bitmaps[i], 0, resizeWH);
        }
    }

    /**
     * 로딩이 끝나면 UI를 그려넣음.
     */
    private void loadData() {
        grid = (GridView) findViewById(R.id.pp_choose_emoticon_grid);
        EmoticonAdapter gridAdapter = new EmoticonAdapter();
        grid.setAdapter(gridAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.invalidate();
                // Grid positions equal indices into bitmaps, so the tapped cell's own bitmap is
                // returned.
                setResult(RESULT_OK, new Intent().putExtra("data", bitmaps[position]));
                PPChooseEmoticon.this.finish();
            }
        });

        grid.setPadding(0, 0, 0, 0);
        stopLoadingSplash();
    }

    @Override
    int getContentId() {
        // The layout comes from layoutId, which onCreate sets instead.
        return -1;
    }

    @Override
    void init() {
        setTitle(getString(R.string.pp_title_choose_emoticon));
        // Must come first, because loadData attaches the adapter that reads bitmaps.
        loadBitmaps();
        loadData();
    }

    /**
     * The adapter for list of emoticon images.
     * 
     * 
     */
    public class EmoticonAdapter extends BaseAdapter {
        /**
         * Gets count of items in the adapter.
         * 
         * @return count of items in the list
         */
        @Override
        public final int getCount() {
            // Counts the default icon at index 0 plus all emoticonCount emoticons.
            return emoticonCount + 1;
        }

        /**
         * Gets the item of the specified position.
         * 
         * @param position
         *            the position of the item
         * @return the item of the specified position
         */
        @Override
        public final Object getItem(int position) {
            return bitmaps[position];
        }

        /**
         * Gets the id of the item of the specified position.
         * 
         * @param position
         *            the position of the item
         * @return the id of the item of the specified position
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Gets the view of the specified position.
         * 
         * @param position
         *            the position of the item
         * @param convertView
         *            the view
         * @param parent
         *            the parent view
         * @return the view of the specified position
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoundedImageView imageView;
            // A new cell is sized to the profile square plus a 4.6dp strip below it; a recycled
            // cell is reused as it is.
            if (convertView == null) {
                imageView = new RoundedImageView(PPChooseEmoticon.this);

                int bottomPadding = Utility.convertDpToPx(4.6f, getResources());
                imageView.setLayoutParams(new GridView.LayoutParams(profileImgSize, profileImgSize + bottomPadding));

                // Invalidating on every touch event lets onDraw repaint the pressed border;
                // returning false leaves the event to the grid, so its item click still fires.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        v.invalidate();
                        return false;
                    }
                });
            } else {
                imageView = (RoundedImageView) convertView;
            }

            imageView.setImageBitmap((Bitmap) getItem(position));
            imageView.selected = imageView.isPressed();

            return imageView;
        }
    }

    @Override
    protected void reloadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place during that call.
        super.layoutId = R.layout.pp_choose_emoticon;
        super.onCreate(savedInstanceState);
    }

    /**
     * Draws its bitmap clipped to a rounded rectangle with a border, and the border colour and
     * width follow the pressed state.
     */
    static class RoundedImageView extends ImageView {

        /**
         * Border thicknesses in pixels, for normal and pressed cells.
         */
        static final int borderWidthNorm = 2;
        static final int borderWidthSelected = 4;

        /**
         * Shared by all instances; -1 marks them as unloaded, so the first constructor reads the
         * dimensions and later instances reuse them.
         */
        static int outerRadius = -1;
        static int innerRadius = -1;
        static int pad = -1;

        boolean selected;

        public RoundedImageView(Context context) {
            super(context);
            if (pad < 0 || outerRadius < 0 || innerRadius < 0) {
                outerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius);
                innerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius_inner);
                pad = getResources().getDimensionPixelSize(R.dimen.pp_emoticon_padding);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int borderColor, borderWidth;
            if (isPressed()) {
                borderColor = getResources().getColor(R.color.pp_text_red);
                borderWidth = borderWidthSelected;
            } else {
                borderColor = Color.BLACK;
                borderWidth = borderWidthNorm;
            }

            // Relies on setImageBitmap having been called first, as getView does, so the drawable
            // is a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            Paint paint = new Paint();

            canvas.drawColor(Color.TRANSPARENT);

            paint.setColor(borderColor);

            paint.setAntiAlias(true);
            // The outer rectangle, inset vertically by pad, is filled with the border colour.
            canvas.drawRoundRect(new RectF(0, pad, getWidth(), getHeight() - pad), outerRadius, outerRadius, paint);

            // An offscreen layer makes the SRC_IN step below composite only against the inner
            // shape drawn in this layer, not against the border.
            int toCount = canvas.saveLayer(0, pad, getWidth(), getHeight() - pad, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // Blue serves only as a mask: under SRC_IN the bitmap keeps just the pixels inside
            // this shape, and the colour itself never shows.
            paint.setColor(Color.BLUE);
            // The inner rectangle is inset by borderWidth; on a 100px-wide pressed cell it spans 4
            // to 96, which leaves a 4px red ring visible.
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth + pad, getWidth() - borderWidth, getHeight() - borderWidth - pad), innerRadius, innerRadius, paint);

            paint.setAntiAlias(false);

            // 안쪽 둥근 사각형 영역에만 이미지를 그린다
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Drawn from the same top offset pad as the rectangles, so the bitmap lines up with
            // them.
            canvas.drawBitmap(bitmap, 0, pad, paint);

            paint.setXfermode(null);
            // Composites the masked image back onto the canvas above the border.
            canvas.restoreToCount(toCount);
        }
    }

    @Override
    boolean useContent() {
        return false;
    }

    @Override
    boolean useFooter() {
        return false;
    }

}
