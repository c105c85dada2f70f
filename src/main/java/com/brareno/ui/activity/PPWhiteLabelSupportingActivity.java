/*
 * Adds a white-label mode, taken from the boolean "WHITELABEL" intent extra, to the title screens.
 * In that mode exit returns RESULT_CODE_FINISH and finishes instead of going to the game, so
 * parent title screens close in turn. Back on a screen that reports itself as top of the flow
 * exits the same way. The flag is read after super.onCreate, so init() still sees false.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;

public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

    boolean isWhiteLabel = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            isWhiteLabel = getIntent().getExtras().getBoolean("WHITELABEL", false);
        }
    }
    
    abstract PPDelegate.UIType getWhiteLabelType();
    
    abstract boolean isTopOfWhiteLabeling();

    @Override
    public void onBackPressed() {
        if (isWhiteLabel && isTopOfWhiteLabeling()) {
            exit(this);
        } else
            super.onBackPressed();
    }
    
    
    @Override
    protected void exit(Activity activity) {
        exit(activity, false);
    }

    /**
     * With notifyDisappearListener set, the delegate is told which UI type closed, after finish()
     * is requested.
     */
    protected void exit(Activity activity, boolean notifyDisappearListener) {
        if (isWhiteLabel) {
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
            if (notifyDisappearListener)
                PPImpl.getInstance().getDelegate().onBrareNoDisappear(getWhiteLabelType());
        } else
            super.exit(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In white-label mode this returns true without calling super, so the base menu is
        // skipped.
        return isWhiteLabel ? true : super.onCreateOptionsMenu(menu);
    }

    public boolean isWhiteLabel() {
        return isWhiteLabel;
    }

    public void setWhiteLabel(boolean isWhiteLabel) {
        this.isWhiteLabel = isWhiteLabel;
    }
}
