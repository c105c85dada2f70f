package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//난이도 오름차순, 같으면 곡명 순

final class LevelComparator implements Comparator
{
    private ItemList itemList;

    LevelComparator(ItemList list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        int levelgap = 0;
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object1;
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item1 = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object2;
        levelgap = item.difficulty - item1.difficulty;
        if (levelgap == 0)
            levelgap = itemList.stringOrder.compare(item.trackName, item1.trackName);
        return levelgap;
    }
}
