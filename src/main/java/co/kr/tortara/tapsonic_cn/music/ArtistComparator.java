/*
 * Orders SongItem objects by artist name using the builder's shared stringOrder, and falls back to
 * the builder's titleOrder when the artists compare equal, so one artist's songs stay together and
 * are sorted by title.
 */
package co.kr.tortara.tapsonic_cn.music;

import java.util.Comparator;

//아티스트 순, 같으면 타이틀 순
final class ArtistComparator implements Comparator
{
    private MusicListBuilder itemList;

    ArtistComparator(MusicListBuilder list)
    {
        itemList = list;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object1;
        co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem item1 = (co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem)object2;
        int i = itemList.stringOrder.compare(item.artistName, item1.artistName);
        return (i != 0) ? i : itemList.titleOrder.compare(item, item1);        
    }    
}
