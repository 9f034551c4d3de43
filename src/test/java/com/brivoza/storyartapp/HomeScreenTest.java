/*
 * Launches MainActivity through Robolectric against the poster server that StoryServerRule starts
 * on a fresh copy of the sample data for each test. The tests then check the home screen from the
 * outside: its category rows, its error, no-record and no-internet states, the settings, exit and
 * poster taps. The fetch answers on another thread, so every check that depends on it goes through
 * waitFor. Tests that change the data or the server do so before launch, because the fetch starts
 * during setup.
 */
package com.brivoza.storyartapp;

import static com.brivoza.storyartapp.StoryServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The large screen lets every row and poster of the sample data be laid out. A RecyclerView holds
 * child views only for items in its visible area, and these tests count and click those children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class HomeScreenTest {
    @Rule
    public StoryServerRule server = new StoryServerRule();

    /**
     * setup() runs create, start and resume. The no-connection test relies on its dialog already
     * being up when this returns.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView rows(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static String rowName(MainActivity activity, int row) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(R.id.catNameTxt)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsCategoriesTrendingFirstAndFetchesAgainOnlyWhenTheCacheIsOld() throws Exception {
        MainActivity first = launch();
        // Three rows come from the sample data, with Trending first and its three posters laid
        // out.
        waitFor(() -> rows(first).getChildCount() == 3);
        assertEquals("Trending", rowName(first, 0));
        RecyclerView trending = rows(first).getChildAt(0).findViewById(R.id.posterRv);
        assertEquals(3, trending.getChildCount());

        // A new Zoo category holding one copied poster is added on disk after the first fetch. The
        // second launch still shows three rows, so it used the saved answer.
        File added = new File(server.data, "posters/Zoo");
        added.mkdirs();
        Files.copy(new File(server.data, "posters/Love/love_1.png").toPath(), new File(added, "zoo.png").toPath());
        MainActivity cached = launch();
        waitFor(() -> rows(cached).getChildCount() == 3);

        Context context = RuntimeEnvironment.getApplication();
        long now = Utils.convertMillToMinutes(System.currentTimeMillis());
        // Back-dates the saved fetch time: with now at N minutes, the pref becomes N -
        // HOME_TIME_DIFF_MIN - 1. The cache is then one minute past its age limit, so the next
        // launch fetches again and shows Zoo as a fourth row.
        Utils.setPref(context, Constants.STORY_FRAME_HOME_TIME_DIFF_KEY, now - Constants.HOME_TIME_DIFF_MIN - 1);
        MainActivity refreshed = launch();
        waitFor(() -> rows(refreshed).getChildCount() == 4);
        assertEquals("Zoo", rowName(refreshed, 3));
    }

    @Test
    public void serverDownOrAnsweringAnErrorShowsTheErrorLayout() throws Exception {
        server.server.stop(0);
        MainActivity down = launch();
        waitFor(() -> shown(down, R.id.error_layout));
        assertEquals("Try Again!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(down, R.id.main_linear));

        // Every path now answers 500. This must also end in the error layout, and the error must
        // not be saved as the cached category response.
        server.answerErrors("/");
        MainActivity error = launch();
        waitFor(() -> shown(error, R.id.error_layout));
        assertEquals("", Utils.getPref(error, Constants.selectedStoryResponse, ""));
    }

    @Test
    public void noConnectionShowsTheNoInternetDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // The dialog is asserted with no wait, so the null network must be noticed during setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverWithNoCategoriesShowsTheNoRecordLayout() throws Exception {
        // Goes one level deep, so it relies on each category folder holding only files;
        // File.delete removes only empty folders.
        for (File category : new File(server.data, "posters").listFiles()) {
            for (File poster : category.listFiles()) {
                poster.delete();
            }
            category.delete();
        }
        MainActivity activity = launch();
        waitFor(() -> shown(activity, R.id.norecordlayout));
        assertFalse(shown(activity, R.id.main_linear));
    }

    @Test
    public void settingsMenuRatesAndSharesTheApp() {
        MainActivity activity = launch();
        // Each menu tap opens a fresh settings dialog. Rate starts a market intent for the app's
        // own id, and share starts a chooser whose text ends with that id.
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_linear).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.brivoza.storyartapp", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_linear).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.brivoza.storyartapp"));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity activity = launch();
        // The negative button only dismisses and the activity stays open. The dismissal is polled
        // for, since it may be posted. The positive button on a second prompt finishes the
        // activity.
        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void posterOpensTheEditorAndMoreOpensTheGridOfItsCategory() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> rows(activity).getChildCount() == 3);
        RecyclerView trending = rows(activity).getChildAt(0).findViewById(R.id.posterRv);
        // Tapping the second Trending poster gives half and full URLs that differ only in the
        // half/ or files/ segment.
        trending.getChildAt(1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(storyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/half/posters/Trending/trending_2.png", editor.getStringExtra("halfImgURL"));
        assertEquals("http://127.0.0.1:8089/files/posters/Trending/trending_2.png", editor.getStringExtra("fullImgURL"));

        rows(activity).getChildAt(1).findViewById(R.id.moreTxt).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // Building moreStoryActivity from the started intent shows the second row's two posters. A
        // tap hands a full URL on, and the home item finishes the activity.
        moreStoryActivity grid = Robolectric.buildActivity(moreStoryActivity.class, more).setup().get();
        assertEquals("More Posters", grid.getSupportActionBar().getTitle());
        RecyclerView posters = grid.findViewById(R.id.listRv);
        assertEquals(2, posters.getChildCount());
        posters.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1:8089/files/posters/Birthday/birthday_1.png",
                shadowOf(grid).getNextStartedActivity().getStringExtra("fullImgURL"));
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }
}
