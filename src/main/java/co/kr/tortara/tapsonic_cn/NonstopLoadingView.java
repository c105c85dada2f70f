/*
 * Shows the nonstop-mode loading screen while two daemon threads run. One is a
 * NonstopLoadingThread given this activity, with tipHandler created just before it starts. The
 * other, MinimumDelayThread, fetches the track list for GameState.version and posts a message to
 * resultHandler. That post comes no sooner than one second after the thread starts, with what set
 * to -1 when the fetch returned null and 0 otherwise. Back is ignored, and a random tip and the
 * mode description come from AppSettings.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;

public class NonstopLoadingView extends BaseActivity {

    // *
    // * 백그라운드 처리
    // *
    @Override
    public final void onBackgrounded(boolean isTimeout) {
        super.onBackgrounded(isTimeout);

        BgmPlayer player = BgmPlayer.getInstance();
        player.resetAndPause();
    }

    // *
    // * 백그라운드 취소 처리
    // *
    @Override
    public final void cancelTimeout(boolean invalidUI) {
        super.cancelTimeout(invalidUI);

        BgmPlayer player = BgmPlayer.getInstance();
        player.restart();
    }

    // *  종료 처리
    @Override
    public void finish() {
        super.finish();
        BgmPlayer player = BgmPlayer.getInstance();
        player.scheduleIdleCheck();
    }

    // *  로딩 중에는 백 버튼 무시
    @Override
    public void onBackPressed() {}

    // *
    // * 화면 처리
    // *
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 배경음 재생
        BgmPlayer player = BgmPlayer.getInstance();
        player.restart();

        // 화면 생성
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nonstop_loading_view);

        // 팁 설정 및 핸들러 생성        
        this.tipHandler = new NonstopLoadingHandler(this);

        Thread thread = new NonstopLoadingThread(this);
        // As daemon threads, neither worker keeps the process alive on its own.
        thread.setDaemon(true);
        thread.start();        

        // Result handler
        this.resultHandler = new NonstopLoadingHandler2(this);

        // Start minimum delay thread
        MinimumDelayThread thread2 = new MinimumDelayThread();
        // resultHandler is assigned just above, before this thread starts.
        thread2.setDaemon(true);
        thread2.start();

        // Any exception while filling the tip or description is dropped, leaving those views as
        // the layout set them.
        try {
            TextView tipText = (TextView) this.findViewById(R.id.NonstopTip);
            // Math.random() is below 1, so the index runs from 0 to length minus 1; with 20 tips
            // it falls in 0 to 19.
            int randomIndex = (int) (Math.random() * AppSettings.getInstance().database.length());
            tipText.setText(AppSettings.getInstance().database.getString(randomIndex).toString());

            TextView descText = (TextView) this.findViewById(R.id.NonstopDesc);
            descText.setText(AppSettings.getInstance().cipher.getString("NONSTOP_MODE_EYECATCH_DESC"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // *
    // * 화면 중단시 처리
    // *
    @Override
    protected void onPause() {
        super.onPause();
    }

    // *
    // * 화면 재시작시 처리
    // *
    @Override
    protected void onResume() {
        super.onResume();
    }

    // ===============================================================================
    // * 사용자 코드
    // ===============================================================================

    // 변수
    Handler tipHandler;
    /**
     * Written in onCreate on the main thread and read at the end of MinimumDelayThread.run.
     */
    private Handler resultHandler;

    // Minimum delay thread
    final class MinimumDelayThread extends Thread {
        /**
         * The enclosing activity, whose resultHandler receives the outcome.
         */
        private NonstopLoadingView owner = NonstopLoadingView.this;

        // *
        // * 생성자
        // *
        MinimumDelayThread() {
            super();
        }

        @Override
        public final void run() {
            // Start timer
            long startedAt = System.currentTimeMillis();

            // Download results
            Message done = new Message();
            // A null track list marks failure with what -1; a new Message has what 0, so success
            // is sent as 0.
            if (ApiClient.getInstance().getTrackList(GameState.version) == null) {
                done.what = -1;
            }

            // Wait until at least 1 second has passed
            long timeTaken = 1000 - (int) (System.currentTimeMillis() - startedAt);
            // Pads the run to one second: a 300 ms fetch leaves 700 ms to sleep, while a 1500 ms
            // fetch gives -500 and no sleep.
            if (timeTaken > 0) {
                try {
                    // An interrupt during the wait ends the whole process instead of sending a
                    // result.
                    sleep(timeTaken);
                } catch (InterruptedException e) {
                    // Give up and exit
                    System.exit(0);
                }
            }

            // Pass results to owner
            if (this.owner.resultHandler != null) {
                // The handler was built on the main thread in onCreate, so the result is handled
                // there rather than on this worker thread.
                this.owner.resultHandler.sendMessage(done);
            }
        }
    }
}
