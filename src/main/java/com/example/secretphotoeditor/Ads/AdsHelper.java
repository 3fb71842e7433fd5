/*
 * Wraps Google Mobile Ads and Unity Ads behind one object reached through a static instance. The
 * constructor registers that instance and starts loading two interstitials, while banners and
 * native ads load only when asked for. Every ad event goes to the single AdEventsListener set at
 * that moment, and each forward is skipped when none is set. show() records a tag that the close
 * callback later reports, and the closed ad is then reloaded for its next use. exit() drops the
 * native ad, the listener, the remembered activity and the static instance.
 */
package com.example.secretphotoeditor.Ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.ads.UnityAds;

/**
 * The app's one ad helper. Every screen registers itself as the listener when it comes to the
 * front, and every ad callback goes to the listener set last.
 */
public class AdsHelper {

    /**
     * Ad unit and placement identifiers are passed to the SDKs as they stand; START_AD is the tag
     * reported for the start interstitial.
     */
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
    private static final String UNITY_GAME_ID = "0000000";
    private static final String UNITY_PLACEMENT = "video";
    private static final String START_AD = "start_ad";

    /**
     * Set by the constructor and cleared by exit(), so getInstance() returns null before the first
     * helper is built and after exit().
     */
    private static AdsHelper instance;
    /**
     * True while one of the app's screens is resumed; interstitials show only then.
     */
    public static boolean isInApp;

    private final Context context;
    private final boolean testMode;
    /**
     * The one receiver of every callback below. Replacing it redirects events from ads that are
     * already loading, and each callback checks it for null first.
     */
    private AdEventsListener listener;
    /**
     * These are two separate objects for the same unit, so the start ad and the in-app ad each
     * keep their own loaded state.
     */
    private final InterstitialAd interstitial, startInterstitial;
    /**
     * Holds the tag of the last interstitial shown from either object. onAdClosed reports it, so
     * show() writes it just before showing.
     */
    private String shownTag;
    /**
     * Owned here: it is destroyed when a newer native ad arrives or on exit().
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Remembered by loadUnityAds() for showUnityAd(); it is null until then and again after
     * exit().
     */
    private Activity unityActivity;

    public AdsHelper(Context context, boolean testMode) {
        this.context = context;
        this.testMode = testMode;
        instance = this;
        interstitial = loadInterstitial();
        startInterstitial = loadInterstitial();
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdListener(AdEventsListener listener) {
        this.listener = listener;
    }

    private AdRequest request() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // In test mode the emulator is registered as a test device on every request built here.
        if (testMode) builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        return builder.build();
    }

    private InterstitialAd loadInterstitial() {
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(INTERSTITIAL_ID);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) listener.isInterstitialClosed(shownTag);
                // Reloads right after closing, so the same object is ready for the next show();
                // the tag is reported before the reload starts.
                ad.loadAd(request());
            }
        });
        ad.loadAd(request());
        return ad;
    }

    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) listener.isBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) listener.isBannerFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.isBannerClicked();
            }

            @Override
            public void onAdOpened() {
                // onAdOpened reports isBannerClicked as well, so an open is counted like a click.
                if (listener != null) listener.isBannerClicked();
            }
        });
        // Each call builds a new AdView, starts it loading and returns it at once, before it has
        // loaded.
        adView.loadAd(request());
        return adView;
    }

    public void getNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(context, NATIVE_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The previous native ad is destroyed before it is replaced, so only the
                        // latest one is held.
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = unifiedNativeAd;
                        if (listener != null) listener.isNativeLoaded(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load is reported as isNativeLoaded(null), so listeners must
                        // handle a null ad.
                        if (listener != null) listener.isNativeLoaded(null);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) listener.isNativeClicked();
                    }
                })
                .build();
        adLoader.loadAd(request());
    }

    /**
     * Shows the interstitial when one is loaded and the app is in front. Returns false otherwise,
     * so the caller goes on at once.
     */
    public boolean showAd(String tag) {
        return show(interstitial, tag);
    }

    public boolean showStartAd() {
        return show(startInterstitial, START_AD);
    }

    private boolean show(InterstitialAd ad, String tag) {
        // Returns false with no side effect when the app is not in front or the ad has not loaded.
        // For example, showAd called right after start-up, before loading ends, returns false and
        // the caller carries on.
        if (!isInApp || !ad.isLoaded()) return false;
        // The tag is stored before show() so that onAdClosed can report which call opened the ad.
        shownTag = tag;
        ad.show();
        // isInterstitialShowed fires right after show() is called, not from an SDK callback.
        if (listener != null) listener.isInterstitialShowed(tag);
        return true;
    }

    public void loadUnityAds(Activity activity) {
        unityActivity = activity;
        // The SDK is initialized once per process; later calls only replace the remembered
        // activity.
        if (!UnityAds.isInitialized()) UnityAds.initialize(activity, UNITY_GAME_ID, testMode);
    }

    public boolean showUnityAd() {
        // Returns false when loadUnityAds() was never called, when exit() cleared the activity, or
        // when the placement is not ready yet.
        if (unityActivity == null || !UnityAds.isReady(UNITY_PLACEMENT)) return false;
        UnityAds.show(unityActivity, UNITY_PLACEMENT);
        return true;
    }

    /**
     * Releases the ads and clears the instance, so the next launch makes a new helper.
     */
    public void exit() {
        // After exit(), callbacks from ads still loading find no listener and are dropped. A new
        // AdsHelper must be built before getInstance() is useful again.
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
        listener = null;
        unityActivity = null;
        instance = null;
    }

    /**
     * Callbacks for every ad kind. The interstitial ones carry the tag given to showAd, or
     * START_AD for the start ad.
     */
    public interface AdEventsListener {
        void isInterstitialClosed(String tag);

        void isInterstitialShowed(String tag);

        void isNativeLoaded(UnifiedNativeAd unifiedNativeAd);

        void isBannerClicked();

        void isNativeClicked();

        void isBannerLoaded();

        void isBannerFailedToLoad();
    }
}
