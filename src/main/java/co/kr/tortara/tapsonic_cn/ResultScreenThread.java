/*
 * Thread that picks the bridge screen's next step: after SingleResultView with the game paused it
 * sets up the preview-charge button, otherwise it shows the result.
 */
package co.kr.tortara.tapsonic_cn;

final class ResultScreenThread extends Thread {
	
	private InGameBridgeView view;
	
	ResultScreenThread (InGameBridgeView bridgeView) {

		super();

		view = bridgeView;
		
	} // ResultScreenThread
	

	
	public final void run () {

		if (GameState.lastMessage == "SingleResultView"
				&& GameState.paused) {
			InGameBridgeView.setupPreviewChargeButton(view); // Grand finale !!!!
		}
		else {
			InGameBridgeView.showResult(view); // result
		} // f
		
	} // run
	
} // ResultScreenThread
