/*
 * Robolectric tests of how MainActivity routes banner clicks, web-page dialogs, coupon dialogs and
 * upsell dialogs. A BroadcastEntity built by entry() goes through bannerClick or a dialog loader.
 * Each test then reads what came out: the next started intent via opened(), the latest custom
 * toast, the clipboard, JavaScript evaluated in a LinkWebView, an EventBus code, or DataTrace log
 * lines. The web dialogs are driven by calling the "android" JavaScript bridge directly and idling
 * the main looper so posted work runs before each check.
 */
package com.brinevan.anyutube.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BannerEntity;
import com.brinevan.anyutube.entity.BroadcastEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.user.LoginActivity;
import com.brinevan.anyutube.web.LinkWebView;
import com.google.gson.Gson;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BannerAndWebDialogTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Code of the last EventBase that onEvent received while this test object was registered on
     * the default EventBus.
     */
    private int event;

    @Before
    public void start() {
        controller = Screens.startMain();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    @Subscribe
    public void onEvent(EventBase base) {
        event = base.getCode();
    }

    static BroadcastEntity entry(int clickType, String data) {
        return new Gson().fromJson("{\"id\":\"7\",\"picture\":\"\",\"behavior\":{\"clickType\":" + clickType
                + ",\"url\":\"http://localhost/page\",\"data\":" + new Gson().toJson(data) + "}}", BroadcastEntity.class);
    }

    /**
     * Pops the next started intent and reduces it to one comparable string. That is the component
     * class name for explicit intents, the data string for VIEW intents, and the action otherwise.
     * It returns null when nothing was started.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction().equals(Intent.ACTION_VIEW) ? intent.getDataString() : intent.getAction();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins every message logged under the "DataTrace" tag, one per line, for substring checks.
     */
    private static String traces() {
        StringBuilder all = new StringBuilder();
        ShadowLog.getLogsForTag("DataTrace").forEach(item -> all.append(item.msg).append('\n'));
        return all.toString();
    }

    /**
     * Reads the text of the tv_toast view inside the latest toast's custom layout.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void bannerClickFollowsTheClickType() {
        // Type 2 opens the url as it is. Type 1 appends data1 as img and data2 as sign. With only
        // data2, type 1 shows the seven-day tip and goes to "/buy?type=2&coupon=" plus data2.
        // Empty or unparseable data falls back to the bare url.
        activity.bannerClick(entry(2, ""), "");
        assertEquals("http://localhost/page", opened());
        activity.bannerClick(entry(1, "{\"data1\":\"img\",\"data2\":\"sign\"}"), "");
        assertEquals("http://localhost/page?img=img&sign=sign", opened());
        activity.bannerClick(entry(1, "{\"data2\":\"SAVE\"}"), "");
        assertEquals(activity.getString(R.string.seven_day_buy_now_tip), toast());
        assertTrue(opened().endsWith("/buy?type=2&coupon=SAVE"));
        activity.bannerClick(entry(1, "{}"), "");
        assertEquals("http://localhost/page", opened());
        activity.bannerClick(entry(1, "not json"), "");
        assertEquals("http://localhost/page", opened());

        // Type 3 with an object in data1 shows the library dialog. With data1 set to true it shows
        // the exit dialog instead, with its close button hidden and the url loaded in its web
        // view.
        activity.bannerClick(entry(3, "{\"data1\":{\"img\":\"x\"}}"), "");
        assertTrue(activity.libraryAdvDialog.isShowing());
        activity.libraryAdvDialog.dismiss();
        activity.bannerClick(entry(3, "{\"data1\":true}"), "");
        assertTrue(activity.exitAppDialog.isShowing());
        assertEquals(View.GONE, activity.exitAppDialog.findViewById(R.id.iv_close).getVisibility());
        assertEquals("http://localhost/page", shadowOf((LinkWebView) activity.exitAppDialog.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Type 4 fills the coupon dialog with data2 and starts a chooser.
        activity.bannerClick(entry(4, "{\"data1\":\"30%\",\"data2\":\"FRIEND\"}"), "");
        assertEquals("FRIEND", ((TextView) activity.mCouponDialog.findViewById(R.id.tv_coupon)).getText().toString());
        assertEquals(Intent.ACTION_CHOOSER, opened());
    }

    @Test
    public void libraryDialogShowsOnceADayAndItsSubmitOpensThePage() {
        BannerEntity banner = new Gson().fromJson("{\"broadcasts\":[" + new Gson().toJson(entry(3, "{\"data1\":\"i\",\"data2\":\"s\"}")) + "]}", BannerEntity.class);
        // The click on iv_adv is checked after idling, and it stores LIBRARY_TAB_TIME. The second
        // loadImageDialog call right after leaves the dialog hidden.
        activity.loadImageDialog(banner, "up", "click", "show");
        assertTrue(activity.libraryAdvDialog.isShowing());
        activity.libraryAdvDialog.findViewById(R.id.iv_adv).performClick();
        idle();
        assertEquals("http://localhost/page?img=i&sign=s", opened());
        assertFalse(SharedPreferencesUtils.getKey(activity, "LIBRARY_TAB_TIME").isEmpty());
        activity.loadImageDialog(banner, "up", "click", "show");
        assertFalse(activity.libraryAdvDialog.isShowing());
    }

    @Test
    public void exitPageTalksThroughItsBridge() {
        LinkWebView web = activity.exitAppDialog.findViewById(R.id.web_view);
        // The object registered under the name "android" is called directly in place of page
        // script.
        LinkWebView.Bridge bridge = (LinkWebView.Bridge) shadowOf(web).getJavascriptInterface("android");
        activity.loadWebDialog("http://localhost/exit", false, "e", "c");
        bridge.onNotify("initVersionInfo", "");
        idle();
        // initVersionInfo answers with window.versionInfo(1). "dialog-to-buy" opens "/buy?type=2"
        // and closes the dialog.
        assertEquals("window.versionInfo(1)", shadowOf(web).getLastEvaluatedJavascript());
        bridge.onNotify("dialog-to-buy", "{\"to\":\"x\"}");
        idle();
        assertTrue(opened().endsWith("/buy?type=2"));
        assertFalse(activity.exitAppDialog.isShowing());

        // Registration wraps only the second load. With its flag true, "close_activity" dismisses
        // the dialog and posts an EventBase with code 30003.
        EventBus.getDefault().register(this);
        activity.loadWebDialog("http://localhost/exit", true, "e", "c");
        bridge.onNotify("close_activity", "");
        idle();
        EventBus.getDefault().unregister(this);
        assertFalse(activity.exitAppDialog.isShowing());
        assertEquals(30003, event);
    }

    @Test
    public void freeTrialPageTalksThroughItsBridge() {
        LinkWebView web = activity.downloadDaysDialog.findViewById(R.id.web_view);
        LinkWebView.Bridge bridge = (LinkWebView.Bridge) shadowOf(web).getJavascriptInterface("android");
        activity.loadDaysDialog("http://localhost/days", "e", "c", false);
        // Showing the dialog evaluates window.appReload(). For "free-try" with days 3, the reply
        // adds num as the string "3". With no user logged in, initVersionInfo reports login and
        // pro as false.
        activity.downloadDaysDialog.show();
        idle();
        assertEquals("window.appReload()", shadowOf(web).getLastEvaluatedJavascript());
        bridge.onNotify("free-try", "{\"days\":3}");
        idle();
        assertEquals("window.getTryDays({\"days\":3,\"num\":\"3\"})", shadowOf(web).getLastEvaluatedJavascript());
        bridge.onNotify("initVersionInfo", "");
        idle();
        assertEquals("window.refreshLogin({\"login\":false,\"pro\":false})", shadowOf(web).getLastEvaluatedJavascript());
        // "7dialog-to-buy" takes its target from the "to" field and appends "?type=2". In the exit
        // page, the "to" value of "dialog-to-buy" does not appear in the opened url.
        bridge.onNotify("7dialog-to-buy", "{\"to\":\"http://localhost/deal\"}");
        idle();
        assertEquals("http://localhost/deal?type=2", opened());
        // Shown again before "to-login", which opens LoginActivity and leaves the dialog closed.
        activity.downloadDaysDialog.show();
        bridge.onNotify("to-login", "");
        idle();
        assertEquals(LoginActivity.class.getName(), opened());
        assertFalse(activity.downloadDaysDialog.isShowing());
    }

    @Test
    public void couponsCopyAndRandomCouponTraces() {
        // Copying puts the code on the clipboard, shows copy_success, and opens
        // "/buy?type=1&coupon=" followed by the code.
        activity.setCouponDialogCoupon("SAVE20", "20%", "");
        activity.showCouponDialog();
        activity.mCouponDialog.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), toast());
        assertTrue(opened().endsWith("/buy?type=1&coupon=SAVE20"));

        // RANDOM_COUPON with an empty broadcasts list leaves the random coupon dialog hidden. With
        // one entry, the dialog shows once the main looper idles, and its image click follows the
        // entry's click type 2 to the plain url.
        SharedPreferencesUtils.setKey(activity, "RANDOM_COUPON", "{\"broadcasts\":[]}");
        activity.showRandomCouponDiaolg();
        assertFalse(activity.mRandomCouponDialog.isShowing());
        SharedPreferencesUtils.setKey(activity, "RANDOM_COUPON", "{\"broadcasts\":[" + new Gson().toJson(entry(2, "")) + "]}");
        activity.showRandomCouponDiaolg();
        idle();
        assertTrue(activity.mRandomCouponDialog.isShowing());
        activity.mRandomCouponDialog.findViewById(R.id.iv_adv).performClick();
        assertEquals("http://localhost/page", opened());
        String traces = traces();
        // Both the show and the click leave a DataTrace line.
        assertTrue(traces.contains("limit_pop_up1_show") && traces.contains("limit_upgrade1_click"));
    }

    @Test
    public void removeAdExitAndSpeedUpDialogsRoute() {
        // The remove-ads button of the exit bottom sheet opens the remove-ad dialog and logs
        // "exit_pop_ad_free_show". The dialog's login button opens LoginActivity.
        activity.showExitAppBottomDialog();
        activity.exitAppBottomDialog.findViewById(R.id.tv_remove_ads).performClick();
        assertTrue(activity.mRemveAdDialog.isShowing());
        assertTrue(traces().contains("exit_pop_ad_free_show"));
        activity.mRemveAdDialog.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), opened());
        // Reopened with the "library_" argument, the dialog's upgrade button goes to
        // "/buy?type=2", and so does the speed-up dialog's submit.
        activity.showRemoveAdDiaolg("library_");
        activity.mRemveAdDialog.findViewById(R.id.tv_upgrade).performClick();
        assertTrue(opened().endsWith("/buy?type=2"));

        activity.showSpeedUpDialog();
        activity.mSpeedUpDialog.findViewById(R.id.tv_submit).performClick();
        assertTrue(opened().endsWith("/buy?type=2"));
        // Each click started exactly one activity, so the queue is now empty.
        assertNull(opened());
    }
}
