/*
 * Plays fifteen sound effects from one SoundPool, keyed 0 to 14. getInstance stores the
 * Application in a static field on every call, and loadSounds uses whichever Application was
 * stored last. The first playSound loads all the sounds; later calls play straight away.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.SoundPool;

import com.brareno.ui.R;

import java.util.HashMap;

public final class SoundEffectPlayer {
    private static SoundEffectPlayer instance;

    private static Application application = null;

    private static boolean loaded = false;

    private SoundPool soundPool;
    private HashMap soundPoolMap;

    public static SoundEffectPlayer getInstance(Application app)
    {
        if (instance == null)
            instance = new SoundEffectPlayer();

        application  = app;

        return instance;
    }

    public final void loadSounds()
    {
        // Allows up to 15 simultaneous streams, with stream type 3 (AudioManager.STREAM_MUSIC) and
        // quality 0.
        soundPool = new SoundPool(15, 3, 0);
        soundPoolMap = new HashMap();

        // The values are the sound ids returned by load; keys 1 and 2 load the same cancel_back
        // resource.
        soundPoolMap.put(0, soundPool.load(application, R.raw.decide, 1));
        soundPoolMap.put(1, soundPool.load(application, R.raw.cancel_back, 1));
        soundPoolMap.put(2, soundPool.load(application, R.raw.cancel_back, 1));
        soundPoolMap.put(3, soundPool.load(application, R.raw.mode_select_narr, 1));
        soundPoolMap.put(4, soundPool.load(application, R.raw.single_narr, 1));
        soundPoolMap.put(5, soundPool.load(application, R.raw.nonstop_narr, 1));
        soundPoolMap.put(6, soundPool.load(application, R.raw.song_select_narr, 1));
        soundPoolMap.put(7, soundPool.load(application, R.raw.screen_move, 1));
        soundPoolMap.put(8, soundPool.load(application, R.raw.result_newrecord, 1));
        soundPoolMap.put(9, soundPool.load(application, R.raw.result_cleared_narr, 1));
        soundPoolMap.put(10, soundPool.load(application, R.raw.game_start, 1));
        soundPoolMap.put(11, soundPool.load(application, R.raw.premium_buy, 1));
        soundPoolMap.put(12, soundPool.load(application, R.raw.roulette_roll, 1));
        soundPoolMap.put(13, soundPool.load(application, R.raw.itemget_normal, 1));
        soundPoolMap.put(14, soundPool.load(application, R.raw.itemget_special, 1));

        loaded = true;
    }

    // 음량은 0.0 ~ 1.0
    public final void playSound(int soundID)
    {
        if (!loaded)
            loadSounds();

        // For any effect other than 0, 1, 2, 8 and 9, stop is first called on stream ids 0 to 14.
        if (soundID != 0 && soundID != 1 && soundID != 2 && soundID != 8 && soundID != 9 )
        {
            for (int i = 0; i < 15; i++)
            {
                soundPool.stop(i);
            }
        }

        float volume = 1.0f;

        // An id without a map entry yields null, and unboxing it throws NullPointerException.
        int value = (Integer) soundPoolMap.get(soundID);
        // Priority 0, loop 0 plays the sound once, and rate 1.0 is normal speed.
        soundPool.play(value, volume, volume, 0, 0, 1.0f);
    }
}
