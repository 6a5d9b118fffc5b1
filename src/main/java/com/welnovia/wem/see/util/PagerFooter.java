/*
 * Controls a paging footer: its prev and next buttons, its page number label and the footer's own
 * visibility, each found once by view id in the constructor. show and hide act only when the
 * visibility actually changes, so repeated calls do not restart the animation.
 */
package com.welnovia.wem.see.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.welnovia.wem.see.R;

public class PagerFooter {
    private Button prevButton = null;
    private Button nextButton = null;
    private TextView pageNoView = null;
    private View footerView = null;
    private Animation hideAnimation;
    private Animation showAnimation;
    
    /**
     * view must contain PrevBtn, NextBtn and PageNo. A missing id leaves a null field, which
     * throws NullPointerException on first use.
     */
    public PagerFooter(View view, Context context) {
        footerView = view;
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.footer_appear);
        prevButton = (Button) view.findViewById(R.id.PrevBtn);
        nextButton = (Button) view.findViewById(R.id.NextBtn);
        pageNoView = (TextView) view.findViewById(R.id.PageNo);
    }
    
    public void show() {
        if ( footerView.getVisibility() != View.VISIBLE ) {
            footerView.setVisibility(View.VISIBLE);
            footerView.startAnimation(showAnimation);
        }
    }
    
    public void setNavigationEnabled(boolean enabled){
    	// Both buttons are switched together; there is no per-button setting.
    	nextButton.setEnabled(enabled);
    	prevButton.setEnabled(enabled);
    }
    
    public void hide() {
        if ( footerView.getVisibility() != View.GONE ) {
            footerView.setVisibility(View.GONE);
            footerView.startAnimation(hideAnimation);
        }
    }
    
    public void setPageNo(int i) {
        // Appending to an empty string makes text, whereas TextView.setText(int) would treat the
        // number as a string resource id.
        pageNoView.setText(i + "");
    }
    
    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }
    
    public void hideNextButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        nextButton.setVisibility(View.INVISIBLE);
    }
    
    public void showPrevButton() {
        prevButton.setVisibility(View.VISIBLE);
    }
    
    public void hidePrevButton() {
        prevButton.setVisibility(View.INVISIBLE);
    }
    
    public void setNextClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }
    
    public void setPrevClickListener(View.OnClickListener listener) {
        prevButton.setOnClickListener(listener);
    }
    
    public Button getNextButton() {
        return nextButton;
    }
    
    public Button getPrevButton() {
        return prevButton;
    }
    
    
    
    
}
