/*
 * Inflates the player-info layout into a RelativeLayout and exposes its image, nickname and
 * feeling views. Taps on the chat box, the image or the image button call showDialog on the
 * hosting Activity, but only when the stored context is an Activity. makeFeelingEditDialog and
 * makeProfileEditDialog build the matching dialogs, and prepareEditFeelingDialog resets and
 * positions the feeling dialog before it is shown. Confirming the feeling dialog sends the edited
 * text through PPCore.updateFeeling, shows a progress dialog, reports to the optional
 * PlayerFeelingUpdateListener and, on success, updates the shown feeling.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;

/**
 * This is the widget to show player profile. This widget shows player's image, nickname, and feeling.
 * Pressing the feeling area or the image asks the hosting activity to show the matching dialog.
 */
public class PPPlayerInfo extends RelativeLayout {

    /**
     * This is a feeling update listener. If you want to know the result of updating feeling, implement this listener.
     * 
     */
    public interface PlayerFeelingUpdateListener {

        /**
         * When user change the feeling, this method is called. You can know the message human inputted.
         * 
         * @param newFeeling new feeling string of the user.
         */
        public void onFeelingUpdate(String newFeeling);

        /**
         * When it fail to update feeling, this method is called.
         */
        public void onFeelingUpdateFail(Throwable err);

        /**
         * When starting to update feeling, this method is called.
         */
        public void prepareFeelingUpdate();
    }

    // Player's image and nickname
    TextView nick;
    ImageView image;
    TextView feeling;
    Button imageEditBtn;
    LinearLayout chatbox;
    /**
     * The edit field in makeFeelingEditDialog gets this view id, so prepareEditFeelingDialog can
     * find it again inside the saved dialog.
     */
    private int FEELING_TEXT_ID = 888;
    /**
     * Once setUsingDialog is called, prepareEditFeelingDialog leaves the edit field empty instead
     * of filling it with the current feeling.
     */
    private boolean usingDialog = false;
    PlayerFeelingUpdateListener listener = null;
    /**
     * The click handlers and makeProfileEditDialog need this to be an Activity. The profile dialog
     * casts it without checking. setContext replaces it.
     */
    Context mContext;
    /**
     * Upper limit on the feeling text, enforced by an InputFilter.LengthFilter on the dialog's
     * edit field.
     */
    private final int MAX_FEELING_LENGTH = 28;

    public PPPlayerInfo(Context context) {
        this(context, null);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.pp_widget_player_info, this);

        image = (ImageView) findViewById(R.id.pp_player_image);
        nick = (TextView) findViewById(R.id.pp_player_nick);
        feeling = (TextView) findViewById(R.id.pp_player_feeling);
        imageEditBtn = (Button) findViewById(R.id.pp_player_image_btn);
        chatbox = (LinearLayout) findViewById(R.id.pp_player_chatbox);

