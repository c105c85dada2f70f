/*
 * Drives Facebook sharing for one activity, keeping its session in the "facebook-session"
 * preferences through a SessionPersister registered with CallbackRegistry. publishStream either
 * calls login or passes the publish_stream permission to facebook.a with a LoginDialogListener,
 * whose completion makes save listeners persist the session. login hands a LoginResultHandler to
 * asyncRunner, and its callbacks post LoginCheckTask or LoginFailTask to the handler made in the
 * constructor. postFeedDialog builds the post fields, and a returned post_id leads to a request
 * whose result shows a toast.
 */
package co.kr.tortara.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import co.kr.tortara.tapsonic_cn.AppSettings;
import co.kr.tortara.tapsonic_cn.GameConfig;
import co.kr.tortara.tapsonic_cn.GameState;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.PairRegistry;

import com.b.a.i;
import com.b.a.j;

public final class FacebookShare {
	public interface LoginCallback { }
	
	private com.b.a.e facebook;
	private com.b.a.g asyncRunner;
	Activity activity;
	
	/**
	 * Created on the constructing thread, so tasks posted by LoginResultHandler run on that
	 * thread's looper; Android's Handler() throws if that thread has no Looper.
	 */
	private Handler handler;
	
	final class LoginResultHandler extends AbstractSessionListener {
		boolean succeeded;
		private Runnable successTask;
		private Runnable failureTask;
		
		private FacebookShare.LoginCallback callback;
		
		public LoginResultHandler( LoginCallback callback ) {
			this.callback = callback;
			this.succeeded = true;
			
			this.successTask = new LoginCheckTask(this, FacebookShare.this);
			this.failureTask = new LoginFailTask(this, FacebookShare.this);
		}
		
		@Override
		public final void a( ) {
			handler.post(successTask);
		}
		
		@Override
		public final void b( ) {
			handler.post(failureTask);
		}
		
		@Override
		public final void c( ) {
			handler.post(failureTask);
		}
		
		@Override
		public final void d( ) {
			handler.post(failureTask);
		}
		
		@Override
		public final void e( ) {
			handler.post(failureTask);
		}
	}
	
	public FacebookShare( Activity activity ) {
		this.activity = activity;
		
		if ( facebook == null ) {
			facebook = new com.b.a.e("YOUR_FACEBOOK_APP_ID");
		}
		
		if ( asyncRunner == null ) {
			asyncRunner = new com.b.a.g(facebook);
		}
		
		if ( handler == null ) {
			this.handler = new Handler();
		}
		
		// The lists are static, so the previous FacebookShare's persister is taken out first and
		// it and its activity can be freed. Every persister writes the same preferences, and the
		// newest one, registered last, wrote last.
		CallbackRegistry.removeSaveListener(registeredPersister);
		CallbackRegistry.removeClearListener(registeredPersister);
		registeredPersister = sessionPersister;
		CallbackRegistry.addSaveListener(sessionPersister);
		CallbackRegistry.addClearListener(sessionPersister);
	}
	
	/**
	 * When facebook.a() returns true this goes straight to login(null), and LoginCheckTask calls
	 * publishStream again after a successful login result.
	 */
	public final void publishStream( ) {
		if ( facebook.a() ) {
			login(null);
		} else {
			facebook.a(activity, new String [] { "publish_stream" }, new LoginDialogListener());
		}
	}
	
	public final void login( LoginCallback callback ) {
		CallbackRegistry.forEachClearListener();
		
		asyncRunner.a(activity, new LoginResultHandler(callback));
	}
	
	public final void postFeedDialog( ) {
		Bundle params = new Bundle();
		
		// locale.equals is called directly, so the config value must be non-null; "US" gives /en,
		// "JP" gives /jp, and "CN" or anything else gives /kr.
		String locale = EnvironmentConfig.getConfigValue("pp_local");
		if ( locale.equals("US") ) {
			params.putString("link", "http://www.game.example/en");
		} else if ( locale.equals("JP") ) {
			params.putString("link", "http://www.game.example/jp");
		} else if ( locale.equals("CN") ) {
			params.putString("link", "http://www.game.example/kr");
		} else {
			params.putString("link", "http://www.game.example/kr");
		}
		
		String nameString = null; 
		// These comparisons are by reference, so they match only when lastMessage holds the same
		// String instance as the literal; if neither matches, "name" is stored as null.
		if ( GameState.lastMessage == "SingleResultView" ) {
			String rank = "F";
			// judgeOffset 5 through 1 gives S, A, B, C, D; any other value, such as 0 or 6, keeps
			// F.
			if ( GameConfig.judgeOffset == 5 )
				rank = "S";
			else if ( GameConfig.judgeOffset == 4 )
				rank = "A";
			else if ( GameConfig.judgeOffset == 3 )
				rank = "B";
			else if ( GameConfig.judgeOffset == 2 )
				rank = "C";
			else if ( GameConfig.judgeOffset == 1 )
				rank = "D";
			
			nameString = String.format("I just scored %d(rank %s)[%s-%s/%sL/%s] in #TAPSONIC", 
					GameConfig.extraCount, rank, 
					GameState.engine.trackName, GameState.engine.artistName, 
					GameState.laneCount == 4 ? "4":
					GameState.laneCount == 5 ? "5" : "6",
					GameState.difficulty == 1 ? "BASIC" :
					GameState.difficulty == 2 ? "PRO" : "LEGEND");
		}
		else if ( GameState.lastMessage == "NonstopResultView" ) {
			String rank = "F";
			if ( GameConfig.judgeOffset == 5 )
				rank = "S";
			else if ( GameConfig.judgeOffset == 4 )
				rank = "A";
			else if ( GameConfig.judgeOffset == 3 )
				rank = "B";
			else if ( GameConfig.judgeOffset == 2 )
				rank = "C";
			else if ( GameConfig.judgeOffset == 1 )
				rank = "D";
			
			nameString = String.format("I just scored %d(rank %s)[NONSTOP/%sL/%s] in #TAPSONIC", 
					GameConfig.extraCount, rank, 
					GameState.laneCount == 4 ? "4":
					GameState.laneCount == 5 ? "5" : "6",
					GameState.difficulty == 1 ? "BASIC" :
					GameState.difficulty == 2 ? "PRO" : "LEGEND");
		}
		params.putString("name", nameString);		

		// 설명 문자열을 찾지 못하면 description 항목 없이 진행한다
		try {
			params.putString("description", AppSettings.getInstance().cipher.getString("FACEBOOK_DESCRIPTION"));
		} catch ( Exception ex ) {
		}
		
		params.putString("caption", " ");
		
		facebook.a(activity, "feed", params, new FeedDialogListener());
	}
	
