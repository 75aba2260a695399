package com.mopub.android.pub.fbnative;

import android.content.Context;
import android.text.TextUtils;

import com.android.starry.sky.App;
import com.android.starry.sky.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.special.ads.NativeAd;
import com.mopub.special.ads.NativeLoadListener;

import java.util.ArrayList;

public final class NativePresenter implements NativeAdLoadListener<AdViewHolder> {
    public final Context context;

    /** * 请求广告的槽位id */
    public final String slotId;

    public final NativeLoadListener listener;


    public int layoutId;


    /**
     * 针对一个槽位可以配置不同的dsp广告源，这里代表具体的配置顺序
     */
    public int index;

    /**
     * 这里代表具体的Dsp类型，如：adMob、mPub、fb等
     */
    public String dspName = "";

    /**
     * 代表唯一标识的adUnitId，adMob、mPub、fb其一
     */
    public String adUnitId = "";

    public int fbConfigCount;
    public int adMobConfigCount;
    public int moPubConfigCount;


    public NativePresenter(Context context, String slotId, int layoutId, NativeLoadListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.layoutId = layoutId;
        this.listener = listener;
    }


    @Override
    public void onAdLoaded(AdViewHolder baseAd) {
        // A null baseAd is still wrapped and handed to the listener.
        LogUtil.INSTANCE.i("Native ad loaded," + "slotId = " + (baseAd == null ? null : baseAd.getSlotId()));
        listener.onAdLoaded(new NativeAd(baseAd));
    }

    @Override
    public void onAdError(String error, String slotId, String adType) {
        LogUtil.INSTANCE.w("Native ad load error " + error + "," + "slotId = " + slotId);
        EventReporter.INSTANCE.reportAdFlowError(slotId, adType, error);
        // Each failure advances to the next sequence-flow entry. Once index passes the last entry,
        // checkConfig reports the error to the listener and the chain stops.
        index++;
        loadAd();
    }

    @Override
    public void onAdClose() {
    }

    /**
     * Reads the sequence-flow entry at index into dspName and adUnitId. The listener is told
     * before every false return. An empty or null dspName fails, while a null adUnitId becomes ""
     * and is accepted.
     */
    public boolean checkConfig() {
        LogUtil.INSTANCE.i("native check config");
        // Tested before the config lookup, so being offline fails without reading it.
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
            // Only a missing slot config also goes to reportRequestError.
            EventReporter.INSTANCE.reportRequestError(slotId, "load failed adConfig is null");
            listener.onAdError("load failed adConfig is null");
            LogUtil.INSTANCE.i("load failed adConfig is null");
            return false;
        }

    }

    /**
     * Continues from the current index, which is never reset, so calling again resumes after the
     * last entry tried.
     */
    public void loadAd() {
        if (!checkConfig()) {
            return;
        }
        // The view ids are passed positionally: icon, title, body, choices view, media, call to
        // action.
        NativeViewBuilder viewBuilder = new NativeViewBuilder(R.id.native_ad_icon, R.id.native_ad_title, R.id.native_ad_body, R.id.nad_choices_view, R.id.native_ad_media, R.id.native_ad_call_to_action);
        // A layoutId of 0 is replaced by the default layout and stored, so later waterfall steps
        // reuse it.
        if (layoutId == 0) {
            layoutId = R.layout.layout_native_ad_view;
        }
        final BaseAdPresenter<AdViewHolder> adPresenter = NativeEngineFactory.Companion.create(context, dspName, adUnitId, layoutId, viewBuilder, slotId, this);
        LogUtil.INSTANCE.i("Native start load index = " + index + ",slotId = " + slotId);
        if (adPresenter != null) {
            LogUtil.INSTANCE.i("Interstitial start load " + index);
            EventReporter.INSTANCE.reportAdLoadStart(slotId + " : " + dspName);
            CacheStore cache = CacheStore.getInstance(App.Companion.getContext());
            CountConfig countConfig = ConfigManager.INSTANCE.getConfig().getCountConfig();
            String cacheAdMob = cache.get("admob_count");
            String cacheMoPub = cache.get("mopub_count");
            String cacheFB = cache.get("fb_count");

            LogUtil.INSTANCE.d("cache count cacheAdMob = " + cacheAdMob + ",cacheMoPub = " + cacheMoPub + ",cacheFB = " + cacheFB);
            // With no count config, the caps stay at their earlier values, 0 at first, so any
            // cached count reaches them.
            if (countConfig != null) {
                fbConfigCount = countConfig.getFbCount();
                adMobConfigCount = countConfig.getAdMobCount();
                moPubConfigCount = countConfig.getMoPubCount();
                LogUtil.INSTANCE.d("config count fbConfigCount = " + fbConfigCount + ",adMobConfigCount = " + adMobConfigCount + ",moPubMobConfigCount = " + moPubConfigCount);
            }
            // Fails the request only when all three cached counts are at or over their caps. A
            // single capped source is skipped in its own branch instead.
            if (cacheAdMob != null && cacheMoPub != null && cacheFB != null && Integer.parseInt(cacheAdMob) >= adMobConfigCount && Integer.parseInt(cacheMoPub) >= moPubConfigCount && Integer.parseInt(cacheFB) >= fbConfigCount) {
                LogUtil.INSTANCE.w("Excessive number of requests a day");
                listener.onAdError("Excessive number of requests a day");
                return;
            }
            if (dspName.equals(AdSource.AdmobNative.name())) {
                // Skips a capped source by moving index forward and recursing, without telling the
                // listener. parseInt throws on a non-numeric cached value.
                if (cacheAdMob != null && Integer.parseInt(cacheAdMob) >= adMobConfigCount) {
                    index++;
                    loadAd();
                    return;
                }
                adPresenter.load();
                // Counted as soon as the load is started, so failed loads also count toward the
                // cap.
                int admobCount = CountStore.INSTANCE.getInt("admob_count") + 1;
                CountStore.INSTANCE.putInt("admob_count", admobCount);
                LogUtil.INSTANCE.i("AdMobCount = " + admobCount);
                if (adMobConfigCount <= admobCount) {
                    LogUtil.INSTANCE.i("save admob count");
                    // Written when the running count reaches the cap and kept for 24 * 60 * 60 =
                    // 86400. Its presence makes this source skipped.
                    cache.put("admob_count", admobCount + "", 24 * 60 * 60);
                }
            } else if (dspName.equals(AdSource.MopubNative.name())) {
                if (cacheMoPub != null && Integer.parseInt(cacheMoPub) >= moPubConfigCount) {
                    index++;
                    loadAd();
                    return;
                }
                // Initializes the MoPub SDK with this ad unit id if needed and defers the load to
                // SdkInitCallback. The count below is still raised immediately.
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
            } else if (dspName.equals(AdSource.FacebookNative.name())) {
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
        LogUtil.INSTANCE.i("Native ad click");
        listener.onAdClick();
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
