/*
 * On a broadcast, looks up the activity named by the service's activityName in IntentManager. If
 * that activity is registered and BaseActivity.timeoutHelper is set, it calls
 * TimeoutHelper.cancelTimeout for it and clears that field, then calls exitApp on the activity. An
 * index of -1 leaves everything untouched.
 */
package co.kr.tortara.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeoutReceiver extends BroadcastReceiver {
    // outer class
    private TimeoutService mOuter;

    TimeoutReceiver(TimeoutService outer) {
        this.mOuter = outer;
    }

    public final void onReceive(Context context, Intent intent) {
        BaseActivity currentActivity = null;

        int index = IntentManager.getInstance().indexOfActivity(mOuter.activityName);

        if (-1 != index) {
            currentActivity = IntentManager.getInstance().getActivityAt(index);
            if (BaseActivity.timeoutHelper != null) {
                TimeoutService.TimeoutHelper.cancelTimeout(currentActivity);
                BaseActivity.timeoutHelper = null;
            }

            currentActivity.exitApp();
        }
    }
}
