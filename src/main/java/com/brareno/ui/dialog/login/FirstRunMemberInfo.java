package com.brareno.ui.dialog.login;

/**
 * The member that auto-login found on this device but could not sign in without a password: the
 * e-mail to log in with, and the nickname and profile image shown while the password is asked for.
 */
public class FirstRunMemberInfo {

	private final String email;
	private final String nickname;
	private final String profileImgUrl;

	/**
	 * The image URL may be null; PPFirstrunCheckPasswd then loads no image.
	 */
	public FirstRunMemberInfo(String email, String nickname, String profileImgUrl) {
		this.email = email;
		this.nickname = nickname;
		this.profileImgUrl = profileImgUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
}
