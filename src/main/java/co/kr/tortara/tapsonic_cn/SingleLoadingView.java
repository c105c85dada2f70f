/*
 * Shows the single-mode loading screen with a random tip while a daemon LoadingThread fetches the
 * track list for GameState.version. The result goes to loadHandler as a Message: what -1 at once
 * when the list is null, otherwise what 0 after the new-music check is refreshed and at least one
 * second has passed. A separate daemon message thread is started alongside it and given
 * readyHandler's activity. The BGM is reset and paused when backgrounded, restarted on
 * cancelTimeout, and an idle check is scheduled on finish.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.music.NewMusicChecker;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;

public class SingleLoadingView extends BaseActivity {
	private Handler loadHandler;
	Handler readyHandler;

	@Override
	public final void onBackgrounded(boolean willGoBackground) {
		super.onBackgrounded(willGoBackground);
		BgmPlayer.getInstance().resetAndPause();
	}
	
	@Override
	public final void cancelTimeout(boolean isForegrounded) {
		super.cancelTimeout(isForegrounded);
		BgmPlayer.getInstance().restart();
	}
	
	@Override
	public void finish() {
		super.finish();
		BgmPlayer.getInstance().scheduleIdleCheck();
	}

	/**
	 * Back is ignored while loading runs.
	 */
	public void onBackPressed() {
	}

    public void onCreate(Bundle savedInstanceState)
    {
    	BgmPlayer.getInstance().restart();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_loading_view);

        // readyHandler exists before the message thread starts, and loadHandler before the loading
        // thread, which checks it for null before sending.
        readyHandler = new SingleLoadingProgressHandler(this);
        Thread messageThread = new SingleLoadingMessageThread(this);
        messageThread.setDaemon(true);
        messageThread.start();
        loadHandler = new SingleLoadingHandler(this);
        SingleLoadingView.LoadingThread loadingThread = new SingleLoadingView.LoadingThread();
        loadingThread.setDaemon(true);
        loadingThread.start();
        try {
        	TextView singleTip = (TextView) findViewById(R.id.SingleTip);
        	// Math.random() is below 1, so the index falls in 0 to length-1; with an empty tip
        	// list getString fails and the catch leaves both the tip and the description unset.
        	int tipno = (int)(Math.random() * AppSettings.getInstance().database.length());
        	String tip = AppSettings.getInstance().database.getString(tipno);
        	singleTip.setText(tip);
        	TextView singleDesc = (TextView) findViewById(R.id.SingleDesc);
        	String desc = AppSettings.getInstance().cipher.getString("SINGLE_MODE_EYECATCH_DESC");
        	singleDesc.setText(desc);
        } catch (Exception e) { }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    final class LoadingThread extends Thread
    {
    	private co.kr.tortara.tapsonic_cn.SingleLoadingView loadingView;

        public final void run()
        {
        	long theTime = System.currentTimeMillis();
            Message message = new Message();
            // A null track list sends what = -1 at once, without the one-second minimum.
            if (ApiClient.getInstance().getTrackList(GameState.version) == null)
            {
                message.what = -1;
                if (loadingView.loadHandler != null) {
                    loadingView.loadHandler.sendMessage(message);
                }
            } else {
            	NewMusicChecker.getInstance(loadingView.getApplicationContext()).refresh();
                // Example: a 300 ms refresh leaves a 700 ms sleep, and a refresh over 1000 ms gets
                // none; the message keeps the default what of 0.
                theTime = (int) (System.currentTimeMillis() - theTime);
                // keep the loading screen up for at least one second
                long gap = (1000 - theTime);
                if (gap > 0) {
                    try {
						Thread.sleep(gap);
					} catch (InterruptedException e) {
					}
                }
                if (loadingView.loadHandler != null) {
                    loadingView.loadHandler.sendMessage(message);
                }
            }
        }

        LoadingThread()
        {
        	super();
            // Holds the enclosing activity so run can reach its handler and application context.
            loadingView = SingleLoadingView.this;
        }
    }
}
