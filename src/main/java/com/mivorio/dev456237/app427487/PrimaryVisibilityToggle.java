/*
 * One blink step for the time label: it applies blinkVisible and then flips it, so repeated runs
 * alternate between visible and invisible.
 */
package com.mivorio.dev456237.app427487;

import android.view.View;

final class PrimaryVisibilityToggle implements Runnable {

    final Radio84077 radio;

    PrimaryVisibilityToggle(Radio84077 aRadio){
        radio = aRadio;
    }

    @Override
    public final void run(){
        // If the label is missing, blinkVisible is left unchanged.
        if (radio.timeText != null){
            if (radio.blinkVisible){
                radio.timeText.setVisibility(View.VISIBLE);
            } else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
