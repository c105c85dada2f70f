package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//타이틀 별 콤보 - 계산 후, 내림차순 정렬
final class CategoryComparator implements Comparator
{
    private ItemList itemList;

    CategoryComparator(ItemList list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object1;
        co.kr.tortara.tapsonic_cn.music.ItemList.Item item1 = (co.kr.tortara.tapsonic_cn.music.ItemList.Item)object2;

		int gap1 = ItemList.getCombo(item);
		int gap2 = ItemList.getCombo(item1);

		int gap = gap2 - gap1;
		if (gap == 0)
			gap = itemList.titleOrder.compare(item, item1);
		return gap;
    }  
	
}
