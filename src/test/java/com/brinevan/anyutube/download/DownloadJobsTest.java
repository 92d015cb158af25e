/*
 * Drives the download flow from a parsed link to the library. Each test starts MainActivity
 * against a StandInServer and feeds it a parsed link through Screens.parsed, the way the
 * link-parsing engine does. One test checks that a finished download lands in the music library,
 * leaves no task and unbinds both services on destroy. Another checks that a failed download asks
 * for feedback, which reaches the server, and leaves its task paused. The last checks that a
 * completion notification appears only once the download setting is on.
 */
package com.brinevan.anyutube.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.dialog.resource.DownloadFeedbackDialog;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.view.user.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static com.brinevan.anyutube.view.base.ServerJobsTest.await;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private DataBaseManager db;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh server, property and activity; db is taken from the started
        // activity.
        server = new StandInServer(0, "stubs/standin");
        System.setProperty("anyutube.server", "http://localhost:" + server.getPort());
        controller = Screens.startMain();
        db = DataBaseManager.Instance(controller.get());
    }

    @After
    public void stop() {
        // One test destroys the activity itself, so it is not destroyed a second time here.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        server.stop();
        System.clearProperty("anyutube.server");
    }

    /**
     * Every link is reported as a music file named tone.wav; path alone chooses what the server
     * returns.
     */
    private void parsed(String path) throws Exception {
        Screens.parsed("http://localhost:" + server.getPort() + path, "tone.wav", LibraryFileItem.TYPE_MUSIC);
    }

    @Test
    public void aParsedLinkIsDownloadedIntoTheLibraryAndTheServiceIsUnbound() throws Exception {
        parsed("/media/tone.wav");
        // Waits until the download has finished into the library; after that no task may remain.
        await(() -> db.getLibraryFiles(LibraryFileItem.TYPE_MUSIC).size() == 1);
        assertTrue(db.getTasks().isEmpty());
        controller.destroy();
        // Destroying the activity unbinds two connections, one for each service Screens.startMain
        // set up for binding.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void aFailedDownloadAsksForFeedbackThatReachesTheServer() throws Exception {
        // The server has no file at this path, so the download fails and the feedback dialog
        // opens.
        parsed("/missing.wav");
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadFeedbackDialog);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.et_description)).setText("no sound");
        feedback.findViewById(R.id.tv_submit).performClick();
        await(() -> !server.feedbacks.isEmpty());
        assertEquals("no sound", server.feedbacks.get(0).get("description"));
        // The exception sent with the feedback ends with the failing address, and the failed task
        // stays in the list as paused.
        assertTrue(server.feedbacks.get(0).get("exception").endsWith("/missing.wav"));
        assertEquals(DownloadTaskItem.STATE_PAUSED, db.getTasks().get(0).getState());
    }

    @Test
    public void aFinishedDownloadIsNotifiedOnlyWithTheSettingOn() throws Exception {
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        parsed("/media/tone.wav");
        await(() -> db.getLibraryFiles(LibraryFileItem.TYPE_MUSIC).size() == 1);
        // Turns the download notification setting on through SettingActivity's switch. The first
        // download finished before that, so only the second produces a notification, and exactly
        // one is expected.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ((CompoundButton) settings.get().findViewById(R.id.sb_download)).setChecked(true);
        settings.destroy();
        parsed("/media/tone.wav");
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("tone.wav", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
