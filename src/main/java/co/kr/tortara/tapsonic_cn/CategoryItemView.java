/*
 * A checkable list row that inflates a category layout and shows an icon and a label for a
 * category index. The constructor and bind both set the index and then redraw the icon and label.
 * setChecked and toggle redraw only the icon, because the icon path depends on the checked flag
 * and the label does not.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CategoryItemView extends RelativeLayout implements Checkable {
	private Context context = null;
	/**
	 * Index that CategoryHelper uses to pick both the label text and the icon name.
	 */
	private int categoryIndex;
	private int categoryType;
	private int categoryExtra;
	/**
	 * Starts false, so the icon drawn by the constructor is the unchecked variant.
	 */
	private boolean checked = false;
	
	private ImageView iconView = null;
	private TextView labelView = null;

	
	public CategoryItemView(Context context, int type, int index) {
		super(context);
		this.context = context;
		categoryIndex = index;
		categoryType = type;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the findViewById calls that follow find children
		// inside this row.
		li.inflate(R.layout.single_music_category, this);
		iconView = (ImageView) this.findViewById(R.id.CategoryImage);
		labelView = (TextView) this.findViewById(R.id.CategoryLabel);
		this.updateIcon();
		this.updateLabel();
	}
	
	private void updateLabel() {
		labelView.setText(CategoryHelper.getCategoryName(categoryIndex));
	}
	
	private void updateIcon() {
		// The drawable name depends on the checked flag. getIdentifier returns 0 when no resource
		// has that name.
		String imageName = CategoryHelper.getButtonImagePath(categoryIndex, checked);
		String packageName = context.getPackageName();
		// the icon is looked up by resource name each time
		int resourceId = context.getResources().getIdentifier(imageName, null, packageName);
		iconView.setImageResource(resourceId);
	}
	
	public final void bind(int extra, int type, int index) {
		categoryExtra = extra;
		categoryIndex = index;
		categoryType = type;		
		this.updateIcon();
		this.updateLabel();
	}
	
	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final void setChecked(boolean checked) {
		this.checked = checked;
		this.updateIcon();
	}

	@Override
	public final void toggle() {
		this.setChecked(!checked);
	}

}
