package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//아티스트 순, 같으면 타이틀 순
final class TitleComparator2 implements Comparator
{
    private ItemList itemList;

    TitleComparator2(ItemList list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object1;
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item1 = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object2;
        int i = itemList.stringOrder.compare(item.artistName, item1.artistName);
        return (i != 0) ? i : itemList.titleOrder.compare(item, item1);        
    }    
}
