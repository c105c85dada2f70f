/*
 * Keeps one looping MediaPlayer for background music behind a lazily created singleton. play
 * builds a player only when the raw resource id differs from the loaded one, releasing the old
 * player first, and then always calls restart; startPlayback refuses to start while inGame is set.
 * state is 0 after release, 3 after creation, 1 after a start and 2 after a pause, and
 * scheduleIdleCheck bumps idleCount and posts message 2 after 1000 ms.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;

import co.kr.tortara.tapsonic_cn.GlobalFlags;

public final class BgmPlayer {
    private static BgmPlayer instance;
    private int state;
    private Object currentResource;
    private MediaPlayer player;
    private Handler handler;
    int idleCount;
    //Game in/out flag
    private boolean inGame;

    private BgmPlayer() {
        state = 0;
        currentResource = null;
        player = null;
        handler = null;
        idleCount = 0;
        inGame = false;
        handler = new MessageHandler(this);
    }

    public static BgmPlayer getInstance() {
        if (instance == null)
            instance = new BgmPlayer();
        return instance;
    }

    /**
     * Does nothing while GlobalFlags.enabledFlag is set.
     */
    public final void play(Application ctx, int rawResId) {

        if (GlobalFlags.enabledFlag) {
            return;
        }
        // currentResource holds a boxed Integer, so equals compares id values: a second play with
        // the same id skips the reload and only restarts.
        if(currentResource == null || !currentResource.equals(rawResId)) {
            idleCount = 0;

            releasePlayer();

            player = MediaPlayer.create(ctx, rawResId);
            // If create returns null, releasePlayer has already left currentResource null and
            // state 0, so restart does nothing and the next play tries again.
            if(player != null) {
                player.setLooping(true);
                currentResource = rawResId;
                state = 3;
            }
        }

        this.restart();
    }

    public final void setInGame(boolean value) {
        inGame = value;
    }

    public final void restart() {
        idleCount = 0;
        startPlayback();
    }

    protected final void startPlayback() {

        if (inGame) {
            Throwable err = new Throwable("InGame # startSound() Error");
            err.printStackTrace();
        } else {
            if(player != null) {
                if(!player.isPlaying())
                    player.start();
                state = 1;
            }
        }
    }

    public final void resetAndPause() {
        idleCount = 0;
        pausePlayback();
    }

    public final void scheduleIdleCheck() {
        ++idleCount;
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    protected final void pausePlayback() {
        if(player != null) {
            if(player.isPlaying())
                player.pause();
            state = 2;
        }
    }

    protected final void releasePlayer() {
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
        currentResource = null;
        state = 0;
    }
}
