/*
 * Background thread that requests garbage collection and then runs SingleSongView.prepareSong for
 * the stored view.
 */
package co.kr.tortara.tapsonic_cn;

final class GcThread extends Thread {
	
	private SingleSongView view;
	
	GcThread(SingleSongView outer) {
		view 	= outer;
	}
	
	@Override
	public final void run() {
		System.gc();
		
		SingleSongView.prepareSong(view);
	}
}
