package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the SDK screens that load their data from the server: a loading overlay
 * (R.id.pp_loading_layout, visible until the first load stops it), the hand-over to PPError and
 * the retry/exit results that come back from it. Subclasses set their own layout.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {

    /** Set while a load runs; cleared when the load finishes or fails. */
    AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Called again when PPError asks for a retry (RESULT_CODE_UPDATE).
     */
    protected abstract void reloadData();

    void showLoadingSplash() {
        setLoadingVisible(true);
    }

    void stopLoadingSplash() {
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean loading) {
        // Layouts without the overlay are allowed; then nothing happens.
        View overlay = findViewById(R.id.pp_loading_layout);
        if (overlay != null) {
            overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    void scrollToTop() {
        // Scrolls only when pp_loaded is a ScrollView.
        View loaded = findViewById(R.id.pp_loaded);
        if (loaded instanceof ScrollView) {
            ((ScrollView) loaded).scrollTo(0, 0);
        }
    }

    /**
     * Opens PPError for the throwable; its reload button comes back as 1123888 and reloads.
     */
    void gotoError(Throwable t) {
        // Ends the loading state first, so the screen is not left busy behind PPError.
        isLoadingData.set(false);
        stopLoadingSplash();
        Intent intent = new Intent(getApplicationContext(), PPError.class);
        // Only the class name is passed; PPError gets no message or cause.
        intent.putExtra(UIHelper.BUNDLE_KEY_ERROR_TYPE, t.getClass().getName());
        // White-label screens also pass their flag and UI type on to PPError.
        if (this instanceof PPWhiteLabelSupportingActivity) {
            PPWhiteLabelSupportingActivity wl = (PPWhiteLabelSupportingActivity) this;
            intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, wl.isWhiteLabel());
            intent.putExtra(UIHelper.BUNDLE_KEY_UI_TYPE, wl.getWhiteLabelType());
        }
        startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_ERROR);
    }

    /**
     * Same messages as PPDialog.showErrorDiaglog, but the screen stays.
     */
    void showErrorDialog(Throwable e) {
        int msg = R.string.pp_err_message_fail;
        // Timeouts and failed requests show the network message, a duplicate e-mail its own
        // message, and anything else the generic failure.
        if (e instanceof TimeoutException || e instanceof RequestFailException) {
            msg = R.string.pp_error_network_diag;
        } else if (e instanceof ApiFailException
                && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_REQ_DUP_EMAIL) {
            msg = R.string.pp_signup_email_wrong_already;
        }
        UIHelper.showConfirmDiag(this, getString(msg));
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onExit() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any screen started from here: update reloads, and finish closes this screen and
        // passes finish on to its own caller.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UIHelper.RESULT_CODE_UPDATE) {
            reloadData();
        } else if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
        }
    }
}
