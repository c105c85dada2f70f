/*
 * Sorts SongItem objects by track name alone using the builder's shared stringOrder; songs with
 * equal names compare as 0 because there is no tie-breaker.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

final class NameComparator implements Comparator
{
    private MusicListBuilder itemList;

    NameComparator(MusicListBuilder list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;
        return itemList.stringOrder.compare(item.trackName, item1.trackName);
    }  
	
}
