package com.mopub.android.pub.fbnative;

import android.content.Context;
import android.text.TextUtils;

import com.android.starry.sky.App;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.special.ads.InterstitialAd;
import com.mopub.special.ads.InterstitialLoadListener;

import java.util.ArrayList;

public final class InterstitialPresenter implements AdLoadListener<BaseInterstitialAd> {
    /** 请求广告的槽位id  */
    public final String slotId;

    public final InterstitialLoadListener listener;

    /** 针对一个槽位可以配置不同的dsp广告源，这里代表具体的配置顺序 */
    public int index;

    /** 这里代表具体的Dsp类型，如：adMob、mPub、fb等  */
    public String dspName = "";

    /** 代表唯一标识的adUnitId，adMob、mPub、fb其一  */
    public String adUnitId = "";

    public final Context context;

    public int fbConfigCount;
    public int adMobConfigCount;
    public int moPubConfigCount;



    public InterstitialPresenter(Context context, String slotId, InterstitialLoadListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(BaseInterstitialAd baseAd) {
        // baseAd may be null here and is still wrapped and passed on.
        LogUtil.INSTANCE.i("Interstitial ad loaded , slotId = " + (baseAd == null ? null : baseAd.getSlotId()));
        listener.onAdLoaded(new InterstitialAd(baseAd));
    }

    @Override
    public void onAdError(String error, String slotId, String adType) {
        LogUtil.INSTANCE.w("Interstitial ad load error " + error + ", slotId = " + slotId + "，adType = " + adType);
        EventReporter.INSTANCE.reportAdFlowError(slotId, adType, error);
        // Each failure moves on to the next entry in the slot's sequence flow. The chain ends when
        // checkConfig finds index past the last entry and reports that to the listener.
        index++;
        loadAd();
    }

    /**
     * Resolves the sequence-flow entry at index into dspName and adUnitId. Every false return has
     * already notified the listener, so callers only return. A null or empty dspName fails; a null
     * adUnitId becomes "" and passes.
     */
    public boolean checkConfig() {
        LogUtil.INSTANCE.i("Interstitial check config");
        // Checked first, so an offline device fails before the config is read.
        if (!NetworkUtil.INSTANCE.isNetworkAvailable(context)) {
            listener.onAdError("Network Error");
            LogUtil.INSTANCE.w("Network Error");
            return false;
        }
        AdConfig adConfig = ConfigManager.INSTANCE.getConfig().getAdConfig(slotId);
        if (adConfig != null) {
            ArrayList<AdUnitConfig> sequenceFlow = adConfig.getSequenceFlow();
            if (sequenceFlow.isEmpty()) {
                listener.onAdError("load failed sequenceFlow is null");
                LogUtil.INSTANCE.w("config error sequenceFlow = " + sequenceFlow);
                return false;
            }
            if (index >= sequenceFlow.size()) {
                listener.onAdError("load failed index >= " + sequenceFlow.size());
                LogUtil.INSTANCE.w("config error index out " + sequenceFlow.size());
                return false;
            }
            AdUnitConfig adUnitConfig = sequenceFlow.get(index);
            String dspName = adUnitConfig.getDspName();
            if (dspName == null) {
                dspName = "";
            }
            if (!TextUtils.isEmpty(dspName)) {
                this.dspName = dspName;
            } else {
                LogUtil.INSTANCE.w("config error dspName = " + dspName);
                listener.onAdError("load failed dspName = " + dspName);
                return false;
            }
            String adUnitId = adUnitConfig.getAdUnitId();
            if (adUnitId == null) {
                adUnitId = "";
            }
            this.adUnitId = adUnitId;
            return true;
        } else {
            // Only a missing slot config is also sent to reportRequestError.
            EventReporter.INSTANCE.reportRequestError(slotId, "load failed adConfig is null");
            listener.onAdError("load failed adConfig is null");
            LogUtil.INSTANCE.i("load failed adConfig is null");
            return false;
        }
    }



    /**
     * Starts from the current index, which is never reset, so a second call resumes after the last
     * entry tried.
     */
    public void loadAd() {
        if (!checkConfig()) {
            return;
        }
        final BaseAdPresenter<BaseInterstitialAd> adPresenter = InterstitialEngineFactory.Companion.create(context, dspName, adUnitId, slotId, this);

        if (adPresenter != null) {
            LogUtil.INSTANCE.i("Interstitial start load index = " + index + ",slotId = " + slotId);
            EventReporter.INSTANCE.reportAdLoadStart(slotId + " : " + dspName);
            CacheStore cache = CacheStore.getInstance(App.Companion.getContext());
            CountConfig countConfig = ConfigManager.INSTANCE.getConfig().getCountConfig();
            String cacheAdMob = cache.get("admob_count");
            String cacheMoPub = cache.get("mopub_count");
            String cacheFB = cache.get("fb_count");
            LogUtil.INSTANCE.d("cache count cacheAdMob = " + cacheAdMob + ",cacheMoPub = " + cacheMoPub + ",cacheFB = " + cacheFB);
            // Without a count config, the caps keep their previous values, initially 0, so any
            // cached count meets them.
            if (countConfig != null) {
                fbConfigCount = countConfig.getFbCount();
                adMobConfigCount = countConfig.getAdMobCount();
                moPubConfigCount = countConfig.getMoPubCount();
                LogUtil.INSTANCE.d("config count fbConfigCount = " + fbConfigCount + ",adMobConfigCount = " + adMobConfigCount + ",moPubMobConfigCount = " + moPubConfigCount);
            }
            // The whole request fails only when all three cached counts have reached their caps.
            // Otherwise a capped source is skipped below.
            if (cacheAdMob != null && cacheMoPub != null && cacheFB != null && Integer.parseInt(cacheAdMob) >= adMobConfigCount && Integer.parseInt(cacheMoPub) >= moPubConfigCount && Integer.parseInt(cacheFB) >= fbConfigCount) {
                LogUtil.INSTANCE.w("Excessive number of requests a day");
                listener.onAdError("Excessive number of requests a day");
                return;
            }
            if (dspName.equals(AdSource.AdmobInters.name())) {
                // A capped source is skipped by advancing index and recursing, with no error
                // reported. parseInt throws if the cached text is not a number.
                if (cacheAdMob != null && Integer.parseInt(cacheAdMob) >= adMobConfigCount) {
                    index++;
                    loadAd();
                    return;
                }
                adPresenter.load();
                // The count rises when the load starts, not when it succeeds, so failed requests
                // also use up the cap.
                int admobCount = CountStore.INSTANCE.getInt("admob_count") + 1;
                CountStore.INSTANCE.putInt("admob_count", admobCount);
                LogUtil.INSTANCE.i("AdMobCount = " + admobCount);
                if (adMobConfigCount <= admobCount) {
                    LogUtil.INSTANCE.i("save admob count");
                    // The cache entry is written once the running count reaches the cap and is
                    // kept for 24 * 60 * 60 = 86400. While it exists, this source is skipped.
                    cache.put("admob_count", admobCount + "", 24 * 60 * 60);

                }
            } else if (dspName.equals(AdSource.MoPubInters.name())) {
                if (cacheMoPub != null && Integer.parseInt(cacheMoPub) >= moPubConfigCount) {
                    index++;
                    loadAd();
                    return;
                }
                // On first use the MoPub SDK is initialized with this ad unit id, and the load
                // waits for SdkInitCallback. The count below still rises right away.
                if (!MoPub.isSdkInitialized()) {
                    SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
                    SdkConfiguration sdkConfiguration = builder.build();
                    MoPub.initializeSdk(context, sdkConfiguration, new SdkInitCallback(adPresenter));
                } else {
                    adPresenter.load();
                }
                int moPubCount = CountStore.INSTANCE.getInt("mopub_count") + 1;
                CountStore.INSTANCE.putInt("mopub_count", moPubCount);
                LogUtil.INSTANCE.i("MoPubCount = " + moPubCount);
                if (moPubConfigCount <= moPubCount) {
                    LogUtil.INSTANCE.i("save mopub count");
                    cache.put("mopub_count", moPubCount + "", 24 * 60 * 60);

                }
            } else if (dspName.equals(AdSource.FacebookInters.name())) {
                if (cacheFB != null && Integer.parseInt(cacheFB) >= fbConfigCount) {
                    index++;
                    loadAd();
                    return;
                }
                adPresenter.load();
                int fbCount = CountStore.INSTANCE.getInt("fb_count") + 1;
                CountStore.INSTANCE.putInt("fb_count", fbCount);
                LogUtil.INSTANCE.i("FBCount = " + fbCount);
                if (fbConfigCount <= fbCount) {
                    LogUtil.INSTANCE.i("save fb count");
                    cache.put("fb_count", fbCount + "", 24 * 60 * 60);
                }
            }

        } else {
            // A dspName that the factory cannot build fails like a source that failed to load.
            onAdError("load failed dspName = " + dspName, slotId, dspName);
        }
    }


    @Override
    public void onAdClick() {
        LogUtil.INSTANCE.i("Interstitial ad click,");
        listener.onAdClick();
    }

    @Override
    public void onAdClose() {
        LogUtil.INSTANCE.i("Interstitial ad close");
        listener.onAdClose();
    }


    /** Starts the pending load once the MoPub SDK has finished initializing. */
    private static final class SdkInitCallback implements SdkInitializationListener {
        private final BaseAdPresenter presenter;

        SdkInitCallback(BaseAdPresenter presenter) {
            this.presenter = presenter;
        }
        @Override
        public final void onInitializationFinished() {
            presenter.load();
        }
    }
}
