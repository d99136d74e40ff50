/*
 * Drives TorneRelAdsManager's script-facing ad commands against the ad SDK classes used in this
 * build, on a launcher activity started fresh before each test. Results come from the log:
 * script() first runs the main looper, where the managers post their script calls, and then
 * returns every callNativeFunc message so far, in order. Tests check the exportAd, lookAdShow and
 * lookAdRes calls and, for banner and feed ads, the views placed in the engine's layout.
 * LineItem.setFill sets what a unit id loads as, and an empty unit id makes the load fail.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbetia.pdk.runfast.AppActivity;
import com.belbetia.pdk.runfast.R;
import com.belbetia.pdk.runfast.SplashAdActivity;
import com.belbetia.pdk.runfast.StartTest;
import com.tornerel.ads.core.api.ad.SplashAd;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.internal.LineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The script's ad commands, each from the start, on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdCommandsTest {
    private AppActivity activity;

    @Before
    public void start() {
        // setupActivity runs onCreate, so the ad manager is initialised with this activity before
        // each test.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    private static void idle() {
        // Runs the tasks now due on the main looper without moving its clock. Delayed work, such
        // as the splash countdown, needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script calls Java has made, after running what is queued. */
    private static List<String> script() {
        idle();
        // The log keeps every message since the test began, so later checks index past earlier
        // calls.
        return StartTest.logs("callNativeFunc");
    }

    private static String exported(String type, String unitId) {
        // This is the exportAd call for a unit with the default fill, whose eCPM is 10 and network
        // id 1. For example, exported("banner","banner-1") ends in "unitId":"banner-1"}').
        return "cc.douzi.NativeManager.exportAd('{\"type\":\"" + type + "\",\"ecpm\":10,\"networkId\":1,\"unitId\":\"" + unitId + "\"}')";
    }

    private SplashAdActivity splash(String adIndex) {
        // showSplashAd shows nothing itself; it starts SplashAdActivity.
        TorneRelAdsManager.showSplashAd(adIndex, "scene-1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the intent is taken from the
        // launcher's queue and the splash activity is built and set up by hand.
        return Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
    }

    @Test
    public void splashAdShowsClosesAndAnswersTheScript() {
        SplashAdActivity splash = splash("splash-1");
        // Running the looper lets the load finish and puts one ad view in the container.
        idle();
        FrameLayout container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertFalse(splash.isFinishing());
        // Moving the clock by the countdown ends the ad: the view is removed, the activity
        // finishes, and the script gets a plain '1', unlike the JSON reply after a rewarded video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.COUNTDOWN_MS));
        assertEquals(0, container.getChildCount());
        assertTrue(splash.isFinishing());
        assertEquals("[cc.douzi.NativeManager.lookAdRes('1')]", script().toString());
    }

    @Test
    public void splashAdThatFailsToLoadFinishesWithZero() {
        // An empty ad index fails the load, yet the splash activity still finishes and answers
        // '0'.
        SplashAdActivity splash = splash("");
        assertEquals("[cc.douzi.NativeManager.lookAdRes('0')]", script().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rewardedVideoShowsRewardsReloadsAndShowsTheReadyAdNext() {
        // One play sends three calls, in this order: exportAd when shown, lookAdShow with the
        // eCPM, act id 7 and platform code, then lookAdRes with '1' and the eCPM.
        TorneRelAdsManager.playVideo("video-1", true, "scene-2", 7);
        List<String> calls = script();
        assertEquals(exported("rewardedVideo", "video-1"), calls.get(0));
        assertEquals("cc.douzi.NativeManager.lookAdShow('{\"ecpm\":10,\"act_id\":7,\"platcode\":1}')", calls.get(1));
        assertEquals("cc.douzi.NativeManager.lookAdRes('{\"res\":\"1\",\"ecpm\":10}')", calls.get(2));
        assertEquals(3, calls.size());

        // The manager reloaded after the first play, so this play shows at once. Its three calls
        // follow at indexes 3 to 5, and index 4, its lookAdShow, carries the new act id 8.
        TorneRelAdsManager.playVideo("video-1", true, "scene-2", 8);
        calls = script();
        assertEquals(6, calls.size());
        assertTrue(calls.get(4).contains("\"act_id\":8"));
    }

    @Test
    public void rewardedVideoOffFailedAndPreloaded() {
        // With the second argument false, nothing plays and the script hears nothing, not even a
        // failure.
        TorneRelAdsManager.playVideo("video-off", false, "scene", 1);
        assertTrue(script().isEmpty());

        // An empty unit fails to load and sends only lookAdRes('0'), with no exportAd or
        // lookAdShow.
        TorneRelAdsManager.playVideo("", true, "scene", 1);
        assertEquals("[cc.douzi.NativeManager.lookAdRes('0')]", script().toString());

        TorneRelAdsManager.preLookAd("video-pre");
        // There is still one call, the earlier '0', so preLookAd loads without telling the script
        // anything.
        assertEquals(1, script().size());
        TorneRelAdsManager.playVideo("video-pre", true, "scene", 2);
        // The preloaded unit's exportAd comes right after, at index 1.
        assertEquals(exported("rewardedVideo", "video-pre"), script().get(1));
    }

    @Test
    public void rewardedVideoEcpmComesFromTheSecondaryLineItemOfMediatingNetworks() {
        // Each play adds three calls, so the plays start at indexes 0, 3 and 6.
        LineItem.setFill("video-mobrain", Network.MOBRAIN, 5f, new SecondaryLineItem(12.7));
        LineItem.setFill("video-topon", Network.TOPON, 6.9f, null);
        LineItem.setFill("video-direct", Network.TOUTIAO, 3.5f, new SecondaryLineItem(40));
        TorneRelAdsManager.playVideo("video-mobrain", true, "scene", 1);
        TorneRelAdsManager.playVideo("video-topon", true, "scene", 1);
        TorneRelAdsManager.playVideo("video-direct", true, "scene", 1);
        List<String> calls = script();
        // For MOBRAIN the secondary line item's eCPM is used, 12.7 cut to 12, and the platform
        // code is 2.
        assertEquals("cc.douzi.NativeManager.lookAdShow('{\"ecpm\":12,\"act_id\":1,\"platcode\":2}')", calls.get(1));
        assertEquals("cc.douzi.NativeManager.lookAdRes('{\"res\":\"1\",\"ecpm\":12}')", calls.get(2));
        // TOPON has no secondary, so its own 6.9 gives 6 (truncated, not rounded), with platform
        // code 4.
        assertEquals("cc.douzi.NativeManager.lookAdShow('{\"ecpm\":6,\"act_id\":1,\"platcode\":4}')", calls.get(4));
        // For TOUTIAO the line item's own 3.5 gives 3, with platform code 1, even though a
        // secondary of 40 is set.
        assertEquals("cc.douzi.NativeManager.lookAdShow('{\"ecpm\":3,\"act_id\":1,\"platcode\":1}')", calls.get(7));
    }

    @Test
    public void interstitialShowsAndPreloadedOneShowsWhenAsked() {
        TorneRelAdsManager.showInterstitialAd("inter-1", "scene-3");
        // A shown interstitial sends only its exportAd; the close that follows sends nothing to
        // the script.
        assertEquals("[" + exported("interstitial", "inter-1") + "]", script().toString());

        TorneRelAdsManager.preInterstitialAd("inter-2");
        // Still one call, so preInterstitialAd loads without telling the script anything; the show
        // then exports inter-2 at index 1.
        assertEquals(1, script().size());
        TorneRelAdsManager.showInterstitialAd("inter-2", "scene-3");
        assertEquals(exported("interstitial", "inter-2"), script().get(1));
    }

    @Test
    public void bannerShowsHidesAndReusesItsContainer() {
        FrameLayout frame = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The engine's layout is the first child of the window's content frame, and ad containers
        // are added inside it.
        ViewGroup engine = (ViewGroup) frame.getChildAt(0);
        TorneRelAdsManager.showBannerAd("banner-1", false);
        idle();
        // A false second argument adds no container to the engine's layout.
        assertEquals(0, engine.getChildCount());

        TorneRelAdsManager.showBannerAd("banner-1", true);
        assertEquals("[" + exported("banner", "banner-1") + "]", script().toString());
        // A true second argument adds the banner container to the engine's layout exactly once.
        assertEquals(1, engine.getChildCount());
        ViewGroup container = engine.findViewById(R.id.banner_ad_container);
        View banner = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        // The container holds the BannerAdView, which holds the shown view. That view is sized
        // from BANNER_320_50 in dp times the activity's density, so at density 2 it is 640 by 100
        // pixels.
        assertEquals((int) (320 * density), banner.getLayoutParams().width);
        assertEquals((int) (50 * density), banner.getLayoutParams().height);

        TorneRelAdsManager.hideBanner();
        // hideBanner empties the container but leaves it in the layout.
        assertEquals(0, container.getChildCount());
        TorneRelAdsManager.showBannerAd("banner-1", true);
        // Showing again loads the banner anew, giving a second exportAd, inside the same container
        // rather than a new one.
        assertEquals(2, script().size());
        assertEquals(1, engine.getChildCount());
        assertEquals(1, container.getChildCount());

        AppActivity again = Robolectric.setupActivity(AppActivity.class);
        TorneRelAdsManager.showBannerAd("banner-1", true);
        idle();
        // After a new activity is created, the banner goes into that activity's container, so the
        // manager follows the latest activity set in onCreate.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.banner_ad_container)).getChildCount());
    }

    @Test
    public void feedAdLoadsFirstThenShowsPaddedAndScaledAndHides() {
        TorneRelAdsManager.preLookFeedAd("feed-1", 300, 200, 40, 0.8f);
        // preLookFeedAd loads without telling the script anything, and showFeedAd then exports the
        // ad at once.
        assertTrue(script().isEmpty());
        TorneRelAdsManager.showFeedAd("feed-1", 300, 200, 40, 0.8f);
        assertEquals("[" + exported("feedList", "feed-1") + "]", script().toString());

        FrameLayout frame = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup engine = (ViewGroup) frame.getChildAt(0);
        ViewGroup container = engine.findViewById(R.id.feed_ad_container);
        assertEquals(1, container.getChildCount());
        float systemDensity = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        // The fourth argument, 40, becomes the bottom padding of the container's parent, in dp
        // times the system density, not the activity's.
        assertEquals((int) (40 * systemDensity), ((View) container.getParent()).getPaddingBottom());
        // The fifth argument, 0.8, becomes the container's scale.
        assertEquals(0.8f, container.getScaleX(), 0f);

        TorneRelAdsManager.hideFeedAd();
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void feedAdMovesToANewBottomAndToARecreatedActivity() {
        TorneRelAdsManager.preLookFeedAd("feed-2", 320, 200, 10, 1f);
        idle();
        TorneRelAdsManager.showFeedAd("feed-2", 320, 200, 10, 1f);
        ViewGroup first = activity.findViewById(R.id.feed_ad_container);
        View ad = first.getChildAt(0);
        TorneRelAdsManager.showFeedAd("feed-2", 320, 200, 20, 1f);
        assertEquals(0, first.getChildCount());
        // A new bottom moves the same ad view into a new container: the first one is now empty,
        // yet the view's parent carries the same id.
        assertEquals(R.id.feed_ad_container, ((View) ad.getParent()).getId());

        AppActivity again = Robolectric.setupActivity(AppActivity.class);
        TorneRelAdsManager.showFeedAd("feed-2", 320, 200, 10, 1f);
        idle();
        TorneRelAdsManager.showFeedAd("feed-2", 320, 200, 10, 1f);
        // On the recreated activity, the ad ends up in that activity's container after a show, a
        // looper run and a second show.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.feed_ad_container)).getChildCount());
    }

    @Test
    public void feedAdThatFailsToLoadAnswersZero() {
        TorneRelAdsManager.showFeedAd("", 310, 200, 41, 1f);
        // An empty unit id fails to load, so the script gets only '0', with no exportAd.
        assertEquals("[cc.douzi.NativeManager.lookAdRes('0')]", script().toString());
    }

    @Test
    public void formatAdInfoKeepsTheEcpmUntruncated() {
        LineItem.setFill("video-format", Network.MOBRAIN, 7.5f, null);
        TorneRelAdsManager.playVideo("video-format", true, "scene", 1);
        // formatAdInfo writes the line item's own eCPM, 7.5, untruncated, whereas lookAdShow cuts
        // it to a whole number. MOBRAIN gives network id 2.
        assertEquals("cc.douzi.NativeManager.exportAd('{\"type\":\"rewardedVideo\",\"ecpm\":7.5,\"networkId\":2,\"unitId\":\"video-format\"}')",
                script().get(0));
    }
}
