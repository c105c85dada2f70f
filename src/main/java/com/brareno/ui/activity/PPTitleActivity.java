/*
 * Base screen that wraps a subclass layout in a shared title frame with a status bar and a close
 * button. onCreate inflates layoutId and places getContentId() into the content container, plus
 * getFooterId() into the footer when useFooter() is true. It then fills the status bar, wires the
 * close button to exit and finally runs the subclass's init(), sending any throwable to gotoError.
 * A RESULT_CODE_FINISH from a child screen is passed up by finishing this one with the same code,
 * so a chain of these screens closes together.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class PPTitleActivity extends PPLoadingActivity {
    PPTitle titleView;
    int layoutId;
    
    {
        // Set at construction, before onCreate inflates it; a subclass initializer or constructor
        // runs later and may replace it.
        layoutId = R.layout.pp_title_screen;
    }

    abstract int getContentId();
    
    /**
     * -1 means no footer, so a subclass that returns true from useFooter must override this too.
     */
    public int getFooterId() {
        return -1;
    }
    
    boolean useContent() {
        return true;
    }
    
    boolean useFooter() {
        return false;
    }
    
    @Override
    protected void onRestart() {
       super.onRestart();
       // reload status
       setStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(layoutId);
        if (useContent()) {
            LayoutInflater.from(getApplicationContext()).inflate(getContentId(), 
                    (LinearLayout) findViewById(R.id.pp_title_screen_content));
        }
        if (useFooter()) {
            RelativeLayout footer = (RelativeLayout) findViewById(R.id.pp_title_screen_footer);
            footer.setVisibility(View.VISIBLE);
            LayoutInflater.from(getApplicationContext()).inflate(getFooterId(), 
                    footer);
        }
        setStatusBar();
        ImageButton closeBtn = (ImageButton) findViewById(R.id.pp_topstatus_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exit(PPTitleActivity.this);
            }
        });
        try {
            // init runs last, so the subclass finds the full frame, content and status bar in
            // place.
            init();
        } catch (Throwable t) {
            gotoError(t);
        }
    }

    protected void exit(Activity activity) {
        UIHelper.exitToGame(activity);
    }
    
    
    private void setStatusBar() {
        titleView = (PPTitle)findViewById(R.id.pp_title);
        
        TextView statusTxt =(TextView) findViewById(R.id.pp_top_status_text);
        // The name is shown only when logged in; lookup failures leave the text as it is.
        if (null != statusTxt && PPCore.getInstance().isLoggedIn()) {
            try {
                statusTxt.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Throwable t) {
            }
        }
    }
    
    /**
     * titleView is found in setStatusBar, so this works only once onCreate has reached that step.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    
    abstract void init();
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
