/*
 * Sorts TrackInfo objects, not SongItem, by the rank of each track's first pattern, lowest first,
 * then by track name.
 */
package co.kr.tortara.tapsonic_cn.music;

import co.kr.tortara.api.TrackInfo;

import java.util.Comparator;

final class RankComparator implements Comparator
{
	private MusicListBuilder itemList;

	RankComparator(MusicListBuilder list)
	{
		itemList = list;
	}
	
	@Override
	public final int compare(Object object1, Object object2)
	{
		TrackInfo trackinfo = (TrackInfo)object1;
		TrackInfo trackinfo1 = (TrackInfo)object2;
		// Each track needs at least one pattern, because get(0) throws on an empty list.
		int gap = trackinfo.patterns.get(0).rank - trackinfo1.patterns.get(0).rank;
		if (gap == 0)
		    gap = itemList.stringOrder.compare(trackinfo.trackName, trackinfo1.trackName);

		return gap;		
	}
}
