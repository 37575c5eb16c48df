/*
 * One blink step for the current-time view: it applies blinkVisible and then flips it, so repeated
 * runs alternate between visible and invisible.
 */
package com.mivorio.dev456237.app427487;

import android.view.View;

final class SecondaryVisibilityToggle implements Runnable {

    final Radio84078 radio;

    SecondaryVisibilityToggle(Radio84078 aRadio){
        radio = aRadio;
    }

    @Override
    public final void run(){
        // If the view is missing, blinkVisible is left unchanged.
        if (radio.timeCurrentView != null){
            if (radio.blinkVisible){
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