        setListener();
        // The shown feeling is read-only here; it changes only through the dialog's successful
        // update or through the exposed TextView.
        feeling.setEnabled(false);
        feeling.setFocusable(false);
    }

    /**
     * make instance of feeling update listener.
     */
    class FeelingUpdateListener implements DialogInterface.OnClickListener {
        EditText ed;
        Activity act;

        public FeelingUpdateListener(EditText ed, Activity act) {
            super();
            this.ed = ed;
            this.act = act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends the edit field's text as it is at confirm time. onSuccess reads the field
            // again, so the listener and the view get its text as it is when the reply arrives.
            PPCore.getInstance().updateFeeling(new ApiCallbackAdapter<Boolean>() {
                // Created and shown in onPrepare, then dismissed through dismissDialogSafely on
                // both error and success.
                ProgressDialog diag;

                @Override
                public void onError(Throwable err) {
                    UIHelper.dismissDialogSafely(diag);
                    if (listener != null) listener.onFeelingUpdateFail(err);
                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                }

                @Override
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
                    diag.show();
                    if (listener != null) listener.prepareFeelingUpdate();
                }

                @Override
                public void onSuccess(Boolean arg0) {
                    UIHelper.dismissDialogSafely(diag);
                    if (listener != null) listener.onFeelingUpdate(ed.getText().toString());
                    // The shown feeling changes only on success; after an error it keeps the old
                    // text.
                    feeling.setText(ed.getText().toString());
                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                }

            }, ed.getText().toString());
        }

    }

    private void setListener() {
        chatbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog id 4 is the feeling editor and id 1 (below) is the profile image sheet.
                // With a non-Activity context, such as the application context, taps do nothing.
                if (mContext instanceof Activity) ((Activity) mContext).showDialog(4);
            }
        });

        OnClickListener o = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mContext instanceof Activity) ((Activity) mContext).showDialog(1);
            }
        };

        // The image and the edit button share one listener, so both open the same dialog.
        image.setOnClickListener(o);
        imageEditBtn.setOnClickListener(o);

    }

    public TextView getFeeling() {
        return feeling;
    }

    public PlayerFeelingUpdateListener getFeelingUpdateListener() {
        return listener;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getNick() {
        return nick;
    }

    /** Make a feeling edit dialog and return it. */
    public Dialog makeFeelingEditDialog(final Activity act) {
        final AlertDialog dialog = new AlertDialog.Builder(act).create();
        dialog.setTitle(act.getString(R.string.pp_request_feeling));
        final EditText feedEdit = new EditText(act);
        feedEdit.setId(FEELING_TEXT_ID);
        // append, unlike setText, leaves the cursor after the current feeling so the user can
        // continue typing.
        feedEdit.append(getFeeling().getText().toString());
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(MAX_FEELING_LENGTH);
        feedEdit.setFilters(filterArray);
        feedEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        feedEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        feedEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // BUTTON1 is the positive button set below with FeelingUpdateListener, so Done on
                // the keyboard submits the feeling just as the confirm button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(Dialog.BUTTON1).performClick();
                }
                // Consumes only Enter key events, so a hardware Enter adds no newline. A
                // soft-keyboard Done with a null event returns false.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        dialog.setView(feedEdit);

        dialog.setButton(act.getString(R.string.pp_confirm), new FeelingUpdateListener(feedEdit, act));
        dialog.setButton2(act.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.hideKeyboard(getContext(), getWindowToken());
            }
        });

        return dialog;
    }

    /** Make a profile image action sheet dialog and return it. */
    public Dialog makeProfileEditDialog() {
        return UIHelper.makeActionSheet(mContext, R.string.pp_profile_image_title,
                               R.array.pp_profile_image_types, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(final DialogInterface dialog, final int which) {

                                       // which is the index of the tapped entry in
                                       // pp_profile_image_types: 0 opens the camera, 1 opens the
                                       // image library and 2 opens emoticons; any other index does
                                       // nothing.
                                       switch (which) {
                                           case 0:
                                               try {
                                                   UIHelper.openCamera((Activity) mContext);
                                               } catch (final IOException e) {
                                                   // A camera that fails to open with an IOException
                                                   // leads to an error confirmation dialog instead of a
                                                   // crash.
                                                   UIHelper.showConfirmDiag(mContext,
                                                                   mContext.getText(R.string.pp_err_camera)
                                                                           .toString(), false, null);
                                               }
                                               break;
                                           case 1:
                                               UIHelper.openImageLibrary((Activity) mContext);
                                               break;
                                           case 2:
                                               UIHelper.openEmoticon((Activity) mContext);
                                               break;
                                       }
                                   }
                               });
    }

    /** Prepare editing feeling dialog and intialize it. */
    public void prepareEditFeelingDialog(Dialog saved) {

        // Show the keyboard and place the dialog at the top
        Window dia = saved.getWindow();
        WindowManager.LayoutParams atr = dia.getAttributes();
        // Opens the soft keyboard with the dialog and resizes the window for it. Top gravity plus
        // the y offset from a dimension keeps the dialog above the keyboard.
        atr.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        atr.gravity = Gravity.TOP;
        atr.y = getResources().getDimensionPixelOffset(R.dimen.pp_diag_margin_top);

        // Precondition: saved must come from makeFeelingEditDialog. Otherwise the lookup returns
        // null and the next line throws.
        final EditText feedEdit = (EditText) saved.findViewById(FEELING_TEXT_ID);

        // Edit text
        feedEdit.setText("");
        // The field is cleared first, so reopening the dialog does not append the feeling a second
        // time.
        if (!usingDialog) feedEdit.append(getFeeling().getText().toString());

        // The modified attributes take effect on the window only once they are set back.
        saved.getWindow().setAttributes(atr);
    }

    public void setContext(Activity act) {
        this.mContext = act;
    }

    /**
     * @param feeling the feeling to set
     */
    public void setFeeling(EditText feeling) {
        // Only the reference changes, and the new view is not added to the layout. Later reads by
        // the dialog and text writes after a successful update use this view.
        this.feeling = feeling;
    }

    public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * @param image the image to set
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    /**
     * @param nick the nick to set
     */
    public void setNick(TextView nick) {
        this.nick = nick;
    }

    /** Remove feeling editing and image edit button. */
    public void setNonEditable() {
        // Hides the edit button and removes the image and chat box click listeners, so neither
        // dialog can be opened from this widget.
        imageEditBtn.setVisibility(GONE);
        image.setFocusable(false);
        setFocusable(false);
        image.setOnClickListener(null);
        chatbox.setOnClickListener(null);
    }

    public void setUsingDialog() {
        this.usingDialog = true;
    }

}
