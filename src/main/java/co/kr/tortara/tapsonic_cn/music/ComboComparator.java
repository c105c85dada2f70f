/*
 * Sorts SongItem objects by combo count, highest first, using MusicListBuilder.getCombo, and
 * breaks ties with the builder's titleOrder.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//타이틀 별 콤보 - 계산 후, 내림차순 정렬
final class ComboComparator implements Comparator
{
    private MusicListBuilder itemList;

    ComboComparator(MusicListBuilder list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;

		int gap1 = MusicListBuilder.getCombo(item);
		int gap2 = MusicListBuilder.getCombo(item1);

		// Subtracting the first count from the second gives descending order: combos 120 and 80
		// give 80 - 120 = -40, so the 120-combo song comes first.
		int gap = gap2 - gap1;
		if (gap == 0)
			gap = itemList.titleOrder.compare(item, item1);
		return gap;
    }  
	
}
