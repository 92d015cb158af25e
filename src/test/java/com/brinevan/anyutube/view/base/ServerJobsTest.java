/*
 * Robolectric tests of MainActivity and LoginActivity jobs that talk to an HTTP server: login,
 * user refresh, retries, feedback upload and preparing the resource pack. Each test starts a
 * StandInServer on stubs/standin and sets the "anyutube.server" system property to its port before
 * starting MainActivity, then clears the property afterward. The tests change the server's account
 * maps and read its recorded feedbacks. Replies arrive on other threads, so await() alternates
 * main-looper idling with real sleeps until a condition holds.
 */
package com.brinevan.anyutube.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.user.UserEntity;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.user.LoginActivity;
import com.brinevan.upgrade.LocalFolderUpgrade;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Tests edit this server's accounts and guid links and read its feedbacks list.
     */
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LinkApplication app;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0, "stubs/standin");
        // Set before startMain so that it is already in place while the activity starts.
        System.setProperty("anyutube.server", "http://localhost:" + server.getPort());
        controller = Screens.startMain();
        activity = controller.get();
        app = LinkApplication.getApplication();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop();
        System.clearProperty("anyutube.server");
    }

    /**
     * Polls the condition. Each round advances the main looper 50 ms and sleeps 10 ms of real time
     * so background threads can finish. It fails with "timed out" after 501 rounds, roughly five
     * seconds of real time. LibraryTabTest uses it too.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Text of the latest custom toast, or an empty string when no toast has been shown, so await
     * can poll it before any toast appears.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Builds and sets up a fresh LoginActivity, types the credentials and submits them. The caller
     * waits for the outcome.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        Screens.click(login.findViewById(R.id.tv_submit));
        return login;
    }

    @Test
    public void loginKeepsTheUserAndRefusesAWrongPassword() {
        // An empty email is refused with login_empty. The correct password finishes the activity
        // and stores the user. A wrong password leaves the activity open with the "Wrong password"
        // toast.
        login("", "x");
        assertEquals(activity.getString(R.string.login_empty), toast());
        LoginActivity first = login("ann@mail.org", "secret");
        await(first::isFinishing);
        assertEquals("ann@mail.org", app.getUserInfo().getEmail());
        LoginActivity second = login("ann@mail.org", "other");
        await(() -> toast().equals("Wrong password"));
        assertFalse(second.isFinishing());
    }

    @Test
    public void userInfoRefreshesByEmailOrByGuid() {
        // A guid linked to an account with order_notice set makes getUserInfoByGuid show the
        // get-start dialog. Submitting that dialog logs the user in and clears the stored guid.
        server.linkGuid("g-1", "cid@mail.org");
        server.account("cid@mail.org").put("order_notice", true);
        app.setGuid("g-1");
        activity.getUserInfoByGuid();
        await(activity.mGetStartDialog::isShowing);
        activity.mGetStartDialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("cid@mail.org", app.getUserInfo().getEmail());
        assertEquals("", app.getGuid());

        app.setUserInfo(null);
        // With pwd_type "password" the set-password dialog appears instead. Its submit writes the
        // new password both to the server account and to USER_PASSWORD.
        server.account("cid@mail.org").put("pwd_type", "password");
        app.setGuid("g-1");
        activity.getUserInfoByGuid();
        await(activity.mSetPasswordDialog::isShowing);
        ((EditText) activity.mSetPasswordDialog.findViewById(R.id.et_password)).setText("newpass");
        activity.mSetPasswordDialog.findViewById(R.id.tv_submit).performClick();
        await(() -> !activity.mSetPasswordDialog.isShowing());
        assertEquals("newpass", server.account("cid@mail.org").get("password"));
        assertEquals("newpass", SharedPreferencesUtils.getKey(app, "USER_PASSWORD"));

        // pwd_type "reset" shows the reset-password dialog.
        server.account("cid@mail.org").put("pwd_type", "reset");
        activity.getUserInfoByGuid();
        await(activity.mResetPasswordDialog::isShowing);

        // With bob logged in, the pro flag set on the server afterwards reaches isPro through the
        // next refresh.
        app.setUserInfo(new Gson().fromJson(new Gson().toJson(server.account("bob@mail.org")), UserEntity.class));
        server.account("bob@mail.org").put("pro", true);
        activity.getUserInfoByGuid();
        await(app::isPro);
    }

    @Test
    public void userInfoRetriesFiveTimesWhileTheServerIsDown() throws Exception {
        // Every request to this server fails with 503 and no body, and each one is counted in
        // tries.
        AtomicInteger tries = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            System.setProperty("anyutube.server", "http://localhost:" + down.getAddress().getPort());
            app.setGuid("g-2");
            activity.getUserInfoByGuid();
            // Six requests are the first call plus five retries. The extra three seconds of looper
            // time and the real sleep check that no seventh request follows.
            await(() -> tries.get() == 6);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(300);
            assertEquals(6, tries.get());
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        // With a description, the report is sent, the field is cleared, and the server stores the
        // exception message. The library form also sends the script url.
        activity.showDownloadFeedbackDialog(new Exception("boom"));
        EditText description = activity.mDownloadFeedbackDialog.findViewById(R.id.et_description);
        description.setText("no sound");
        activity.mDownloadFeedbackDialog.findViewById(R.id.tv_submit).performClick();
        await(() -> toast().equals(activity.getString(R.string.submit_feedback_success)));
        assertEquals("", description.getText().toString());
        assertEquals("boom", server.feedbacks.get(0).get("exception"));

        activity.showLibraryDownloadFeedbackDialog(new Exception("bad"), "script.js", "/music");
        ((EditText) activity.mLibraryDownloadFeedbackDialog.findViewById(R.id.et_description)).setText("broken");
        activity.mLibraryDownloadFeedbackDialog.findViewById(R.id.tv_submit).performClick();
        await(() -> toast().equals(activity.getString(R.string.submit_library_feedback_success)));
        assertEquals("script.js", server.feedbacks.get(1).get("script_url"));

        // An empty description gets submit_feedback_failed, and the server still holds only two
        // reports.
        activity.showDownloadFeedbackDialog(new Exception("boom"));
        activity.mDownloadFeedbackDialog.findViewById(R.id.tv_submit).performClick();
        await(() -> toast().equals(activity.getString(R.string.submit_feedback_failed)));
        assertEquals(2, server.feedbacks.size());
    }

    @Test
    public void startDownloadsAndPreparesTheResourcePackOnlyWhenMissing() {
        // On first start the resource dialog is shown, and it closes once config.json exists in
        // the config dir. A second MainActivity, with the pack in place, does not show it.
        File config = new File(LocalFolderUpgrade.Instance().getConfigDir(), "config.json");
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.mDownloadResourceDialog));
        await(config::exists);
        assertFalse(activity.mDownloadResourceDialog.isShowing());
        ActivityController<MainActivity> again = Screens.startMain();
        assertFalse(ShadowDialog.getShownDialogs().contains(again.get().mDownloadResourceDialog));
        again.destroy();
    }

    @Test
    public void fixScriptPreparesTheDownloadedPackAgain() {
        File config = new File(LocalFolderUpgrade.Instance().getConfigDir(), "config.json");
        await(config::exists);
        // Deleting config.json and opening the fix-script dialog rebuilds the file before
        // showFixScriptDialog returns.
        config.delete();
        activity.showFixScriptDialog();
        assertTrue(config.exists());
    }

    @Test
    public void startRefreshesALoggedInUserFromTheServer() {
        // The stored user has the server id but an old username. Starting MainActivity again
        // updates the username in the app and in the me view, and it shows the reset dialog for
        // pwd_type "reset".
        Map<String, Object> account = server.account("amy@mail.org");
        account.put("username", "amy.new");
        account.put("pwd_type", "reset");
        app.setUserInfo(new Gson().fromJson("{\"id\":\"" + account.get("id") + "\",\"email\":\"amy@mail.org\",\"username\":\"amy\"}", UserEntity.class));
        ActivityController<MainActivity> again = Screens.startMain();
        await(() -> again.get().mResetPasswordDialog.isShowing());
        assertEquals("amy.new", app.getUserInfo().getUsername());
        assertEquals("amy.new", ((TextView) again.get().findViewById(R.id.me_view).findViewById(R.id.tv_name)).getText().toString());
        again.destroy();
    }
}
