/*
 * Routes incoming C2DM broadcasts and ends every call by passing the intent to startService. A
 * registration broadcast is retargeted to RegistrationIDReceiver. A message broadcast is
 * retargeted to C2DMService, and unless the user's PushAlert preference is "2", its JSON payload's
 * "alert" text is shown first. That text goes to a full-screen activity when the keyguard
 * restricts input, or to a custom toast otherwise, and is then posted as a status-bar
 * notification. GameState.hasNewRecord suppresses the toast and the notification's sound and
 * vibration.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONException;
import co.kr.tortara.tapsonic_cn.registration.RegistrationIDReceiver;
import co.kr.tortara.tapsonic_cn.service.C2DMService;

/**
 * 푸시 알림 메시지를 컨트롤 하는 리시버이다 <br>
 * Push notification controller
 *
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver
{
    /**
     * 리시버
     * notification acceptor
     */
    @Override
    public final void onReceive(Context context, Intent intent) 
    {
        //등록 아이디 받았을 때
        // if the C2DM registration ID has been received.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()))
        {
            // The action and component are rewritten here, so the startService call at the end of
            // onReceive sends this same intent to RegistrationIDReceiver.
            Log.d("c2dm", "Received a registration ID from Google.");
            intent.setAction("co.kr.tortara.tapsonic_cn.intent.REGISTER");
            intent.setClassName(context, RegistrationIDReceiver.class.getName());
        }

        // if an message has been received.
        else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
            Log.d("c2dm", "Received a C2DM message from Google.");
            // The retargeting happens before any parsing, so when the payload throws JSONException
            // the catch falls through and the service still receives the intent.
            intent.setAction("co.kr.tortara.tapsonic_cn.intent.START_SERVICE");
            intent.setClass(context, C2DMService.class);
            
            try 
            {
            	// Only the exact value "2" turns off on-screen display. A missing key reads as
            	// "0", so by default the alert is shown.
            	SharedPreferences opt = context.getSharedPreferences("TapSonic", 0);
            	String push = opt.getString("PushAlert", "0");
            	if(!push.equals("2"))
            	{
            		Bundle temp = intent.getExtras();
            		// Throws a NullPointerException if the intent has no extras; only
            		// JSONException is caught here.
            		String param = temp.getString("msg");
            		// The "msg" extra must be JSON object text with a string "alert" field.
            		// Malformed text or a missing field throws JSONException, which skips the
            		// toast, alarm screen and notification together.
            		JSONObject cfg = new JSONObject(param);
            	
            		String msg_str = cfg.getString("alert");
            	
            		WakeLockHelper.acquireWakeLock(context);
            	
            		//락화면인가
            		// check if locked
            		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            		// With input restricted by the keyguard a toast would not be seen, so the
            		// message is handed to AlarmAlertFullScreen in the "DATA" extra instead.
            		if (km.inKeyguardRestrictedInputMode())
            		{
            			Intent alarmIntent = new Intent(context, AlarmAlertFullScreen.class);
            			alarmIntent.putExtra("DATA", msg_str);
            			// The two flags are separate single bits, so adding them equals OR-ing
            			// them. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is
            			// not an Activity.
            			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	
            			context.startActivity(alarmIntent);
            		}
            		else if(!GameState.hasNewRecord)
            		{
            			Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	
            			// The toast is anchored top-centre and pushed 150 pixels down from the top
            			// edge.
            			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	
            			// A text toast has no view of its own from API 30 on, so the layout is set here.
            			LinearLayout toastLayout = new LinearLayout(context);
            			toast.setView(toastLayout);
            			toastLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						
            			// RelativeLayout children added without rules all sit at the top-left
            			// corner. The leading newlines push the title down one line and the
            			// message down four, so they appear below the icon rather than over it.
            			RelativeLayout realLayout = new RelativeLayout(context);
            			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
            			ImageView image = new ImageView(context);
            			image.setImageResource(R.drawable.icon);
            			TextView left = new TextView(context);
            			left.setText("\n                  TAP SONIC");
            			TextView right = new TextView(context);
            			right.setText("\n\n\n\n" + msg_str + "\n");
	
            			realLayout.addView(image);
            			realLayout.addView(left);
            			realLayout.addView(right);
            			toastLayout.addView(realLayout, layoutParam);
            			toast.show();
            		}

            		// The notification is posted in both the locked and unlocked cases, and also
            		// when hasNewRecord is set; only sound and vibration depend on that flag.
            		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            		Intent i = new Intent(context, RunTitleView.class);
            		// Tapping the notification opens RunTitleView. FLAG_ONE_SHOT lets the pending
            		// intent fire only once.
            		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
            		int icon = R.drawable.icon; 
            		CharSequence message = msg_str; 
            		CharSequence title = "TAP SONIC"; 
            		long when = System.currentTimeMillis(); 
            		Notification notification = new Notification(icon, message, when); 
                    
            		//sound and vibration
            		if(!GameState.hasNewRecord)
            			notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

            		notification.flags |= 	Notification.FLAG_AUTO_CANCEL | // 클릭 시 이 노티피케이션을 지운다.
            							Notification.FLAG_ONGOING_EVENT;	// 진행 중인 알림으로 표시한다.
            		notification.setLatestEventInfo(context, title, message, pi); 
            		// The fixed id 1234 means each new push replaces the previous notification
            		// instead of stacking.
            		nm.notify(1234, notification);
            	}
            } 
            catch (JSONException e) 
            {
				e.printStackTrace();
			}

        }

        // This runs for every action, so a broadcast that matches neither branch is passed to
        // startService unchanged.
        context.startService(intent);
    }
}
