/*
 * Do-nothing SnsLoginListener that returns empty post content and ignores both screen-move
 * callbacks, so a subclass overrides only what it needs.
 */
package com.brareno.ui.internal;

public class SnsLoginAdapter implements SnsLoginListener{

	@Override
	public String getSnsPostContent() {
		return "";
	}

	@Override
	public void onMoveToFindScreen() {}

	@Override
	public void onMoveToPostScreen() {}
}
