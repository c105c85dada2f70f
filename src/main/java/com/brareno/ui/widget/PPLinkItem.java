package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A default link item with an icon, a text and a value.
 */
public class PPLinkItem implements PPCommonBaseItem {
	private PPImage icon;
	private String text;
	private Object value;
	private boolean isDefault = false;

	public PPLinkItem(PPImage icon, String text) {
		this(icon, text, null);
	}

	/**
	 * The value defaults to null and the item is not the default one.
	 */
	public PPLinkItem(PPImage icon, String text, Object value) {
		this(icon, text, value, false);
	}
	
	/** 
	 * @param icon : Left icon of the link item, may be null.
	 * @param text : Text on the link item.
	 * @param value : Value bound to the link item.
	 * @param isDefault : Whether this is the default item.
	 */
	public PPLinkItem(PPImage icon, String text, Object value, boolean isDefault) {
		this.icon = icon;
		this.text = text;
		this.value = value;
		this.isDefault = isDefault;
	}

	/**
	 * Link items show only one line of text.
	 */
	@Override
	public CharSequence getBottomString(Context context) {
		return null;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return text;
	}
	
	public Object getValue() {
		return value;
	}
	/**
	 * There is no setter, so the default flag is fixed at construction.
	 */
	public boolean isDefault() {
		return isDefault;
	}
	
	// Setter
	public void setIcon(PPImage icon) {
		this.icon = icon;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
