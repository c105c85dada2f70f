/*
 * Holds the smallest shared member profile: id, nickname and profile image. The fields are
 * protected so Friend and Member use them directly, and Member's clone copies them by reflection.
 */
package com.brareno.core.model;

import java.io.Serializable;

public class BasicMember implements Serializable {
	private static final long serialVersionUID = -7180632024081938201L;
	protected long memberId;
	protected String nickname;
	protected String profileImgUrl;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return this.nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return "BasicMember [memberId=" + memberId + ", nickname=" + nickname + ", profileImgUrl="
						+ profileImgUrl + "]";
	}
}
