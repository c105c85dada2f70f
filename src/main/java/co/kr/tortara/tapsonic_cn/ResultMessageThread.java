/*
 * Sends one empty message to the NonstopResultView handler when run, skipping it while the handler
 * is null.
 */
package co.kr.tortara.tapsonic_cn;

final class ResultMessageThread extends Thread {
	
	private NonstopResultView view;
	
	ResultMessageThread(NonstopResultView outer) {
		view  = outer;
	}

	@Override
	public final void run() {
		if(view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage());
		}
	}
}
