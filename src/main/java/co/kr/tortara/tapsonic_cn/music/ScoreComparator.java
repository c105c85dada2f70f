/*
 * Sorts SongItem objects by piid in descending order, with no tie-breaker.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//높은최고점
final class ScoreComparator implements Comparator
{
    private MusicListBuilder itemList;

    ScoreComparator(MusicListBuilder list)
    {
        itemList = list;
    }

    public final int compare(Object object1, Object object2)
    {
        int scoregap = 0;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;
        // Second minus first gives descending order: piid 7 against 3 yields 3 - 7 = -4, so the 7
        // sorts first.
        scoregap = item1.piid - item.piid;
		return scoregap;
    }
}
