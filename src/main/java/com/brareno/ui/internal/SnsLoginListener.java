/*
 * Callback contract that supplies SNS post text and receives notice of moves to the post or find
 * screen.
 */
package com.brareno.ui.internal;

public interface SnsLoginListener {

    String getSnsPostContent();
	
	void onMoveToPostScreen();

	void onMoveToFindScreen();
}
