/*
 * Orders SongItem objects by chart rank, looking each tiid up in the ApiClient chart rank map on
 * every comparison.
 */
package co.kr.tortara.tapsonic_cn.music;

import co.kr.tortara.api.ApiClient;

import java.util.Comparator;

final class MapOrderComparator implements Comparator
{
	private MusicListBuilder itemList;

	MapOrderComparator(MusicListBuilder list)
	{
		itemList = list;
	}

	public final int compare(Object object1, Object object2)
	{
		MusicListBuilder.SongItem item1 = (MusicListBuilder.SongItem)object1;
		MusicListBuilder.SongItem item2 = (MusicListBuilder.SongItem)object2;
		java.util.HashMap<Integer, Integer> chartRankMap = ApiClient.getInstance().getChartRankMap();
		Integer rank1 = chartRankMap.get(item1.tiid);
		Integer rank2 = chartRankMap.get(item2.tiid);
		int result;
		// Songs missing from the map sort before ranked ones and compare equal to each other;
		// ranked songs go lowest rank first, so ranks 2 and 5 give -3.
		if (rank1 == null)
		{
			result = rank2 == null ? 0 : -1;
		} else
		if (rank2 == null)
		{
			result = 1;
		} else
		{
			result = rank1.intValue() - rank2.intValue();
		}
		return result;
	}
}