	/**
	 * Only onCancel and onComplete remove the "OpenFaceBook" entry; the two error callbacks leave
	 * it in PairRegistry.
	 */
	private final class LoginDialogListener implements com.b.a.e.a_2 {
		private FacebookShare owner;
		
		public LoginDialogListener( ) {
			this.owner = FacebookShare.this;
		}
		
		@Override
		public final void onCancel( ) {
			PairRegistry.removeByName("OpenFaceBook");
			CallbackRegistry.forEachSaveListener();
		}
		
		@Override
		public final void onComplete( Bundle values ) {
			PairRegistry.removeByName("OpenFaceBook");
			// Every save listener in CallbackRegistry runs here, including the latest
			// SessionPersister, which writes the session values to preferences.
			CallbackRegistry.notifySaveListeners();
		}
		
		@Override
		public final void onError( i error ) {
			error.getMessage();
			CallbackRegistry.forEachSaveListener();
		}
		
		@Override
		public final void onFacebookError( j error ) {
			error.getMessage();
			CallbackRegistry.forEachSaveListener();
		}
	}
	
	private final class SessionPersister implements CallbackRegistry.SessionSaveListener, CallbackRegistry.SessionClearListener {
		private FacebookShare owner;
		
		public SessionPersister( ) {
			this.owner = FacebookShare.this;
		}
		
		@Override
		public final void onSessionClear( ) {
			SharedPreferences prefs = owner.activity.getSharedPreferences("facebook-session", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
		
		@Override
		public final void onSessionSave( ) {
			com.b.a.e fb = owner.facebook;
			
			SharedPreferences prefs = owner.activity.getSharedPreferences("facebook-session", 0);
			SharedPreferences.Editor editor = prefs.edit();
			// Whatever fb.b() and fb.c() return is stored under access_token and expires_in;
			// commit writes synchronously on the calling thread.
			editor.putString("access_token", fb.b());
			editor.putLong("expires_in", fb.c());
			editor.commit();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor registers it.
	 */
	private SessionPersister sessionPersister = new SessionPersister();
	
	/**
	 * Shared by all instances and pointing at the persister registered last; it is null before the
	 * first construction, when removing it changes nothing.
	 */
	private static SessionPersister registeredPersister;
	
	private final class FeedDialogListener implements com.b.a.e.a_2 {
		private FacebookShare owner;
		
		public FeedDialogListener( ) {
			this.owner = FacebookShare.this;
		}
		
		@Override
		public final void onCancel( ) { }
		
		@Override
		public final void onComplete( Bundle values ) {
			final String postId = values.getString("post_id");
			if ( postId != null ) {
				com.b.a.g asyncRunner = owner.asyncRunner; 
				// The post id, empty parameters and "GET" go to asyncRunner.a with a new
				// FeedRequestListener, whose a() and b() later show the toasts.
				asyncRunner.a(postId, new Bundle(), "GET", owner.new FeedRequestListener());
			}
		}
		
		@Override
		public final void onError( i error ) { }
		@Override
		public final void onFacebookError( j error ) { }
	}
	
	public final class FeedRequestListener implements com.b.a.g.a_2 {
		@Override
		public final void a( ) {
			// runOnUiThread shows the toast on the activity's UI thread whichever thread calls a()
			// or b().
			owner.activity.runOnUiThread(new FeedSuccessToast(this));
		}
		
		@Override
		public final void b( ) {
			owner.activity.runOnUiThread(new FeedFailToast(this));
		}
		
		@Override
		public final void c( ) { }
		@Override
		public final void d( ) { }
		@Override
		public final void e( ) { }		
		
		FacebookShare owner;
		
		public FeedRequestListener() {
			this.owner = FacebookShare.this;
		}
	}
	
    @Override
    protected final void finalize() throws Throwable {
    	super.finalize();
    }

}
