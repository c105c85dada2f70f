/*
 * Holds a music group's name, artist and song list, all fixed when the group is constructed. The
 * song list is kept and returned as the same object, so any change made to it through the
 * constructor's argument or through getSongs is seen everywhere. getName2 returns the group name
 * given to the constructor.
 */
package co.kr.tortara.tapsonic_cn;

import java.util.ArrayList;

final class MusicGroup {

	private String name;

	private String artist;

	private ArrayList<ResourceItem> songs;

	/**
	 * 생성자
	 * @param groupName
	 * @param artist
	 * @param songs
	 */
	public MusicGroup(String groupName, String artist, ArrayList<ResourceItem> songs) {
		this.name = groupName;
		this.artist = artist;
		this.songs = songs;
	}
	
	/**
	 * @return
	 */
	public String getName2() {
		return this.name;
	}

	/**
	 * @return
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * @return
	 */
	public ArrayList<ResourceItem> getSongs() {
		return this.songs;
	}

	/**
	 * {@link java.lang.Object#finalize()}
	 */
	protected void finalize() throws Throwable {
		getClass().getName();
		super.finalize();
	}
}
