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
		co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
		co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;
		java.util.HashMap<Integer, Integer> chartrankmap = ApiClient.getInstance().getChartRankMap();
		Integer integer = (Integer)chartrankmap.get(item.tiid);
		Integer integer1 = (Integer)chartrankmap.get(item1.tiid);
		int i;
		if (integer == null)
		{
			i = integer1 == null ? 0 : -1;
		} else
		if (integer1 == null)
		{
			i = 1;
		} else
		{
			int j = integer.intValue();
			int k = integer1.intValue();
			i = j - k;
		}
		return i;
	}
}
