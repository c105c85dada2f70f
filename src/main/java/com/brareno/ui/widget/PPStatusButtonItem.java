/*
 * Supplies the title, button label and selected state a status-button row shows.
 */
package com.brareno.ui.widget;

public interface PPStatusButtonItem {
	String getTitle();
	boolean isSelected();
	String getButtonText();
}
