package com.brareno.ui.widget;

/**
 * Interface class for {@link com.brareno.ui.widget.PPLabelValueAdapter}. 
 * An adapter item class for {@link com.brareno.ui.widget.PPLabelValueAdapter} should implement this class.
 */
public interface PPLabelValueItem {
	/** get left-aligned value */
	public String getLabel();
	/** get right-aligned value */
	public String getValue();
}
