/*
 * Stand-in for the Tenpay payment plug-in helper (com.tenpay.android.service.TenpayServiceHelper) that
 * PPPaymentTenpayInputActivity calls through TenpayServiceHelper2: not the real plug-in. Billing is not
 * rebuilt: the plug-in counts as installed, and pay() always answers unpaid.
 */
package com.tenpay.android.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class TenpayServiceHelper {

	protected Context mContext;

	private boolean logEnabled;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public boolean isTenpayServiceInstalled() {
		return true;
	}

	public void installTenpayService(DialogInterface.OnCancelListener listener) {
		showGetAppFromNetDlg(mContext, "", listener);
	}

	/**
	 * Answers on the handler with msg.what = what and msg.obj = {"statusCode","info","result"};
	 * statusCode "0" would mean paid; this stand-in never pays.
	 */
	public void pay(Map<String, String> params, Handler handler, int what) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("statusCode", "66200001");
			answer.put("info", "unpaid");
			answer.put("result", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (logEnabled) {
			android.util.Log.d("tenpay", "pay " + params + " -> " + answer);
		}
		handler.sendMessage(Message.obtain(handler, what, answer.toString()));
	}

	protected boolean getFileFromAssets(String asset, String dest) {
		try {
			InputStream in = mContext.getAssets().open(asset);
			File file = new File(dest);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void showInstallConfirmDlg(Context context, String apkPath, DialogInterface.OnCancelListener listener) {
		new AlertDialog.Builder(context).setMessage(apkPath).setOnCancelListener(listener).show();
	}

	protected void showGetAppFromNetDlg(Context context, String url, DialogInterface.OnCancelListener listener) {
		new AlertDialog.Builder(context).setMessage(url).setOnCancelListener(listener).show();
	}
}
