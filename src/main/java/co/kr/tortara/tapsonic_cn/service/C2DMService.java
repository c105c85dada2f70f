/*
 * Android service whose bind request only logs an error-level message and hands back a new, empty
 * Binder.
 */
package co.kr.tortara.tapsonic_cn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class C2DMService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("c2dm", "I was awakend by C2DM!");
        return new Binder();
    }
}
