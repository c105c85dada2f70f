/*
 * Static, process-wide slot for the list of music groups; it is null until assigned.
 */
package co.kr.tortara.tapsonic_cn;

import java.util.ArrayList;

public final class MusicListHolder {
	public static ArrayList<MusicGroup> musicList = null;
}
