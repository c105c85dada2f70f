/*
 * Base activity that keeps the screen orientation fixed to what UIHelper reports: onCreate applies
 * that orientation, and onConfigurationChanged overwrites the incoming orientation with it before
 * passing the change on.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brareno.ui.internal.UIHelper;

public abstract class PPBaseActivity extends Activity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = UIHelper.getScreenOrientation(this);
        if (newConfig.orientation != orientation) {
            newConfig.orientation = orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = UIHelper.getScreenOrientation(this);
        UIHelper.doRotateScreen(this, orientation);
    }

}
