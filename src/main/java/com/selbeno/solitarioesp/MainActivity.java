/*
 * Main menu activity of the solitaire app. It sizes the menu tiles, buttons and text from the real
 * screen metrics, sends each tile to another screen, and launches the game activity with extras
 * that describe the usable window. Ad plumbing runs alongside. After a consent update it loads
 * interstitials into several slots and, on half of creations, a banner; failed loads retry up to
 * maxr times and then hand off to one shared ten-second timer. On the other half of creations a
 * house promotion strip is shown instead, built from JSON and images that background tasks fetch
 * and that adbmp lays out. Game launches go through carga, which either starts the game at once or
 * shows a progress overlay and starts it later from MyTimerTask; on return, onActivityResult shows
 * a ready interstitial, and pausado blocks a second launch while one is pending.
 */
package com.selbeno.solitarioesp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Members used here but not declared, such as the interstitial slots, their loading flags, Adf,
 * Mins and Depuracion, come from the superclass chain; the code also reads several of them as
 * static members of recordutils, so all activities share them.
 */
public class MainActivity extends recordutilsSE {
    /**
     * Banner view looked up in onCreate; it is loaded only when badsense is true, and
     * requestNewBanner, onPause and MyTimerTask2 reload it.
     */
    AdView adView;

    /**
     * Game launch intent, filled with its extras by the tile handlers, initpartida and the
     * recovery dialog; carga and MyTimerTask read it, so it must be set before carga runs.
     */
    Intent intent;
    /**
     * pausado is set when a child screen or game launch starts and is cleared on its result or in
     * onPause; waiting is true only while a delayed launch is pending; adweb turns true once
     * downloaded promo images are on screen, and it makes anuncio open the links from the server.
     */
    boolean pausado = false, waiting = false, admelele = false,adweb=false;
    /**
     * Holds the last dialog shown so onPause can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Timer for the delayed game launch; carga creates it, and MyTimerTask or onPause cancels it
     * and sets it to null.
     */
    Timer timer;
    MyTimerTask myTimerTask;
    MyTimerTask2 myTimerTask2;
    /**
     * Promo link and image URLs filled by getAnuncio; an empty string means no such image.
     */
    String rutaES,rutaEN,imagenES,imagenEN,imagenES2,imagenEN2;
    /**
     * Downloaded promo images. ad2 is an optional replacement for ad1 that adbmp uses when ad1,
     * the label and the side image do not fit side by side.
     */
    Bitmap ad1,ad2;
    /**
     * Failed-load counters for the banner and for slots 2, 4 and 6. Slot 1 also counts into
     * reintentos4. A counter rises on each failure; once it reaches maxr, retries stop and timer2
     * takes over. Success or a timer or onPause re-request puts it back to 0.
     */
    int reintentosb=0,reintentos2=0,reintentos4=0,reintentos6=0;
    /**
     * Creation counter kept in preferences under Count; it drives the rating prompt and is -1 once
     * the user picks never.
     */
    int count;
    /**
     * True when ads may not be requested with consent; each request then carries npa=1. It is
     * boxed, so onCreate sets it before any request can unbox it.
     */
    Boolean cserr;
    private ConsentInformation consentInformation = null;

    /**
     * Static so they outlive the activity; they are also saved across recreation. anunciof is true
     * after an interstitial was shown on return from a game, and it makes the next carga launch at
     * once.
     */
    static int anuncioi;
    static boolean anunciof;

    /**
     * With 3, a slot makes three failed loads in a row (counter 1 and 2 retry at once, 3 stops)
     * before timer2 takes over.
     */
    static int maxr=3;
    /**
     * Millisecond timestamp of the last return from a game; -1 until the first onCreate sets it.
     * carga measures elapsed minutes from it.
     */
    static long time=-1;
    /**
     * Single retry timer shared by every slot and the banner; null means no retry cycle is
     * running, and onResume only requests while it is null.
     */
    static Timer timer2;
    /**
     * True when the elapsed-time rule in carga makes slot 6 eligible for the next return from a
     * game.
     */
    boolean anuncioex;

    /**
     * Full physical width from getRealMetrics, system bars included, in the current rotation.
     */
    int Width2(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    int Height2(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Reads the platform status bar height dimension by name; gives 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Real height minus the status bar; landscape sizing in onCreate uses it in place of Height2.
     */
    int bHeight2(){
        return Height2()-getStatusBarHeight();
    }

    /**
     * Usable window width from the visible display frame. If the app-area metrics and the real
     * metrics disagree about which side is longer, the frame's bottom edge is returned instead of
     * its right edge. Example: getMetrics 1080x2000 against getRealMetrics 2400x1080 is a
     * mismatch, so bottom is returned.
     */
    int oWidth(){
        Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int right=rect.right, bottom=rect.bottom;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics2);
        if ((displayMetrics.widthPixels>displayMetrics.heightPixels&&displayMetrics2.widthPixels<displayMetrics2.heightPixels)||(displayMetrics.widthPixels<displayMetrics.heightPixels&&displayMetrics2.widthPixels>displayMetrics2.heightPixels))
            return bottom;
        else
            return right;
    }

    /**
     * Mirror of oWidth: on an orientation mismatch between the two metrics it returns the frame's
     * right edge, otherwise its bottom edge.
     */
    int oHeight(){
        Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int right=rect.right, bottom=rect.bottom;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics2);
        if ((displayMetrics.widthPixels>displayMetrics.heightPixels&&displayMetrics2.widthPixels<displayMetrics2.heightPixels)||(displayMetrics.widthPixels<displayMetrics.heightPixels&&displayMetrics2.widthPixels>displayMetrics2.heightPixels))
            return right;
        else
            return bottom;
    }

