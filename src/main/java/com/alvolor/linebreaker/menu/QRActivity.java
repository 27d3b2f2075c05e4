/*
 * Shows the share screen from a fixed layout and records a page view when it opens. Volume keys
 * control music here, and finish sets both transition animations to zero so the screen closes
 * without animation.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;

public class QRActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAnalytics.tracker.trackPageView("/Compartir");
        setContentView(R.layout.qrlayout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    public void finish() {
    	super.finish();
    	overridePendingTransition(0,0);
    }
    
}
