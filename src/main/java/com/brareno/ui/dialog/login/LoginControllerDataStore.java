/*
 * Keeps first-run member info and a list of merged apps in static fields, so separate login
 * dialogs can share them. The values last for the life of the process until clearData resets both
 * to null.
 */
package com.brareno.ui.dialog.login;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

public class LoginControllerDataStore {

	private static ArrayList<App> apps = null;
	private static FirstRunMemberInfo firstRunInfo = null;

	private LoginControllerDataStore() {
	}

	public static void clearData() {
		apps = null;
		firstRunInfo = null;
	}

	public static FirstRunMemberInfo getFirstRunInfo() {
		return firstRunInfo;
	}

	public static ArrayList<App> getMergedApps() {
		return apps;
	}

	public static void saveFirstRunInfo(String email, String name, String passwd) {
		firstRunInfo = new FirstRunMemberInfo(email, name, passwd);
	}

	public static void saveMergedApps(ArrayList<App> apps) {
		LoginControllerDataStore.apps = apps;
	}

	/**
	 * The TypeToken keeps the generic element type, so Gson builds App objects. A null string or a
	 * parse failure leaves the previous list unchanged; a failure is only logged.
	 */
	public static void saveMergedApps(String appsString) {
		if (appsString != null) {
			try {
				apps = (ArrayList<App>) Util.getGson()
                        .fromJson(appsString, new TypeToken<ArrayList<App>>() {
                        }.getType());
			} catch (Throwable ex) {
				Log.w("pplus", "parse json string of player's app failed", ex);
			}
		}
	}
}
