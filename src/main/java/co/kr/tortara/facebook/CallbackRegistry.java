/*
 * Holds two static lists, one of save listeners and one of clear listeners; the add and remove
 * methods edit them, and each notify method calls every entry in insertion order on the caller's
 * thread.
 */
package co.kr.tortara.facebook;

import java.util.LinkedList;

/**
 * Static listener lists shared across the process; duplicates are kept.
 */
public final class CallbackRegistry {
	public interface SessionSaveListener { void onSessionSave(); }
	public interface SessionClearListener { void onSessionClear(); }
	
	private static LinkedList<SessionSaveListener> saveListeners = new LinkedList<SessionSaveListener>();
	private static LinkedList<SessionClearListener> clearListeners = new LinkedList<SessionClearListener>();
	
	public static void addSaveListener(SessionSaveListener listener) {
		saveListeners.add(listener);
	}
	
	public static void addClearListener(SessionClearListener listener) {
		clearListeners.add(listener);
	}
	
	public static void removeSaveListener(SessionSaveListener listener) {
		// LinkedList.remove drops only the first equal entry, so a listener added twice still gets
		// one call per notify; an absent or null argument leaves the list unchanged unless it
		// holds that value.
		saveListeners.remove(listener);
	}
	
	public static void removeClearListener(SessionClearListener listener) {
		clearListeners.remove(listener);
	}
	
	public static void forEachSaveListener() {
		for ( SessionSaveListener listener : saveListeners ) {
			
		}
	}
	
	public static void forEachClearListener() {
		for ( SessionClearListener listener : clearListeners ) {
			
		}
	}
	
	public static void notifySaveListeners() {
		for ( SessionSaveListener listener : saveListeners ) {
			listener.onSessionSave();
		}
	}
	
	public static void notifyClearListeners() {
		for ( SessionClearListener listener : clearListeners ) {
			listener.onSessionClear();
		}
	}
}
