/*
 * Robolectric tests of the library screen: a ViewPager of downloading, music and video pages under
 * three tab buttons, batch selection, title-bar options, the unread badge, and the links to the
 * music player and SearchFileActivity. Setup writes two music files and one video file of three
 * bytes each into their type folders, registers them in the library table, and adds one task, all
 * before MainActivity starts. Taps go through tap(), which lays out a RecyclerView so its view
 * holders exist. Title-bar actions go through onTitleRight codes. Some tests run HTTP servers to
 * watch downloads finish or pause.
 */
package com.brinevan.anyutube.view.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.Screens;
import com.brinevan.anyutube.download.FileDownloadManager;
import com.brinevan.anyutube.entity.DownloadTaskItem;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.music.MusicPlayerActivity;
import com.brinevan.anyutube.music.player.PlayerServicePlus;
import com.brinevan.anyutube.view.base.ServerJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {
    /**
     * Database singleton for the application, also used by the activity.
     */
    private DataBaseManager db;
    /**
     * one.mp3, the file that the player tests register with ShadowMediaPlayer.
     */
    private File song;
    private ActivityController<MainActivity> controller;
    private LibraryLayoutViewNeo library;
    private ViewPager pager;

    @Before
    public void start() throws IOException, ReflectiveOperationException {
        // FileProvider keeps the roots it found first, in the files folder of an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map, so it is read by reflection with a null target and emptied
        // before this test's files are created.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        db = DataBaseManager.Instance(RuntimeEnvironment.getApplication());
        song = file(LibraryFileItem.TYPE_MUSIC, "one.mp3");
        db.addToLibrary("one.mp3", song.getPath(), LibraryFileItem.TYPE_MUSIC);
        db.addToLibrary("two.mp3", file(LibraryFileItem.TYPE_MUSIC, "two.mp3").getPath(), LibraryFileItem.TYPE_MUSIC);
        db.addToLibrary("clip.mp4", file(LibraryFileItem.TYPE_VIDEO, "clip.mp4").getPath(), LibraryFileItem.TYPE_VIDEO);
        // The only task at start, named none.wav. It accounts for the badge's "1" and the
        // downloading page's first row, and several tests remove it before adding their own.
        db.addTask("http://localhost:9/media/none.wav", "none.wav", LibraryFileItem.TYPE_MUSIC);
        controller = Screens.startMain();
        library = controller.get().findViewById(R.id.library_view);
        pager = library.findViewById(R.id.view_pager);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Writes three bytes to a new file in the save folder for the type and returns that file.
     */
    private static File file(int type, String name) throws IOException {
        File file = new File(LibraryFileItem.getLocalSaveTypeDir(type), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Resource id that the view's background drawable was loaded from, which shows whether a tab
     * is drawn as active.
     */
    private int background(int id) {
        return shadowOf(library.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Taps the row at the given position in every pager page of the given class.
     */
    private void tap(Class<? extends BaseLibraryView> page, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                tap(pager.getChildAt(i).findViewById(R.id.recycler_view), position);
            }
        }
    }

    /**
     * Measures the list and lays it out at 1080 by 1920 first. Without a layout pass no view
     * holder is bound, and findViewHolderForAdapterPosition returns null.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Text of a view inside the batch-selection title bar.
     */
    private String title(int id) {
        return ((TextView) library.findViewById(R.id.batch_select_title).findViewById(id)).getText().toString();
    }

    /**
     * Runs the title-bar action for the code, clicks the view in the dialog it opened, and idles
     * the main looper.
     */
    private Dialog tapInDialog(int code, int id) {
        library.onTitleRight(code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void tabsSwitchPagesAndRepaint() {
        // Tabs map to pages as 0 downloading, 1 music and 2 video, and the selected tab shows its
        // active drawable. switchToViewItem(2) lands on page 1, so its argument is not a page
        // index.
        library.findViewById(R.id.library_musicbtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.solid_frame_mid_no_radius_active, background(R.id.library_musicbtn));
        assertEquals(R.drawable.solid_frame_left_radius, background(R.id.library_downloadbtn));
        pager.setCurrentItem(2);
        assertEquals(R.drawable.solid_frame_right_radius_active, background(R.id.library_videobtn));
        assertEquals(R.drawable.solid_frame_mid_no_radius, background(R.id.library_musicbtn));
        library.findViewById(R.id.library_downloadbtn).performClick();
        assertEquals(0, pager.getCurrentItem());
        library.switchToViewItem(2);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void eachPageListsItsItems() {
        // The downloading page lists the none.wav task, the music page both songs, and the video
        // page the clip.
        library.switchToViewItem(LibraryLayoutViewNeo.LIBARY_DOWNLOADING);
        assertEquals("none.wav", ((DownloadTaskItem) library.getCurrentList().get(0)).getFileName());
        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_MUSIC);
        assertEquals(2, library.getCurrentList().size());
        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_VIDEO);
        assertEquals("clip.mp4", ((LibraryFileItem) library.getCurrentList().get(0)).getFileName());
    }

    @Test
    public void batchModeSelectsAndDeletes() {
        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_MUSIC);
        // Code 2 enters batch mode on the current page and disables the video tab. Each tap
        // updates the counter to "1 item", then "2 items". Code 60 clears the selection and
        // disables delete, and code 50 selects all.
        library.onTitleRight(2);
        assertTrue(library.batchSelectShow());
        assertFalse(library.findViewById(R.id.library_videobtn).isEnabled());
        tap(MusicView.class, 0);
        assertEquals("1 item", title(R.id.tv_title_text));
        assertTrue(library.findViewById(R.id.tv_delete).isEnabled());
        tap(MusicView.class, 1);
        assertEquals("2 items", title(R.id.tv_title_text));
        library.onTitleRight(60);
        assertEquals("0 item", title(R.id.tv_title_text));
        assertFalse(library.findViewById(R.id.tv_delete).isEnabled());
        library.onTitleRight(50);
        assertEquals("2 items", title(R.id.tv_title_text));

        // Code 70 asks for confirmation. With remember checked, delete removes both rows and their
        // files, ends batch mode and re-enables the tab. Code 2 on the now empty music page does
        // not start batch mode.
        library.onTitleRight(70);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_remember)).setChecked(true);
        confirm.findViewById(R.id.tv_delete).performClick();
        assertEquals(0, db.getLibraryFiles(LibraryFileItem.TYPE_MUSIC).size());
        assertFalse(song.exists());
        assertFalse(library.batchSelectShow());
        assertTrue(library.findViewById(R.id.library_videobtn).isEnabled());
        library.onTitleRight(2);
        assertFalse(library.batchSelectShow());

        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_VIDEO);
        library.onTitleRight(2);
        // A back press leaves batch mode on the video page without deleting anything.
        controller.get().onBackPressed();
        assertFalse(library.batchSelectShow());
        assertEquals(1, db.getLibraryFiles(LibraryFileItem.TYPE_VIDEO).size());
    }

    @Test
    public void optionsPauseAndStartAllDownloads() throws IOException {
        StandInServer server = new StandInServer(0, "stubs/standin");
        try {
            // Replaces the setup task with one served by the StandInServer.
            db.removeTask(db.getTasks().get(0).getId());
            db.addTask("http://localhost:" + server.getPort() + "/media/tone.wav", "tone.wav", LibraryFileItem.TYPE_MUSIC);
            // Option code 3 opens a dialog with pause-all and start-all. Pausing marks the task
            // paused, and starting it downloads the file until the task table is empty.
            tapInDialog(3, R.id.tv_pause_all);
            assertEquals(DownloadTaskItem.STATE_PAUSED, db.getTasks().get(0).getState());
            tapInDialog(3, R.id.tv_start_all);
            ServerJobsTest.await(() -> db.getTasks().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            // The finished file joins the library at the stub's exact length. That gives three
            // songs and an empty downloading page.
            LibraryFileItem tone = db.getLibraryFiles(LibraryFileItem.TYPE_MUSIC).get(0);
            assertEquals("tone.wav", tone.getFileName());
            assertEquals(new File("stubs/standin/media/tone.wav").length(), new File(tone.getFileAbsolutePath()).length());
            library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_MUSIC);
            assertEquals(3, library.getCurrentList().size());
            library.switchToViewItem(LibraryLayoutViewNeo.LIBARY_DOWNLOADING);
            assertTrue(library.getCurrentList().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pauseAllKeepsProgressAndShowsTasksAddedMeanwhile() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Declares 16 bytes and sends 8, then holds the response until release counts down or ten
        // seconds pass before sending the rest. This keeps the download at 8 bytes while the test
        // pauses it.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 16);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[8]);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.start();
        try {
            db.removeTask(db.getTasks().get(0).getId());
            Screens.parsed("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.wav", "slow.wav", LibraryFileItem.TYPE_MUSIC);
            // Waits until the list row shows the first 8 bytes.
            ServerJobsTest.await(() -> ((DownloadTaskItem) library.getCurrentList().get(0)).getDownloaded() == 8);
            tapInDialog(3, R.id.tv_pause_all);
            // Pausing keeps the 8 downloaded bytes in both the table and the row.
            assertEquals(8, db.getTasks().get(0).getDownloaded());
            assertEquals(8, ((DownloadTaskItem) library.getCurrentList().get(0)).getDownloaded());
            // A task added while downloads are paused still shows up, making two rows.
            Screens.parsed("http://localhost:9/new.wav", "new.wav", LibraryFileItem.TYPE_MUSIC);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, library.getCurrentList().size());
            release.countDown();
            // After release, the paused task's byte count still reaches 16, but its state stays
            // paused.
            ServerJobsTest.await(() -> db.getTasks().get(0).getDownloaded() == 16);
            assertEquals(DownloadTaskItem.STATE_PAUSED, db.getTasks().get(0).getState());
        } finally {
            // Also counted down here, so a failed assert does not leave the handler blocked while
            // the server stops.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void theBadgeCountsTheDownloads() throws Exception {
        TextView badge = library.findViewById(R.id.tv_unread);
        // "1" counts the setup task. With downloads paused, a new parse raises it to "2" and keeps
        // the badge visible.
        assertEquals("1", badge.getText().toString());
        FileDownloadManager.getInstance(controller.get()).pauseAll(true);
        Screens.parsed("http://localhost:9/new.wav", "new.wav", LibraryFileItem.TYPE_MUSIC);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void returningFromThePlayerShowsItsPausedState() {
        // Registers one.mp3 with a 60-second duration so that ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_MUSIC);
        // Row 1 of the music page holds one.mp3. The player is built from the intent that the tap
        // started, and its play button is pressed while MainActivity is paused.
        tap(MusicView.class, 1);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        controller.pause();
        player.findViewById(R.id.tv_play).performClick();
        // On resume, the library's player icon shows ic_to_play_black, matching the pause made in
        // the player.
        controller.resume();
        ImageView state = library.findViewById(R.id.iv_player);
        assertEquals(R.drawable.ic_to_play_black, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchResultsPlayOrOpenAsInTheLibrary() {
        File two = new File(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.TYPE_MUSIC), "two.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class).setup().get();
        EditText query = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        query.setText("none");
        assertEquals(0, results.getAdapter().getItemCount());
        query.setText("two");
        tap(results, 0);
        assertEquals("two.mp3", PlayerServicePlus.getInstance().getCurrent().getFileName());
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        query.setText("clip");
        tap(results, 0);
        assertEquals("video/*", shadowOf(controller.get()).getNextStartedActivity().getType());
    }

    @Test
    public void tapsPlayOrOpenTheFileAndTheTitleRoutes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = controller.get();
        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_MUSIC);
        // Tapping one.mp3 makes it the current track and opens the player. The player's play
        // button then stops playback and switches the button text to play.
        tap(MusicView.class, 1);
        assertEquals("one.mp3", PlayerServicePlus.getInstance().getCurrent().getFileName());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        assertEquals("one.mp3", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        player.findViewById(R.id.tv_play).performClick();
        assertFalse(PlayerServicePlus.getInstance().isPlaying());
        assertEquals(player.getString(R.string.play), ((TextView) player.findViewById(R.id.tv_play)).getText().toString());

        // The file behind row 0 is deleted, and tapping the row opens a dialog whose remove button
        // drops it, leaving one song.
        new File(((LibraryFileItem) library.getCurrentList().get(0)).getFileAbsolutePath()).delete();
        tap(MusicView.class, 0);
        Dialog none = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.tv_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, library.getCurrentList().size());

        library.switchToViewItem(LibraryLayoutViewNeo.LIBRARY_VIDEO);
        tap(VideoView.class, 0);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
        library.onTitleRight(1);
        assertEquals(SearchFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        library.onTitleRight(4);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
