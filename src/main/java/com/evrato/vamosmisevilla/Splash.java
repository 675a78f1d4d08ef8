/*
 * Shows the splash layout and, one second later, opens UltimaHora when the launching intent
 * carries a "seccion" extra, or MainActivity when it does not, then finishes itself. A tap routed
 * to onClick does the same at once and cancels the pending timer. prepareAd loads an Ad Manager
 * interstitial and passes it straight to showAd. When that ad is dismissed, a new one-second timer
 * starts the same routing. The myTimer field is shared by these paths, so onClick always cancels
 * whichever timer was created last.
 */
package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.utils.Oscillator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telvonex.inapplib.TelvoNex;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
    private InterstitialAd mInterstitialAd;
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    private TelvoNex store;
    /**
     * Replaced whenever a new delay is scheduled, so onClick cancels the most recent one.
     */
    private Timer myTimer;

    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, not the UI thread. Only the presence of the "seccion"
         * extra is checked; its value is ignored.
         */
        public void run() {
            if (getIntent().hasExtra("seccion")) {

                Intent intent = new Intent().setClass(Splash.this,
                        UltimaHora.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent().setClass(Splash.this,
                        MainActivity.class);
                startActivity(intent);
            }
            // Finishing removes the splash from the back stack, so pressing back on the next
            // screen does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        MyTimerTask myTask = new MyTimerTask();
        myTimer = new Timer();
        // One-shot run after 1000 ms, unless onClick cancels it first.
        myTimer.schedule(myTask, 1000);

    }

    private void showAd() {
        // The callback must be set before show() so the dismissal event reaches it and the routing
        // timer is started.
        mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
                MyTimerTask myTask = new MyTimerTask();
                // A fresh Timer is created and stored in myTimer so that a later onClick cancels
                // this delay rather than the one from onCreate.
                myTimer = new Timer();
                myTimer.schedule(myTask, 1000);
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
            }

            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mAdManagerInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });

        mAdManagerInterstitialAd.show(this);


    }

    private void prepareAd() {

        // Uses the same request builder as the banner in UltimaHora.
        AdManagerAdRequest adRequest = AdBuilder.buildRequest();

        AdManagerInterstitialAd.load(getApplicationContext(),"/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID", adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The mAdManagerInterstitialAd reference will be null until
                        // an ad is loaded.
                        mAdManagerInterstitialAd = interstitialAd;
                        Log.i(Oscillator.TAG, "onAdLoaded");
                        showAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(Oscillator.TAG, loadAdError.getMessage());
                        // With no ad loaded, showAd is not reached and no dismissal timer is
                        // scheduled; only the onCreate timer remains.
                        mAdManagerInterstitialAd = null;
                    }
                });
    }

    /**
     * Same routing as MyTimerTask, but with no delay; the timer is cancelled so it does not open
     * the screen a second time.
     */
    public void onClick(View view) {
        // Dropping the pending task keeps the one-second task from opening a second copy of the
        // next screen after this click.
        myTimer.cancel();

        if (getIntent().hasExtra("seccion")) {
            Intent intent = new Intent().setClass(Splash.this, UltimaHora.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent().setClass(Splash.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }


}
