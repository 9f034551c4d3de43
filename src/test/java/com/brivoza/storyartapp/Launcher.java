/*
 * Runs its own start method through JUnitCore, so that the Robolectric runner supplies the Android
 * environment a plain main lacks; the outcome becomes the exit code. start launches MainActivity
 * as the launcher intent would and waits until the fetch has settled either way. It then reports
 * the state and walks the laid-out rows, tapping each poster to read the extras of the editor
 * intent that the tap starts.
 */
package com.brivoza.storyartapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start of the app here: Robolectric is its host. Opens the manifest's launcher, MainActivity,
 * against the stand-in server that scripts/start.sh runs, and prints what the home screen shows:
 * each category row and, for each poster in it, the URLs that a tap hands to the editor.
 * Not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 1 when start failed, including when waitFor timed out after 15 seconds.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The fetch runs on OkHttp's thread and posts its answer to the main looper.
        StoryServerRule.waitFor(() -> list.getChildCount() > 0
                || activity.findViewById(R.id.main_linear).getVisibility() != View.VISIBLE);
        System.out.println(activity.getTitle());
        // The error and no-record states hide main_linear, which is what ended the wait when no
        // rows arrived.
        if (activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE) {
            System.out.println("error layout: the server could not be reached");
        } else if (activity.findViewById(R.id.norecordlayout).getVisibility() == View.VISIBLE) {
            System.out.println("no-record layout: the server lists no categories");
        }
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup item = (ViewGroup) list.getChildAt(row);
            System.out.println("Category: " + ((TextView) item.findViewById(R.id.catNameTxt)).getText());
            RecyclerView posters = item.findViewById(R.id.posterRv);
            for (int i = 0; i < posters.getChildCount(); i++) {
                // Each click starts an editor intent, and getNextStartedActivity takes it off the
                // queue so the next poster's intent is read next. Only posters laid out on the
                // large screen are visited.
                posters.getChildAt(i).performClick();
                Intent editor = shadowOf(activity).getNextStartedActivity();
                System.out.println("  poster: " + editor.getStringExtra("halfImgURL") + " | " + editor.getStringExtra("fullImgURL"));
            }
        }
    }
}
