/*
 * Wraps a screen's title bar views, looked up in the activity by id: the back button, the loading
 * spinner and the title text.
 */
package com.welnovia.wem.see.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnovia.wem.see.R;

public class TitleBar {
    private Button backButton = null;
    private ProgressBar loadingBar = null;
    private TextView titleView = null;
    
    /**
     * The activity's content view must already hold these ids. The spinner starts hidden, and
     * INVISIBLE keeps its space in the layout.
     */
    public TitleBar(Activity activity) {
        backButton = (Button) activity.findViewById(R.id.BackBtn);
        loadingBar = (ProgressBar) activity.findViewById(R.id.LoadingProg);
        titleView = (TextView) activity.findViewById(R.id.ViewTitle);
        
        hideLoading();
    }
    
    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
    
    public void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
    }
    
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
