package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Multi line 이면서 키보드에 IME_ACTION_DONE Action 을 표시하는 에디트 텍스트
 */
public class MultiLineWithDoneEditText extends EditText {

    public MultiLineWithDoneEditText(Context context) {
        super(context);
    }

    public MultiLineWithDoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineWithDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 설정된 Action 이 DONE 또는 GO 에 해당하면 DONE Action 으로 바꾸고,
     * IME_FLAG_NO_ENTER_ACTION 플래그를 제거해서 Multi line 에서도 Action 이 표시되도록 한다.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The parent fills outAttrs first; every change below edits the options it chose.
        InputConnection mInputConnection = super.onCreateInputConnection(outAttrs);
        // Only the action bits are kept here, so the flag bits never take part in the test below.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (imeActions == EditorInfo.IME_ACTION_DONE || imeActions == EditorInfo.IME_ACTION_GO) {
            /**
             * clear the existing action
             */
            outAttrs.imeOptions ^= imeActions;
            /**
             * set the DONE action
             */
            outAttrs.imeOptions |= (EditorInfo.IME_ACTION_DONE | EditorInfo.IME_ACTION_GO);
        }
        // Multi-line text fields get IME_FLAG_NO_ENTER_ACTION, which hides the action key.
        // Clearing it makes the keyboard show the action again.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return mInputConnection;
    }
}
