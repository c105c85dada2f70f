/*
 * Sorts SongItem objects by difficulty in ascending order, and breaks ties by track name through
 * the builder's stringOrder.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//난이도 오름차순, 같으면 곡명 순

final class LevelComparator implements Comparator
{
    private MusicListBuilder itemList;

    LevelComparator(MusicListBuilder list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        int levelgap = 0;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;
        // Difficulties 3 and 5 give 3 - 5 = -2, so the easier song sorts first; only a zero gap
        // falls through to the name comparison.
        levelgap = item.difficulty - item1.difficulty;
        if (levelgap == 0)
            levelgap = itemList.stringOrder.compare(item.trackName, item1.trackName);
        return levelgap;
    }
}
