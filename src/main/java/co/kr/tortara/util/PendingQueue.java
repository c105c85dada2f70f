/*
 * Collects song thumbnail URLs that still need downloading, then downloads them into the image
 * disk cache. syncItems enqueues each song that has neither a local thumbnail nor a cached path,
 * pairing its URL with a fresh cache file path. flushToCache downloads every pending pair through
 * StorageCache, registers the path in ImageDiskCache, then empties the list.
 */
package co.kr.tortara.util;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem;

import java.util.ArrayList;

public final class PendingQueue
{
	private final class PendingItem
	{
		public String key;
		public String value;
		
		public PendingItem(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}
	
	private ArrayList<PendingItem> items = new ArrayList<PendingItem>();
	boolean started = false;
	
	private static PendingQueue instance = null;

	public static PendingQueue getInstance()
	{
		if (null == instance)
		{
			instance = new PendingQueue();
		}

		return instance;
	}
	
	public final void enqueue(String key)
	{
		String value = ImageDiskCache.getInstance().newCacheFilePath();
		items.add(new PendingItem(key, value));
	}
	
	public final void syncItems(ArrayList<SongItem> newItems)
	{
		for (final SongItem item : newItems)
		{
			// localThumb must be non-null; a non-empty value means the song already has a
			// thumbnail, so it is skipped.
			if (!item.localThumb.equals(""))
			{
				continue;
			}

			String path = ImageDiskCache.getInstance().getCachePath(item.imageThumbUrl);

			if (null == path)
			{
				enqueue(item.imageThumbUrl);
			}
		}

		if (!started)
		{
			Thread worker = new WorkerThread(this);
			worker.setDaemon(true);
			worker.run();
		}
	}

	public final void flushToCache()
	{
		for (PendingItem item : items)
		{
			StorageCache.getInstance().downloadFile(item.key, item.value);
			ImageDiskCache.getInstance().putPath(item.key, item.value);
		}
		
		items.clear();
	}
}
