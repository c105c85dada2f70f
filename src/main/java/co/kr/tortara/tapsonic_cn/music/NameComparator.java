package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

final class NameComparator implements Comparator
{
    private ItemList itemList;

    NameComparator(ItemList list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object1;
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item1 = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object2;
        return itemList.stringOrder.compare(item.trackName, item1.trackName);
    }  
	
}
