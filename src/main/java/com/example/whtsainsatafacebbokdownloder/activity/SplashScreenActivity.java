/*
 * Splash screen that fades in four images one after another, each animation's end starting the
 * next, then moves to MainActivity. When ads are enabled, an interstitial is requested at startup.
 * If that ad has loaded by the time the fourth animation ends, it is shown first, and exitFlag,
 * set to 100, makes its close callback open MainActivity. Without a loaded ad, MainActivity opens
 * at once.
 */
package com.example.whtsainsatafacebbokdownloder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.view.CircleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobiapps.statusdavetogallery.R;

public class SplashScreenActivity extends AppCompatActivity {
    private CircleImageView firstImage, secondImage, thirdImage, fourthImage;
    private Animation firstAnimation, secondAnimation, thirdAnimation, fourthAnimation;
    private InterstitialAd interstitialAd;
    /**
     * 0 until the last animation ends; the close callback of the ad only opens MainActivity once
     * this is 100.
     */
    private int exitFlag;

    private void bindViews(){
        firstImage = findViewById(R.id.ivImg1);
        secondImage = findViewById(R.id.ivImg2);
        thirdImage = findViewById(R.id.ivImg3);
        fourthImage = findViewById(R.id.ivImg4);
    }

    private void startAnimations(){
        setupAnimations();
    }

    private void setupAds(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adInterReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adInterReq);
        // The onAdClosed callback opens MainActivity once exitFlag is 100, then requests a new ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (exitFlag ==100) {
                    openMainActivity();
                }
                loadInterstitialAd();

            }
        });
    }

    private void loadInterstitialAd(){
        AdRequest adInterReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adInterReq);
    }

    /**
     * All four animations are loaded up front so that each listener can start the next one.
     */
    private void setupAnimations() {
        firstAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_1);
        secondAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_2);
        thirdAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
        fourthAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_4);
        // Each image is made visible just before its own animation starts.
        firstImage.setVisibility(View.VISIBLE);
        firstImage.startAnimation(firstAnimation);
        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                secondImage.setVisibility(View.VISIBLE);
                secondImage.startAnimation(secondAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        secondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                thirdImage.setVisibility(View.VISIBLE);
                thirdImage.startAnimation(thirdAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fourthImage.setVisibility(View.VISIBLE);
                fourthImage.startAnimation(fourthAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fourthAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Set before show() so the close callback knows to open MainActivity.
                exitFlag = 100;

                // interstitialAd is null when ads are disabled, and an ad that is still loading is
                // skipped rather than waited for.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }else {
                    openMainActivity();
                }

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void openMainActivity() {
        // finish() removes the splash screen, so pressing back in MainActivity doesn't return
        // here; the new activity still starts.
        finish();
        startActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen);
        if (AppConfig.adsEnabled) {
            setupAds();
        }
        bindViews();
        startAnimations();
    }

    @Override
    protected void onDestroy() {
        // System.gc() only asks the runtime to collect; it may do nothing.
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