    /**
     * Top of the visible frame, which is the space the status bar takes; it is passed to the game
     * as StatusBar.
     */
    int StatusBar(){
        Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Lays out the promo strip from the main image ad1, an optional alternative ad2, a side image
     * and a language-dependent label, all scaled to one target height and fitted into width.
     */
    public void adbmp(boolean admelele, final Bitmap ad1, Bitmap ad2, int height2, int width){
        // Filling the strip with ad1's bottom-right pixel makes the space around the scaled images
        // match the image edge.
        int color= ad1.getPixel(ad1.getWidth()-1,ad1.getHeight()-1);
        findViewById(R.id.RelativeLayout7).setBackgroundColor(color);
        Bitmap adad,ad22;
        if (getString(R.string.idioma).equals("es"))
            adad= BitmapFactory.decodeResource(getResources(), R.drawable.anuncio);
        else
            adad= BitmapFactory.decodeResource(getResources(), R.drawable.ad);
        ad22= BitmapFactory.decodeResource(getResources(), R.drawable.ad2);
        // Target height in pixels: 125 by default, 75 with the smaller side image when height2 <
        // 950, and ad1's own height when height2 >= 1600. Example: height2 1200 gives 125 and
        // height2 900 gives 75.
        int ssizeh=125;
        if (height2<1600) {
            if (height2 < 950) {
                ad22 = BitmapFactory.decodeResource(getResources(), R.drawable.ad2l);
                ssizeh = 75;
            }
        }
        else{
            ssizeh=ad1.getHeight();
        }
        // Caps the height so scaled ad1 is no wider than width. Example: ad1 600x100 at 125 would
        // be 750 wide; with width 720, ssizeh becomes 720*100/600 = 120.
        if (ssizeh*ad1.getWidth()/ad1.getHeight()>width){
            ssizeh=width*ad1.getHeight()/ad1.getWidth();
        }
        // matrix scales by ssizeh over ad1's height and is applied to ad1, the label and ad2
        // alike, so they keep their sizes relative to ad1; matrix2 makes the side image exactly
        // ssizeh tall.
        Matrix matrix = new Matrix(); Matrix matrix2 = new Matrix();
        matrix.postScale(ssizeh / (float) ad1.getHeight(), ssizeh / (float) ad1.getHeight());
        matrix2.postScale(ssizeh / (float) ad22.getHeight(), ssizeh / (float) ad22.getHeight());
        adad = Bitmap.createBitmap(adad, 0, 0, adad.getWidth(), adad.getHeight(), matrix, true);
        ad22 = Bitmap.createBitmap(ad22, 0, 0, ad22.getWidth(), ad22.getHeight(), matrix2, true);
        Bitmap ad11= Bitmap.createBitmap(ad1, 0, 0, ad1.getWidth(), ad1.getHeight(), matrix, true);
        int ancho22;
        // If ad1 and the side image together exceed the width, the side image is hidden and takes
        // no space; otherwise it is shown, even if an earlier pass hid it.
        if (ad11.getWidth()+ad22.getWidth()>width){
            findViewById(R.id.ad2).setVisibility(View.GONE);
            ancho22=0;}
        else {
            findViewById(R.id.ad2).setVisibility(View.VISIBLE);
            ancho22=ad22.getWidth();}
        // Only when an alternative image exists: if ad1, the label and the side image together are
        // wider than width, the label is hidden and ad2, scaled with ad1's matrix, takes ad1's
        // place.
        if (ad2!=null)
            if (ad11.getWidth()+adad.getWidth()+ancho22>width){
                findViewById(R.id.adad).setVisibility(View.GONE);
                ad11=Bitmap.createBitmap(ad2, 0, 0, ad2.getWidth(), ad2.getHeight(), matrix, true);
                adad=null;
            }
        ImageView adadim = findViewById(R.id.adad);
        if (adad!=null){
            RelativeLayout.LayoutParams prevlp =
                    (RelativeLayout.LayoutParams)findViewById(R.id.adad).getLayoutParams();
            // Right margin of the label. With at least 10% slack it reserves the side image plus a
            // gap of 10% of ssizeh; when tight it reserves just the side image, or nothing if ad1
            // and the side image exceed oWidth. Example: ssizeh 125, ad1 500, label 100, side 200,
            // width 1000: 820 <= 1000, so the margin is 200+12 = 212.
            if (ad11.getWidth()+adad.getWidth()+ancho22*1.1>width)
                if (ad11.getWidth()+ancho22>oWidth())
                    prevlp.setMargins(0,0,0,0);
                else
                    prevlp.setMargins(0,0,ancho22,0);
            else
                prevlp.setMargins(0,0,ancho22+(int)(ssizeh*0.1),0);
            adadim.setImageBitmap(adad);}
        ((ImageView) findViewById(R.id.ad1)).setImageBitmap(ad11); ((ImageView) findViewById(R.id.ad2)).setImageBitmap(ad22);
    }

    /**
     * Loads slot 1 into interstitial, with npa=1 while cserr is true. isloading is set before the
     * load so onResume, onPause and the retry timer do not start a second load while this one is
     * in flight.
     */
    private void requestNewInterstitial() {
        Bundle extras=new Bundle();
        if (cserr){
            extras.putString("npa", "1");
            Depuracion("Mll_cserr1",false);
        }
        else
            Depuracion("Mll_nocserr1",false);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        isloading = true;
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000001", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isloading = false;
                interstitial = interstitialAd;
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d("Dev_Ad", "Ad was clicked.");
                            }


                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d("Dev_Ad", "Ad dismissed fullscreen content.");
                                // The used ad is cleared before the reload so carga and
                                // onActivityResult never see a shown ad as ready.
                                interstitial=null;
                                requestNewInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                Log.e("Dev_Ad", "Ad failed to show fullscreen content.");
                                interstitial=null;
                                requestNewInterstitial();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("Dev_Ad", "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("Dev_Ad", "Ad showed fullscreen content.");
                            }
                        });
                // Slot 1 shares reintentos4 with slot 4, so a success here resets the combined
                // failure count.
                reintentos4=0;
                Log.i("Dev_Ad", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("Dev_Ad", loadAdError.toString());
                isloading = false;
                interstitial = null;
                // On failure, slot 4 is tried only if it is empty and idle, counting into the
                // shared reintentos4. Example: slot 1 fails (1), slot 4 fails (2), slot 4 fails
                // (3), and then timer2 starts.
                if (recordutils.interstitial4==null&&!recordutils.isloading4){
                reintentos4++;
                Depuracion("mllad_ntA:"+reintentos4,false);
                if (reintentos4 < maxr)
                    requestNewInterstitial4();
                else {
                    // The null check keeps one shared timer: the first tick comes after 10 s and
                    // it repeats every 10 s until MyTimerTask2 cancels it.
                    if (timer2 == null) {
                        Depuracion("mllad_nt1:"+reintentos4,false);
                        timer2 = new Timer();
                        myTimerTask2 = new MyTimerTask2();
                        timer2.schedule(myTimerTask2, 10000, 10000);
                    }
                }}
            }
        });
    }

    /**
     * Loads slot 6, the slot used only when anuncioex allows it, with its own counter and the same
     * consent extras and reload-after-use callbacks as the other slots.
     */
    private void requestNewInterstitial6(){
        Bundle extras=new Bundle();
        if (cserr){
            extras.putString("npa", "1");
            Depuracion("Mll_cserr6",false);
        }
        else
            Depuracion("Mll_nocserr6",false);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        isloading6 = true;
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000006", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isloading6 = false;
                interstitial6 = interstitialAd;
                interstitial6.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        Log.d("Dev_Ad", "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        Log.d("Dev_Ad", "Ad dismissed fullscreen content.");
                        interstitial6=null;
                        requestNewInterstitial6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        Log.e("Dev_Ad", "Ad failed to show fullscreen content.");
                        interstitial6=null;
                        requestNewInterstitial6();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("Dev_Ad", "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("Dev_Ad", "Ad6 showed fullscreen content.");
                    }
                });
                reintentos6=0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("Dev_Ad", loadAdError.toString());
                isloading6 = false;
                interstitial6 = null;
                // Retries at once while the counter is below maxr, then hands off to timer2.
                reintentos6++;
                if (reintentos6 < maxr)
                    requestNewInterstitial6();
                else {
                    if (timer2 == null) {
                        timer2 = new Timer();
                        myTimerTask2 = new MyTimerTask2();
                        timer2.schedule(myTimerTask2, 10000, 10000);
                    }
                }
            }
        });
    }

    /**
     * Loads slot 2, the last choice among the slots offered after a game, with its own counter
     * reintentos2.
     */
    private void requestNewInterstitial2(){
        Bundle extras=new Bundle();
        if (cserr){
            extras.putString("npa", "1");
            Depuracion("Mll_cserr2",false);
        }
        else
            Depuracion("Mll_nocserr2",false);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        isloading2 = true;
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000002", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                    isloading2 = false;
                    interstitial2 = interstitialAd;
                    interstitial2.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.d("Dev_Ad", "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            Log.d("Dev_Ad", "Ad dismissed fullscreen content.");
                            interstitial2=null;
                            requestNewInterstitial2();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            Log.e("Dev_Ad", "Ad failed to show fullscreen content.");
                            interstitial2=null;
                            requestNewInterstitial2();
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d("Dev_Ad", "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d("Dev_Ad", "Ad showed fullscreen content.");
                        }
                    });
                // Success resets the slot 2 counter so later failures get a full set of retries.
                reintentos2=0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("Dev_Ad", loadAdError.toString());
                isloading2 = false;
                interstitial2 = null;
                reintentos2++;
                if (reintentos2 < maxr)
                    requestNewInterstitial2();
                else
                {if (timer2==null){
                    timer2 = new Timer();
                    myTimerTask2 = new MyTimerTask2();
                    timer2.schedule(myTimerTask2, 10000, 10000);
                }}
            }
        });
    }

    /**
     * Loads slot 4, the fallback for slot 1. After slot 4 is dismissed the next request goes to
     * slot 1, while a failed show reloads slot 4 itself.
     */
    private void requestNewInterstitial4(){
        Bundle extras=new Bundle();
        if (cserr){
            extras.putString("npa", "1");
        Depuracion("Mll_cserr4",false);
        }
        else
            Depuracion("Mll_nocserr4",false);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        isloading4 = true;
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000004", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isloading4 = false;
                interstitial4 = interstitialAd;
                interstitial4.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d("Dev_Ad", "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d("Dev_Ad", "Ad dismissed fullscreen content.");
                                interstitial4=null;
                                requestNewInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                Log.e("Dev_Ad", "Ad failed to show fullscreen content.");
                                interstitial4=null;
                                requestNewInterstitial4();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("Dev_Ad", "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("Dev_Ad", "Ad showed fullscreen content.");
                            }
                        });
                reintentos4=0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d("Dev_Ad", loadAdError.toString());
                isloading4 = false;
                interstitial4 = null;
                // A failure counts and retries only while slot 1 is also empty and idle, so a
                // pending or ready slot 1 ends this chain.
                if (recordutils.interstitial==null&&!recordutils.isloading) {
                    reintentos4++;
                    if (reintentos4 < maxr)
                        requestNewInterstitial4();
                    else {
                        if (timer2 == null) {
                            timer2 = new Timer();
                            myTimerTask2 = new MyTimerTask2();
                            timer2.schedule(myTimerTask2, 10000, 10000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the banner with the same consent extras. Only failures are acted on: they count in
     * reintentosb and retry until maxr, after which timer2 takes over.
     */
    private void requestNewBanner(final AdView adView){
        Bundle extras=new Bundle();
        if (cserr){
            extras.putString("npa", "1");
            Depuracion("Mll_cserr_b",false);
        }
        else
            Depuracion("Mll_nocserr_b",false);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                reintentosb++;
                if (reintentosb<maxr)
                requestNewBanner(adView);
                else
                {if (timer2==null){
                    timer2 = new Timer();
                    myTimerTask2 = new MyTimerTask2();
                    timer2.schedule(myTimerTask2, 10000, 10000);
                }}
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Saves the visibility of the options panel and the black overlay, plus the ad state, so
     * onCreate can restore them after a rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("Opcs", findViewById(R.id.opcs_layout).getVisibility());
        savedState.putInt("Black", findViewById(R.id.blackLayout).getVisibility());
        savedState.putInt("anuncioi",anuncioi);
        savedState.putBoolean("anunciof",anunciof);
    }

    /**
     * Precondition: intent already targets the game with its extras. anuncioex becomes true when
     * Adf > 0 and at least Mins whole minutes have passed since time. Example: 7.5 minutes elapsed
     * gives 450000/60000 = 7, which is at least 5, so it is true.
     */
    public void carga(){
        anuncioex=false;
        Depuracion("Dev_carga:"+time+" "+Adf+" "+Calendar.getInstance().getTimeInMillis()+" "+((Calendar.getInstance().getTimeInMillis() - time)/60000),false);
        if (Adf>0)
        if ((Calendar.getInstance().getTimeInMillis() - time)/60000>=Mins){
            anuncioex=true;
            Depuracion("Dev_ad_anuncioex_main",false);
        }
        intent.putExtra("Anuncioi", 0);
        intent.putExtra("Anunciof", anunciof);
        intent.putExtra("Anuncioex",anuncioex);
        // td is 0 when an interstitial was just shown (launch at once), 2500 ms when any slot is
        // ready (slot 6 only if anuncioex), and 5000 ms otherwise; a non-zero td shows the
        // progress overlay and schedules MyTimerTask to repeat every td.
        int td=0;
        if (anunciof)
            startActivityForResult(intent,100);
        else if ((interstitial != null) || (interstitial2 != null) || (interstitial4 != null) || (interstitial6 != null&&anuncioex))
             td=2500;
        else
             td=5000;
        if (td>0) {
            findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            // waiting must be true before the first tick; MyTimerTask launches only while it is
            // set, and onPause clears it to abort the launch.
            waiting = true;
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, td, td);
            }
    }

    /**
     * Opens the promo target: with adweb the server links for the current language, otherwise
     * fixed links per language. A missing handler only shows a toast.
     */
    private void anuncio(){
        Uri uri;
        if(adweb){
            if (getString(R.string.idioma).equals("es")) {
                uri = Uri.parse(rutaES);
            }
            else
                uri = Uri.parse(rutaEN);
        }
        else {
            if (getString(R.string.idioma).equals("es"))
                uri = Uri.parse("https://www.developer-site.example");
            else
                uri = Uri.parse("https://play.google.com/store/apps/collection/cluster?clp=igM8ChkKEzcwNjE5ODUxNDMxNzQ0MDQ4OTYQCBgDEh0KF2NvbS5tZWxlbGUuY29yYXpvbmVzX29uEAEYAxgB:S:ANO1ljJa2Wo&gsr=Cj-KAzwKGQoTNzA2MTk4NTE0MzE3NDQwNDg5NhAIGAMSHQoXY29tLm1lbGVsZS5jb3Jhem9uZXNfb24QARgDGAE%3D:S:ANO1ljIJg2c&hl=en_US");
        }
        Intent intent2=new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent2);
        } catch (ActivityNotFoundException e) {Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();}
    }

    /**
     * Builds and sizes the menu, starts the ad settings fetch and consent flow, picks banner or
     * house promo, runs the rating prompt and wires every tile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuprincipal);
        // The up arrow appears only when the package manager reports that named system feature;
        // onOptionsItemSelected maps it to onBackPressed.
        if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE"))
            getActionBar().setDisplayHomeAsUpEnabled(true);
        // time is static, so only the first creation in the process sets it, and recreations keep
        // the last return time.
        if (time<0)
        time=Calendar.getInstance().getTimeInMillis();
        // Fetches the ad settings in the background; they reach Adi, Adf and Mins only if the
        // reply parses.
        new actAds().execute();
        adView = findViewById(R.id.adView);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Coin flip per creation: true takes the banner path and hides the promo images, false
        // takes the house promo path.
        final boolean badsense=Math.random()<0.5;

        // Slots 1, 2 and 6 are marked loading before consent, so onResume and onPause, which can
        // run before the consent callback, do not start loads of their own; slot 4 stays false
        // because only slot 1's failure path or the refill checks request it.
        isloading=true;
        isloading2=true;
        isloading4=false;
        isloading6=true;
        // Defaults to non-personalized until consent says otherwise, so no request can unbox a
        // null.
        cserr=true;
        SharedPreferences settings = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.this);
            // Both outcomes of the consent update end the same way: cserr is taken from
            // canRequestAds and the first loads of slots 1, 2, 6 and, with badsense, the banner
            // begin. On success the consent form is shown first if required.
            consentInformation.requestConsentInfoUpdate(
                    MainActivity.this,
                    params,
                    () -> {
                        Depuracion("Mll_req2:"+consentInformation.canRequestAds(),false);
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                MainActivity.this,
                                loadAndShowError -> {
                                    Depuracion("Mll_req3:"+consentInformation.canRequestAds(),false);
                                    cserr=!consentInformation.canRequestAds();
                                    requestNewInterstitial();
                                    requestNewInterstitial2();
                                    requestNewInterstitial6();
                                    if (badsense) requestNewBanner(adView);
                                    });
                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        Depuracion("Mll_req_err:"+consentInformation.canRequestAds(),false);
                        cserr=!consentInformation.canRequestAds();
                        requestNewInterstitial();
                        requestNewInterstitial2();
                        requestNewInterstitial6();
                        if (badsense) requestNewBanner(adView);
                    });


        // The two reads differ only when numgrandes was never stored. An install that already has
        // Count (the -999 default is absent) is asked whether to turn it on; one without Count
        // gets true silently.
        if (settings.getBoolean("numgrandes",false)!=settings.getBoolean("numgrandes",true)){
            if (settings.getInt("Count",-999)!=-999){
                AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setCancelable(false)
                    .setMessage(getString(R.string.actnumgrandes))
                    .setPositiveButton(getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo, int id) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("numgrandes", true);
                                    editor.commit();
                                    Toast.makeText(getApplicationContext(), getString(R.string.actopciones), Toast.LENGTH_LONG).show();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo, int id) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("numgrandes", false);
                                    editor.commit();
                                    Toast.makeText(getApplicationContext(), getString(R.string.actopciones), Toast.LENGTH_LONG).show();
                                }
                            });
            alertDialog = dialogo.create();
            alertDialog.show();}
            else{
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("numgrandes", true);
            editor.commit();}
        }
        // f shrinks sizes on squarish screens: when the long side over the short side is below
        // 1.5, f = ratio/1.778, otherwise 1. Example: 1200x1600 portrait gives ratio 1.333 and f
        // 0.75, so AnchoMenu = (1200/22, integer 54)*0.75 = 40 and AltoMenu = 666.
        int AnchoMenu,AltoMenu;
        double AnchoBoton,AltoBoton,f=1.0;
        if (Width2()<Height2()) {
            if ((double) Height2() / (double) Width2() < 1.5) {
                f = (double) Height2() / (double) Width2() / 1.778;
            }
            AnchoMenu = (int)(Width2()/22*f);
            AltoMenu=(int)(Width2()/1.8);
        }
        else {
            if ((double)Width2()/(double)Height2()<1.5){
                f=(double)Width2()/(double)Height2()/1.778;
            }
            AnchoMenu = (int)(bHeight2()/24*f);
            AltoMenu=(int)(bHeight2()/1.85);
        }
        // The two main buttons are AltoMenu wide; every other size below derives from AltoMenu and
        // AnchoMenu.
        AnchoBoton=AltoMenu;
        findViewById(R.id.iespera).getLayoutParams().height=(int)(AltoMenu*0.45);
        findViewById(R.id.iespera).getLayoutParams().width=(int)(AltoMenu*0.45);
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) findViewById(R.id.progress_dialog).getLayoutParams();
        progressParams.setMargins(0, (int)(AltoMenu*0.3), 0, 0);
        findViewById(R.id.mclasica).getLayoutParams().width=(int)AnchoBoton;
        findViewById(R.id.mvegas).getLayoutParams().width=(int)AnchoBoton;
        findViewById(R.id.mpersonalizar).getLayoutParams().width=(int)(AltoMenu/2.22);
        findViewById(R.id.mclasica).getLayoutParams().height=(int)(AnchoMenu*2.8);
        findViewById(R.id.mvegas).getLayoutParams().height=(int)(AnchoMenu*2.8);
        findViewById(R.id.mpersonalizar).getLayoutParams().height=(int)(AnchoMenu*1.2);

        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) findViewById(R.id.mclasica).getLayoutParams();
        mlp.setMargins(0, (int)(AnchoMenu/1.5), 0, AnchoMenu/2);
        mlp = (LinearLayout.LayoutParams) findViewById(R.id.mvegas).getLayoutParams();
        mlp.setMargins(0, AnchoMenu/2, 0, (int)(AnchoMenu/1.5));
        RelativeLayout.LayoutParams prevlp =
                (RelativeLayout.LayoutParams)findViewById(R.id.mpersonalizar).getLayoutParams();
        prevlp.setMargins(0, (int)(AnchoMenu/1.6), (int)(AnchoMenu/1.6), 0);


        // Base size for tile text and icons: width/15 in portrait or bHeight2/18 in landscape,
        // times the same f rule; the compound *= truncates. Example: 1080x2340 portrait gives 72
        // with f 1, so icons are 144 px.
        int TamanoImagenes;
        f=1.0;
        if (Width2()<Height2()) {
            TamanoImagenes=(int)((float)Width2()/15);
            if ((double) Height2() / (double) Width2() < 1.5) {
                f = (double) Height2() / (double) Width2() / 1.778;
            }
            TamanoImagenes*=f;
        }
        else {
            TamanoImagenes=(int)((float)bHeight2()/18);
            if ((double)Width2()/(double)Height2()<1.5){
                f=(double)Width2()/(double)Height2()/1.778;
            }
            TamanoImagenes*=f;
        }
        // Tile views are found by building ids from names (TextView, LinearLayout, imageView and
        // RL plus 1 to 6), so the layout must define each of them.
        for (int i = 1; i <= 6; i++) {
            ((TextView) findViewById(getResources().getIdentifier("TextView" + i, "id", getPackageName()))).
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, TamanoImagenes);
            // Portrait stacks icon over text. Landscape puts them side by side with margins: tile
            // 4 replaces its RL container's params with centered wrap_content and a right margin,
            // and the other tiles put that margin on their text.
            if (Width2()<Height2()){
                ((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout" + i, "id", getPackageName()))).
                        setOrientation(LinearLayout.VERTICAL);}
            else{
                ((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout" + i, "id", getPackageName()))).
                        setOrientation(LinearLayout.HORIZONTAL);
                if (i==4){
                    LinearLayout.LayoutParams lay1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    lay1.gravity = Gravity.CENTER;
                    lay1.rightMargin = TamanoImagenes;
                    findViewById(getResources().getIdentifier("RL" + i, "id", getPackageName())).setLayoutParams(lay1);
                    findViewById(getResources().getIdentifier("RL" + i, "id", getPackageName())).requestLayout();
                }
               else{
                   LinearLayout.LayoutParams lay1=(LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName())).getLayoutParams();
                    lay1.setMargins(0,0,TamanoImagenes,0);}
                LinearLayout.LayoutParams lay1=(LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams();
                lay1.setMargins(TamanoImagenes,0,TamanoImagenes,0);
            }
            findViewById(getResources().getIdentifier("imageView" + i, "id", getPackageName())).getLayoutParams().width = TamanoImagenes * 2;
            findViewById(getResources().getIdentifier("imageView" + i, "id", getPackageName())).getLayoutParams().height =TamanoImagenes * 2;
        }
        double rlex;
        int rlex2;

        // Margin unit is 1.5% of width in portrait and 0.75% in landscape; each tile doubles it on
        // two sides. Example: width 1080 portrait gives 16.2, so margins of 32 and 16 px.
        if (Width2()<Height2()) rlex=Width2()*0.015; else rlex=Width2()*0.0075;
        LinearLayout.LayoutParams lay6;
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout1).getLayoutParams();
        lay6.setMargins((int)(rlex*2),(int)(rlex),(int)(rlex),(int)(rlex*2));
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout2).getLayoutParams();
            lay6.setMargins((int)(rlex),(int)(rlex),(int)(rlex*2),(int)(rlex*2));
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout3).getLayoutParams();
            lay6.setMargins((int)(rlex*2),(int)(rlex*2),(int)(rlex),(int)(rlex));
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout4).getLayoutParams();
            lay6.setMargins((int)(rlex),(int)(rlex*2),(int)(rlex*2),(int)(rlex));
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout5).getLayoutParams();
            lay6.setMargins((int)(rlex),(int)(rlex),(int)(rlex*2),(int)(rlex));
        lay6 =(LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout6).getLayoutParams();
            lay6.setMargins((int)(rlex*2),(int)(rlex),(int)(rlex),(int)(rlex));

        ((TextView) findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TamanoImagenes / 2);
        // Button text base reuses f from the image sizing block. Example: width 1080 portrait
        // gives round(63.5) = 64, so the two main buttons get 51 px text and mpersonalizar 32 px.
        if (Width2()<Height2()){
            rlex2=(int)(Math.round((double)Width2()/17*f));}
        else {
            rlex2=(int)(Math.round((double)bHeight2()/20*f));}
        ((Button) findViewById(R.id.mclasica)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(rlex2*0.8));
        ((Button) findViewById(R.id.mvegas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(rlex2*0.8));
        ((Button) findViewById(R.id.mpersonalizar)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(rlex2*0.5));

        final RelativeLayout RL1=findViewById(R.id.RelativeLayout1);
        final RelativeLayout RL2=findViewById(R.id.RelativeLayout2);
        final RelativeLayout RL3=findViewById(R.id.RelativeLayout3);
        final RelativeLayout RL4=findViewById(R.id.RelativeLayout4);
        final RelativeLayout RL5=findViewById(R.id.RelativeLayout5);
        final RelativeLayout RL6=findViewById(R.id.RelativeLayout6);
        // After a recreation the options panel, the black overlay and the static ad state come
        // back as saved; a fresh start hides both layers.
        if (savedInstanceState != null) {
            findViewById(R.id.opcs_layout).setVisibility(savedInstanceState.getInt("Opcs", View.GONE));
            findViewById(R.id.blackLayout).setVisibility(savedInstanceState.getInt("Black", View.GONE));
            anuncioi=savedInstanceState.getInt("anuncioi",0);
            anunciof=savedInstanceState.getBoolean("anunciof",false);
        }else {
            findViewById(R.id.opcs_layout).setVisibility(View.GONE);
            findViewById(R.id.blackLayout).setVisibility(View.GONE);
        }

        // Empty click listeners make these overlays take the taps, so views under them cannot be
        // pressed while they show.
        findViewById(R.id.blackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.progressLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // With one package name the promo images are hidden. With badsense the promo images and
        // label are hidden while the banner loads. Otherwise the promo path hides
        // RelativeLayout7ad and RelativeLayout7, lays out the built-in image at once, and shows
        // RelativeLayout7 once the fetch or a download ends.
        if (getPackageName().equals("com.selbeno.solitarioesp_pr")){
            findViewById(R.id.ad1).setVisibility(View.GONE);
            findViewById(R.id.ad2).setVisibility(View.GONE);
        }
        else if (badsense){
            findViewById(R.id.ad1).setVisibility(View.GONE);
            findViewById(R.id.ad2).setVisibility(View.GONE);
            findViewById(R.id.adad).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.RelativeLayout7ad).setVisibility(View.GONE);
            findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
            admelele=true;
            Bitmap bmpmelele;
            if (getString(R.string.idioma).equals("es"))
                bmpmelele= BitmapFactory.decodeResource(this.getResources(), R.drawable.admelele);
            else
                bmpmelele= BitmapFactory.decodeResource(this.getResources(), R.drawable.admeleleen);
            adbmp(admelele, bmpmelele, null, bHeight2(),oWidth());
            Depuracion("getAd",false);
            // The random number is sent to the server as the prob field.
            new getAnuncio(bHeight2(),oWidth()).execute(Math.random());
        }
        // Every promo view routes to anuncio, which picks server or fixed links from adweb.
        findViewById(R.id.RelativeLayout7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anuncio();
            }
        });

        findViewById(R.id.ad1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anuncio();}});
        findViewById(R.id.ad2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anuncio();
            }});
        findViewById(R.id.adad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anuncio();
            }});

        // Rating prompt, skipped for one package name. Each creation adds 1 until Count reads 10.
        // Yes opens the store page and saves 11, or 10 again if no store app exists; later saves
        // 1, so the prompt returns nine creations on; never saves -1, which stops counting.
        if (!getPackageName().equals("com.selbeno.solitarioesp_on")) {
            count=settings.getInt("Count",0);
            if (count==10) {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                dialogo.setMessage(getString(R.string.votar))
                        .setPositiveButton(getString(R.string.si),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo, int id) {
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent intent2=new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(intent2);
                                        } catch (ActivityNotFoundException e) {Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();count--;}
                                        count++;
                                        SharedPreferences k = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = k.edit();
                                        editor.putInt("Count", count);
                                        editor.commit();
                                    }
                                })
                        .setNeutralButton(getString(R.string.mastarde),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo, int id) {
                                        count = 1;
                                        SharedPreferences k = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = k.edit();
                                        editor.putInt("Count", count);
                                        editor.commit();
                                    }
                                })
                        .setNegativeButton(getString(R.string.nunca),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo, int id) {
                                        count = -1;
                                        SharedPreferences k = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = k.edit();
                                        editor.putInt("Count", count);
                                        editor.commit();
                                    }
                                });
                alertDialog = dialogo.create();
                alertDialog.show();
            }
            else{
                if (count!=-1){
                    count++;
                    SharedPreferences k = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = k.edit();
                    editor.putInt("Count", count);
                    editor.commit();
                }
            }
        }

        // Each tile sets pausado before starting its screen, so a second tap before the result
        // arrives does nothing.
        RL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pausado) {
                    pausado = true;
                    Intent nuevoform = new Intent(MainActivity.this,personalizar.class);
                    startActivityForResult(nuevoform, 999);
                }
            }
        });

        RL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pausado) {
                    pausado = true;
                    Intent nuevoform = new Intent(MainActivity.this,opciones1.class);
                    startActivityForResult(nuevoform, 900);
                }
            }
        });

        // With a saved game (ncartas not 0) it asks whether to continue; yes loads it through
        // carga, while no, or having no save, opens the options panel with the new-game buttons.
        RL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).getInt("ncartas",0)!=0) {
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(MainActivity.this);
                    dialogo.setMessage(getString(R.string.partidagrabada))
                            .setPositiveButton(getString(R.string.si),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo, int id) {
                                             if (!pausado){
                                                pausado = true;
                                                intent = new Intent(MainActivity.this, Activity1SE.class);
                                                intent.putExtra("Cargar", true);
                                                intent.putExtra("Demo", false);
                                                intent.putExtra("Height", oHeight());
                                                intent.putExtra("Width", oWidth());
                                                intent.putExtra("StatusBar",StatusBar());
                                                 carga();
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo, int id) {
                                            findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
                                        }
                                    });
                    alertDialog = dialogo.create();
                    alertDialog.show();
                }
                else {
                    findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        // Result code 102 reopens the options panel on return.
        findViewById(R.id.mpersonalizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pausado){
                    pausado=true;
                    Intent nuevoform = new Intent(MainActivity.this,personalizar.class);
                    startActivityForResult(nuevoform, 102);
                }
            }
        });


        // Result code 101 lets onActivityResult start a demo game if the help screen asks for one.
        RL6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pausado){
                    pausado=true;
                    Intent nuevoform = new Intent(MainActivity.this, Ayuda.class);
                    startActivityForResult(nuevoform, 101);
                }
            }
        });

        // Continues the saved game directly, or shows a toast when there is none.
        RL4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).getInt("ncartas",0)!=0) {
                    if (!pausado){
                        pausado=true;
                        intent = new Intent(MainActivity.this, Activity1SE.class);
                        intent.putExtra("Cargar",true);
                        intent.putExtra("Demo", false);
                        intent.putExtra("Height", oHeight());
                        intent.putExtra("Width", oWidth());
                        intent.putExtra("StatusBar",StatusBar());
                        carga();

                    }}
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.nograbada), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Classic and Vegas both go through initpartida and differ only in PTipo.
        findViewById(R.id.mclasica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initpartida(false);
            }
        });

        findViewById(R.id.mvegas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initpartida(true);
            }
        });

        // Records screen; code 999 only clears pausado on return.
        RL5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pausado){
                    pausado=true;
                    Intent nuevoform = new Intent(MainActivity.this, records1.class);
                    startActivityForResult(nuevoform, 999);
                }
            }
        });

    }

    /**
     * Starts a new game; vegas is passed as PTipo and is true for the Vegas button.
     */
    private void initpartida(boolean vegas){
        // The guard stops a double tap from building a second launch while one is pending.
        if (!pausado){
            pausado=true;
            intent = new Intent(MainActivity.this, Activity1SE.class);
            intent.putExtra("Cargar",false);
            intent.putExtra("Demo", false);
            intent.putExtra("PTipo", vegas);
            // The usable window size in the current orientation is passed on, so the game does not
            // measure it itself.
            intent.putExtra("Height", oHeight());
            intent.putExtra("Width", oWidth());
            intent.putExtra("StatusBar", StatusBar());
            carga();
        }
    }

    /**
     * Code 100 is the return from the game. It restarts the elapsed-time clock, hides the overlays
     * and reads Anuncioi and Anuncioex from preferences. Anuncioi 0 or 1 shows the first ready
     * slot in order 1, 4, 2; any other value shows slot 6 only when anuncioex allows it. Example:
     * Anuncioi 0 with slot 1 empty and slot 4 ready shows slot 4.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            time=Calendar.getInstance().getTimeInMillis();
            findViewById(R.id.opcs_layout).setVisibility(View.GONE);
            pausado = false;
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            findViewById(R.id.blackLayout).setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
            anuncioi = settings.getInt("Anuncioi", -1);
            anuncioex=settings.getBoolean("Anuncioex",false);
            anunciof=false;
            Depuracion("mllad:"+anuncioi+" "+anunciof,false);
                if (anuncioi == 0 || anuncioi == 1) {
                   Depuracion("Dev_ad1:"+interstitial,false);
                   Depuracion("Dev_ad2:"+interstitial2,false);
                   Depuracion("Dev_ad4:"+interstitial4,false);
                    if(interstitial != null){
                        Depuracion("Dev_ad_1",false);
                        interstitial.show(this);
                        // anunciof makes the next carga launch the game at once, with no waiting
                        // overlay.
                        anunciof = true;
                    }
                    else if (interstitial4 != null){
                        Depuracion("Dev_ad_4",false);
                        interstitial4.show(this);
                        anunciof = true;
                    }
                    else if(interstitial2 != null){
                        Depuracion("Dev_ad_2",false);
                        interstitial2.show(this);
                        anunciof = true;
                    }
                }
            else
                if (anuncioex&&interstitial6!=null){
                    Depuracion("Dev_ad_6",false);
                    interstitial6.show(this);
                    anunciof=true;
                    anuncioex=false;
                }
            }
            else {
                // Other codes just release pausado; a demo request from help starts the game
                // directly without carga or a result code.
                if (requestCode == 101) {
                    pausado = false;
                    if (data!=null)
                    if (data.getBooleanExtra("demo",false)){
                        Intent aqui=new Intent(this,Activity1SE.class);
                        aqui.putExtra("Cargar", false);
                        aqui.putExtra("Demo", true);
                        aqui.putExtra("Height", oHeight());
                        aqui.putExtra("Width", oWidth());
                        aqui.putExtra("StatusBar",StatusBar());
                        startActivity(aqui);
                    }
                }
                else if (requestCode == 102) {
                    pausado = false;
                    findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
                }
                else if (requestCode == 999) {
                    pausado = false;
                }
                else if (requestCode == 900) {
                    pausado = false;
                }
            }
    }

    /**
     * Back is ignored while the progress overlay shows a pending launch; otherwise it closes the
     * options panel first and only then finishes.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.progressLayout).getVisibility()==View.GONE){
            if (findViewById(R.id.opcs_layout).getVisibility() == View.VISIBLE)
                findViewById(R.id.opcs_layout).setVisibility(View.GONE);
            else
                finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The saved-game label is refreshed on every start, because a game played since may have saved
     * or cleared one.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE).getInt("ncartas",0)!=0) {
                ((TextView) findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
                findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);}
                    else
                        findViewById(R.id.TVGrab).setVisibility(View.GONE);
    }

    /**
     * Refills only while no retry timer runs: slots 2 and 6 when empty and idle, and slot 4 only
     * when slots 1 and 4 are both empty and idle.
     */
    @Override
    public void onResume() { // Solicitar de nuevo anuncios
        super.onResume();
        if (timer2 == null) {
            Depuracion("mll_onr:"+reintentos6+" "+interstitial6,false);
            if (interstitial2 == null && !isloading2)
               requestNewInterstitial2();
            if (interstitial6 == null && !isloading6)
               requestNewInterstitial6();
            if (interstitial == null && !isloading&&interstitial4 == null && !isloading4){
               requestNewInterstitial4();
            }
        }
        // Recovery check, skipped while the black overlay shows. When Rootncartas is not 0 and
        // Rootonline is false, the user is offered a resume that goes through carga, and no clears
        // the key; when Rootonline is true, the key is cleared at once.
        if (findViewById(R.id.blackLayout).getVisibility() == View.GONE){
            SharedPreferences opc = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
            if (opc.getInt("Rootncartas",0)!=0){
                if (!opc.getBoolean("Rootonline",false)){
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setMessage(getString(R.string.recuperar)).setCancelable(false)
                            .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    intent = new Intent(MainActivity.this, Activity1SE.class);
                                    intent.putExtra("Cargar", false);
                                    intent.putExtra("Demo", false);
                                    intent.putExtra("Height", oHeight());
                                    intent.putExtra("Width", oWidth());
                                    intent.putExtra("StatusBar",StatusBar());
                                    carga();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    SharedPreferences k = getSharedPreferences("SolitarioEsp", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = k.edit();
                                    editor.putInt("Rootncartas", 0);
                                    editor.commit();
                                }
                            });
                    alertDialog = dialogo1.create();
                    alertDialog.show(); }
                else {
                    SharedPreferences.Editor editor = opc.edit();
                    editor.putInt("Rootncartas", 0);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Dismisses any dialog and aborts a pending delayed launch. Clearing waiting means a tick
     * already queued by MyTimerTask does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        if (waiting) {
            pausado = false;
            waiting = false;
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            timer.cancel();
            timer = null;
        }
        // The shared retry timer is stopped, and each interstitial slot that hit maxr or is empty
        // and idle gets its counter reset and a fresh request; the banner is reloaded only if it
        // hit maxr.
        if (timer2 != null) {
            Depuracion("mllad_anula2:"+reintentos2+" "+reintentos4,false);
            timer2.cancel();
            timer2 = null;
        }
        if (reintentos6 >= maxr)
        {reintentos6 = 0;requestNewInterstitial6();}
        else if (interstitial6 == null && !isloading6) {
            reintentos6 = 0;
            requestNewInterstitial6();}

        if (reintentos2>=maxr) {
            reintentos2 = 0;
            requestNewInterstitial2();
        } else if (interstitial2 == null && !isloading2){
            reintentos2 = 0;
            requestNewInterstitial2();}

        if (reintentos4>=maxr){
            reintentos4=0;
            requestNewInterstitial4();}
        else if (interstitial == null && !isloading&&interstitial4 == null && !isloading4){
             reintentos4=0;
             requestNewInterstitial4();
        }

        if (reintentosb>=maxr) {
            reintentosb = 0;
            requestNewBanner(adView);
        }
    }
    /**
     * Fires after the delay chosen in carga and starts the game with request code 100, then stops
     * its own timer. The work runs on the UI thread, like onPause, so the two cannot interleave.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // waiting is cleared before the launch, so a repeat tick or a later onPause
                    // cannot start the game twice, and a tick after onPause starts nothing.
                    if (waiting){
                        waiting = false;
                        intent.putExtra("Anuncioi", 0);
                        intent.putExtra("Anunciof", anunciof);
                        intent.putExtra("AnuncioEx", anuncioex);
                        startActivityForResult(intent, 100);
                        // Cancelling from inside the tick ends the repeating schedule that carga
                        // set up.
                        timer.cancel();
                        timer = null;
                    }
                }
            });
        }
    }

    /**
     * Fetches the promo settings: posts prob, the package name and a fixed Android field,
     * form-encoded, and parses only the first line of the reply as JSON. The h and w given here
     * pass on to DownloadImageTask.
     */
    class getAnuncio extends AsyncTask<Double,Void,String> {
        private int w;
        private int h;
        public getAnuncio(int _h,int _w){
            w=_w;
            h=_h;
        }
        @Override
        protected void onPreExecute(){}
        @Override
        protected String doInBackground(Double... params){
            HttpURLConnection connection=null;
            try{
                double prob=params[0];
                String data  = URLEncoder.encode("prob", "UTF-8") + "=" + URLEncoder.encode(Double.toString(prob), "UTF-8");
                data += "&" + URLEncoder.encode("App", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
                data += "&" + URLEncoder.encode("Android", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(2), "UTF-8");
                Depuracion("Anuncios_sql_get_1:"+data,false);
                URL url = new URL("https://www.developer-site.example/php/GET_Anuncios.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                Depuracion("Anuncios_sql_w",false);
                String line = reader.readLine();
                boolean dat=false;
                if (line != null) {
                    Depuracion("Anuncios_sql_line:"+line,false);
                    dat=true;
                    sb.append(line);
                }
                Depuracion("Anuncios_sql_dat:"+dat,false);
                // Fields are emptied before parsing, so an empty reply leaves empty strings, which
                // onPostExecute treats as no image.
                rutaES="";
                rutaEN="";
                imagenES="";
                imagenEN="";
                imagenES2="";
                imagenEN2="";
                if (dat) {
                    JSONObject json = new JSONObject(sb.toString());
                    rutaES = json.getString("RutaES");
                    rutaEN = json.getString("RutaEN");
                    imagenES = json.getString("ImagenES");
                    imagenEN = json.getString("ImagenEN");
                    imagenES2 = json.getString("ImagenES2");
                    imagenEN2 = json.getString("ImagenEN2");
                    // Any non-zero admelele value counts as true.
                    admelele = json.getInt("admelele") != 0;

                    Depuracion(rutaES,false);
                    reader.close();
                    return sb.toString();}
                reader.close();
                return null;
            }
            catch(Exception e){
                if (connection != null) {
                    connection.disconnect();
                }
                // Any failure, including a missing JSON key, returns null, and onPostExecute then
                // shows the strip with the built-in image.
                return null;
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        /**
         * Clears both images, then downloads the current language's pair. Image 2 is fetched with
         * im2 true, and image 1 is told whether an image 2 is coming so it can wait for it.
         * Example: only ImagenES set starts one task with numim 1 and im2 false; with both empty
         * no task starts and the strip stays hidden.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Depuracion("onPostExecute:" + imagenES + " " + imagenES2, false);
                ad1 = null;ad2 = null;
                if (getString(R.string.idioma).equals("es")) {
                    if (!imagenES2.equals(""))
                        new DownloadImageTask(true,2,h,w).execute(imagenES2);
                    if (!imagenES.equals(""))
                        new DownloadImageTask(!imagenES2.equals(""),1,h,w).execute(imagenES);
                } else {
                    if (!imagenEN2.equals(""))
                        new DownloadImageTask(true,2,h,w).execute(imagenEN2);
                    if (!imagenEN.equals(""))
                        new DownloadImageTask(!imagenEN2.equals(""),1,h,w).execute(imagenEN);
                }
            }
            else
                findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the ad settings: posts the package name and version code and parses the first line
     * as JSON. A reply that parses, missing keys aside, replaces Adi, Adf and Mins; anything else
     * leaves them as they were.
     */
    class actAds extends AsyncTask<Double,Void,String> {
        private int tAdi,tAdf,tAdMeta;
        private int tMins;

        @Override
        protected void onPreExecute(){}
        @Override
        protected String doInBackground(Double... params){
            HttpURLConnection connection=null;
            try{
                String data  = URLEncoder.encode("App", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(BuildConfig.VERSION_CODE), "UTF-8");
                URL url = new URL("https://www.developer-site.example/php/GET_Ads.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                boolean dat=false;
                if (line != null) {
                    dat=true;
                    sb.append(line);
                }
                // The sentinels are reset before parsing so a reply that does not parse cannot
                // leave stale values here.
                tAdi=-1;tAdf=-1;tAdMeta=-1;tMins=-1;
                if (dat){
                    JSONObject json = new JSONObject(sb.toString());
                    tAdi=json.getInt("Adi");
                    tAdf=json.getInt("Adf");
                    tAdMeta=json.getInt("AdMeta");
                    tMins=json.getInt("Mins");
                    reader.close();
                    return sb.toString();}
                reader.close();
                return null;
            }
            catch(Exception e){
                if (connection != null) {
                    connection.disconnect();
                }
                return null;
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                recordutils.Adi=tAdi;
                recordutils.Adf=tAdf;
                recordutils.Mins=tMins;
            }
        }
    }

    /**
     * Downloads one promo image; numim 1 fills ad1 and any other value fills ad2, and im2 says
     * whether the pair also needs ad2.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        boolean im2;
        int numim,h,w;

        public DownloadImageTask(boolean _im2,int _numim,int _h,int _w) {
            numim=_numim;
            im2=_im2;
            h=_h;
            w=_w;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Depuracion("ondoBmp:"+urldisplay,false);
            Bitmap bmp = null;
            // try-with-resources closes the stream; any error returns null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Depuracion("Error_doBmp:"+e.getMessage(),false);
                Log.e("Error", e.getMessage()); e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            if (result!=null){
                Depuracion("onPostimg:"+numim+" "+im2,false);
                if (numim==1)
                    ad1=result;
                else
                    ad2=result;
                // Whichever task finishes last draws the strip: ad1 must be present, plus ad2 when
                // one was expected. Example: ad2 arrives first and waits; when ad1 arrives, both
                // are present, so adbmp runs and adweb turns true.
                if (ad1!=null&&(!im2||ad2!=null)) {
                    adweb=true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adbmp(admelele,ad1,ad2,h,w);
                            findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            else {
                // A failed download shows the strip with what adbmp last drew, and adweb stays
                // false unless the strip was already drawn from downloads.
                findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                Depuracion("onPostimg_null",false);
            }
        }
    }

    /**
     * Ticks every 10 s on the UI thread. Each interstitial slot that hit maxr, or is empty and
     * idle, gets its counter reset and a fresh request; the banner is reloaded only after maxr.
     */
    class MyTimerTask2 extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Depuracion("mllad_timer:"+reintentos2+" "+reintentos4+" "+reintentosb,false);
                    if (reintentos2>=maxr) {
                        reintentos2 = 0;
                        Depuracion("mllad_r2",false);
                        requestNewInterstitial2();
                    } else if (recordutils.interstitial2 == null && !recordutils.isloading2) {
                        reintentos2 = 0;
                        Depuracion("mllad_r2",false);
                        requestNewInterstitial2();
                    }
                    if (reintentos6>=maxr) {
                        reintentos6 = 0;
                        Depuracion("mllad_r6",false);
                        requestNewInterstitial6();
                    } else if (recordutils.interstitial6 == null && !recordutils.isloading6) {
                        reintentos6 = 0;
                        Depuracion("mllad_r6",false);
                        requestNewInterstitial6();
                    }
                    if (reintentos4>=maxr) {
                        reintentos4 = 0;
                        Depuracion("mllad_r4",false);
                        requestNewInterstitial4();
                    } else if (recordutils.interstitial == null && !recordutils.isloading&&recordutils.interstitial4 == null && !recordutils.isloading4) {
                        reintentos4 = 0;
                        requestNewInterstitial4();}
                    if (reintentosb>=maxr) {
                        reintentosb = 0;
                        requestNewBanner(adView);
                    }
                    // The timer stops itself once all four counters are 0 after a tick, so it
                    // keeps running only while some slot is between 1 and maxr-1 failures; a later
                    // run of failures starts a new timer.
                    if (timer2!=null)
                        if (reintentosb==0&&reintentos4==0&&reintentos2==0&&reintentos6==0){
                            Depuracion("mllad_anula", false);
                        timer2.cancel();timer2=null;        }

                }
            });
        }
    }
}
