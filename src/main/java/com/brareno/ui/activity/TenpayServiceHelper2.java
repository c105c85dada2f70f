/*
 * Extends the Tenpay service helper with an install step that prefers a copy of the service
 * package bundled in assets and falls back to offering a download.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import com.tenpay.android.service.TenpayServiceHelper;

public class TenpayServiceHelper2 extends TenpayServiceHelper {

	public TenpayServiceHelper2(Context context) {
		super(context);
	}

    /**
     * 安装服务
     */
    public void installTenpayService(DialogInterface.OnCancelListener listener)
    {
        String sourcepath = "TenpayService.apk";
        // The destination is the app's private files directory.
        String destpath   = new File(mContext.getFilesDir(), "TenpayService.apk").getAbsolutePath();
        if (getFileFromAssets(sourcepath, destpath) == true) {
            // Made readable by all users, since the system installer runs outside this app and
            // could not otherwise read a private file.
            new File(destpath).setReadable(true, false);
            showInstallConfirmDlg(mContext, destpath, listener);
        } else {
            // Used only when copying from assets fails.
            String url = "http://cl.tenpay.com/clientv1.0/pkg/TenpayService.apk";
            showGetAppFromNetDlg(mContext, url, listener);
        }
    }
	
}
