package co.kr.tortara.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton managing app-level intents, activity stack,
 * and process exit coordination.
 */
public class IntentManager {
	// shared global variable for sharing temporary data between activities
	// - add/updated via putSharedObject function (global variable)
	// - delete via takeSharedObject or removeSharedObject function
	// - use only for (usually) short-duration data (not long-lived data)
	private Hashtable<String, Object> sharedObjects = null;
	private Intent intent = null;
	private static IntentManager instance = null;

	private BaseActivity currentActivity = null;
	private Vector<BaseActivity> activityStack = null;

	private boolean clearing = false;

	/**
	 * Gets singleton instance of IntentManager.
	 * @return IntentManager instance
	 */
	public static IntentManager getInstance() {
		// Created lazily as a plain object, not an Activity started by the system; only its stack
		// and intent are used.
		if (instance == null)
			instance = new IntentManager();
		return instance;
	}

	/**
	 * Finishes activity with fade animation.
	 * @param activity activity to finish
	 */
	public static void finishWithFade(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public IntentManager() {
		this.sharedObjects = new Hashtable<String, Object>();
		// One Intent is shared across all starts, so extras put earlier stay until they are
		// removed.
		this.intent = new Intent();
		this.activityStack = new Vector<BaseActivity>();
	}

	/**
	 * Gets activity at given stack index.
	 * @param index stack index
	 * @return BaseActivity at index
	 */
	public final BaseActivity getActivityAt(int index) {
		return this.activityStack.get(index);
	}

	/**
	 * Gets and removes extra parameter by key.
	 * @param key extra key
	 * @return extra value object
	 */
	public final Object takeExtra(String key) {
		Object result = getExtra(key);
		if (result != null)
			removeExtra(key);
		return result;
	}

	/**
	 * Sets activity result as OK.
	 * @param activity activity to set result
	 */
	public final void setResultOk(Activity activity) {
		activity.setResult(Activity.RESULT_OK, this.intent);
	}

	/**
	 * Sets activity result with code.
	 * @param activity activity to set result
	 * @param resultCode result code
	 */
	public final void setResultCode(Activity activity, int resultCode) {
		activity.setResult(resultCode, this.intent);
	}

	/**
	 * Starts activity by class name.
	 * @param activity starting activity
	 * @param className target activity class name (without package)
	 */
	public final void startActivityByName(Activity activity, String className) {
		String fullClassName = activity.getPackageName() + "." + className;
		this.intent.setClassName(activity.getPackageName(), fullClassName);
		this.intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(this.intent);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Starts activity for result by class name.
	 * @param activity starting activity
	 * @param className target activity class name (without package)
	 * @param requestCode request code for result
	 */
	public final void startActivityByNameForResult(Activity activity,
			String className, int requestCode) {
		String fullClassName = activity.getPackageName() + "." + className;
		this.intent.setClassName(activity.getPackageName(), fullClassName);
		this.intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(this.intent, requestCode);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Pushes activity to stack. Removes duplicate if exists.
	 * @param activity activity to push
	 */
	public final void pushActivity(BaseActivity activity) {
		String activityName = activity.getClass().getName();
		int existingIndex = indexOfActivity(activityName);
		// Stack entries are unique by class name; a new instance replaces the old one and moves to
		// the top.
		if (-1 != existingIndex)
			this.activityStack.remove(existingIndex);

		this.activityStack.add(activity);
	}

	/**
	 * Adds integer extra to intent.
	 * @param key extra key
	 * @param value integer value
	 */
	public final void putIntExtra(String key, int value) {
		this.intent.putExtra(key, value);
	}

	/**
	 * Stores shared object (temporary global data).
	 * @param key object key
	 * @param value object value
	 */
	public final void putSharedObject(String key, Object value) {
		sharedObjects.put(key, value);
	}

	/**
	 * Adds string extra to intent.
	 * @param key extra key
	 * @param value string value
	 */
	public final void putStringExtra(String key, String value) {
		this.intent.putExtra(key, value);
	}

	/**
	 * Gets activity stack.
	 * @return activity stack vector
	 */
	public final Vector<BaseActivity> getActivityStack() {
		// Returns the live vector; callers that iterate while activities change should clone it,
		// as BaseActivity does.
		return this.activityStack;
	}

	/**
	 * Removes activity from stack.
	 * @param activity activity to remove
	 */
	public final void removeActivity(BaseActivity activity) {
		this.activityStack.remove(activity);
	}

	/**
	 * Removes extra from intent by key.
	 * @param key extra key
	 */
	public final void removeExtra(String key) {
		this.intent.removeExtra(key);
	}

	/**
	 * Gets extra value by key.
	 * @param key extra key
	 * @return extra object
	 */
	public final Object getExtra(String key) {
		Bundle extras = this.intent.getExtras();
		Object result = extras == null ? null : extras.get(key);
		return result;
	}

	/**
	 * Kills process and finishes all activities.
	 */
	public final void exitProcess() {
		// The clearing flag blocks re-entry when finish() callbacks call exitProcess again.
		if (!this.clearing) {
			this.clearing = true;
			if (this.currentActivity != null)
				this.currentActivity.moveTaskToBack(true);

			Vector<BaseActivity> stack = (Vector<BaseActivity>) this.activityStack
					.clone();
			// Finishes from the top down, then kills the process; the line after killProcess is
			// normally not reached.
			for (int idx = stack.size() - 1; idx >= 0; idx--) {
				BaseActivity activity = stack.get(idx);
				if (!activity.isActivityDestroyed()) {
					activity.finish();
				}
			}

			android.os.Process.killProcess(android.os.Process.myPid());

			this.clearing = false;
		}
	}

	/**
	 * Sets current activity.
	 * @param activity activity to set
	 */
	public final void setCurrentActivity(BaseActivity activity) {
		this.currentActivity = activity;
	}

	/**
	 * Gets current activity.
	 * @return current BaseActivity
	 */
	public final BaseActivity getCurrentActivity() {
		return this.currentActivity;
	}

	/**
	 * Gets and removes shared object by key.
	 * @param key object key
	 * @return stored object
	 */
	public final Object takeSharedObject(String key) {
		Object result = sharedObjects.get(key);
		// A stored null value cannot exist in a Hashtable, so a null result means the key is
		// absent.
		if (result != null)
			removeSharedObject(key);
		return result;
	}

	/**
	 * Removes shared object by key.
	 * @param key object key
	 */
	public final void removeSharedObject(String key) {
		this.sharedObjects.remove(key);
	}

	/**
	 * Finds index of activity by class name in stack.
	 * @param className activity class name
	 * @return stack index, or -1 if not found
	 */
	public final int indexOfActivity(String className) {
		for (int idx = 0; idx < this.activityStack.size(); ++idx) {
			BaseActivity activity = this.activityStack.get(idx);
			String stackClassName = activity.getClass().getName();
			if (stackClassName.equals(className))
				return idx;
		}
		return -1;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.sharedObjects = null;
	}

	public Intent getIntent() {
		return this.intent;
	}
}
