/*
 * Builds each dashboard tab screen. The shared main-screen layout is set first, the subclass's
 * content layout is inflated into its content container, and then the subclass's init runs, with
 * any throw sent to the error screen. A finish result from a child exits to the game instead of
 * closing only this tab.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * Base of the four dashboard tabs (children of BrareNoMain): the tab's content goes into
 * pp_main_screen below the dashboard's own status bar.
 */
public abstract class PPMainActivity extends PPLoadingActivity {

    abstract int getContentId();

    abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_main_screen);
        LayoutInflater.from(this).inflate(getContentId(),
                (LinearLayout) findViewById(R.id.pp_main_screen_content));
        try {
            init();
        } catch (Throwable t) {
            gotoError(t);
        }
    }

    void initFinished() {
        isLoadingData.set(false);
        stopLoadingSplash();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skipping super here keeps PPLoadingActivity from merely finishing this tab.
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            UIHelper.exitToGame(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
