/*
 * Robolectric tests for the crop screen MultipleCropActiivty, which takes picked image URIs in the
 * imgArr extra and loads them into Constants.bitmapArray. The helpers write blank 200x100 PNG
 * files to the cache and start the screen on their URIs. They then wait until the expected number
 * of slots are non-null and the preview drawable is wider than 64 pixels. The tests cover
 * thumbnail visibility and selection, positional loading when one URI fails, the crop popup's back
 * and done paths, and the result codes. Glide is torn down after each test so its caches and pool
 * do not carry over.
 */
package com.brivoza.storyartapp;

import static com.brivoza.storyartapp.StoryServerRule.latestWindow;
import static com.brivoza.storyartapp.StoryServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivoza.storyartapp.utils.Constants;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreenTest {

    @After
    public void tearDown() {
        // Glide is a process-wide singleton; tearing it down resets its caches and bitmap pool
        // between tests.
        Glide.tearDown();
    }

    /** Opens the crop screen as the editor does, on count picked images of 200x100 pixels. */
    static MultipleCropActiivty open(int count) throws Exception {
        return start(picks(count), count).get();
    }

    static ArrayList<String> picks(int count) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every file holds the same blank ARGB_8888 image, so the URIs differ only by file
            // name.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file).toString());
        }
        return uris;
    }

    /** Starts the screen on the URIs and waits for the preview and for that many loaded bitmaps. */
    static ActivityController<MultipleCropActiivty> start(ArrayList<String> uris, int loaded) throws Exception {
        // setup drives the activity through create, start and resume with the imgArr extra.
        ActivityController<MultipleCropActiivty> controller = Robolectric.buildActivity(MultipleCropActiivty.class,
                new android.content.Intent().putStringArrayListExtra("imgArr", uris)).setup();
        // Loading finishes asynchronously, so the test polls; null slots are skipped, so a URI
        // that fails to load does not count toward loaded.
        waitFor(() -> Constants.bitmapArray.stream().filter(Objects::nonNull).count() == loaded
                && controller.get().cropImageView.getDrawable().getIntrinsicWidth() > 64);
        return controller;
    }

    /**
     * Assumes the preview holds a BitmapDrawable; any other drawable type makes the cast throw
     * ClassCastException.
     */
    private static Bitmap preview(MultipleCropActiivty activity) {
        return ((BitmapDrawable) activity.cropImageView.getDrawable()).getBitmap();
    }

    /**
     * Runs once with 2 and once with 4 images: with 2, image1 and image2 are visible and image3
     * and image4 are not.
     */
    @Test
    public void thumbnailsFollowTheImageCountAndATapSelectsAndPreviews() throws Exception {
        for (int count : new int[]{2, 4}) {
            MultipleCropActiivty activity = open(count);
            ImageView[] thumbs = {activity.image1, activity.image2, activity.image3, activity.image4};
            for (int i = 0; i < 4; i++) {
                assertEquals(i < count, thumbs[i].getVisibility() == View.VISIBLE);
            }
            // The first thumbnail starts selected, and a tap elsewhere moves the selection off it.
            assertTrue(activity.image1.isSelected());
            thumbs[count - 1].performClick();
            assertTrue(thumbs[count - 1].isSelected());
            assertFalse(activity.image1.isSelected());
            // assertSame checks identity: the preview shows the exact bitmap object stored at that
            // index.
            assertSame(Constants.bitmapArray.get(count - 1), preview(activity));
        }
    }

    @Test
    public void eachBitmapStaysAtItsThumbnailWhenAnotherFailsToLoad() throws Exception {
        ArrayList<String> uris = picks(2);
        // Inserted at index 1, so the list is pick0, missing, pick1; loaded is 2 because only two
        // of the files exist.
        uris.add(1, Uri.fromFile(new File("missing.png")).toString());
        MultipleCropActiivty activity = start(uris, 2).get();
        activity.image3.performClick();
        // The third thumbnail previews slot 2, which proves pick1 was not shifted down into the
        // failed slot 1.
        assertSame(Constants.bitmapArray.get(2), preview(activity));
        assertNull(Constants.bitmapArray.get(1));
    }

    @Test
    public void cropKeepsTheDraggedWindowAndBackLeavesTheImage() throws Exception {
        MultipleCropActiivty activity = open(2);
        // The first crop is left through back_txt: the popup closes and bitmap 0 keeps its full
        // width of 200.
        activity.crop_img.performClick();
        View popup = latestWindow();
        popup.findViewById(R.id.back_txt).performClick();
        assertFalse(popup.isAttachedToWindow());
        assertEquals(200, Constants.bitmapArray.get(0).getWidth());

        activity.crop_img.performClick();
        popup = latestWindow();
        CropImageView cropper = popup.findViewById(R.id.cropImageView);
        // The cropper is measured, laid out and drawn at 400x400 by hand so that its crop window
        // has a size before the touches arrive.
        cropper.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cropper.layout(0, 0, 400, 400);
        cropper.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // The 200x100 bitmap fills 400x200 in the middle: its bottom right corner is at (400, 300).
        long now = SystemClock.uptimeMillis();
        // The down event lands just inside the corner and grabs it. Moving it to (200, 200), with
        // the window's top left at the image's (0, 100), leaves a 200x100 window in the view; at
        // the scale of 2 that is 100x50 bitmap pixels.
        cropper.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 299, 0));
        cropper.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 200, 0));
        cropper.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 200, 0));
        // Done replaces slot 0 with the cropped bitmap and closes the popup.
        popup.findViewById(R.id.txt_done).performClick();

        assertEquals(100, Constants.bitmapArray.get(0).getWidth());
        assertEquals(50, Constants.bitmapArray.get(0).getHeight());
        // The preview switches to the cropped bitmap as well.
        assertEquals(100, preview(activity).getWidth());
        assertFalse(popup.isAttachedToWindow());
    }

    @Test
    public void doneReturnsOkAndBackCancels() throws Exception {
        // The controller is kept so the activity can be destroyed after the result is checked.
        ActivityController<MultipleCropActiivty> controller = start(picks(1), 1);
        MultipleCropActiivty done = controller.get();
        done.txt_done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());
        // The editor reads the bitmaps after this screen is gone, and memory may be trimmed
        // meanwhile: the next decode of that size must not be handed one of them to overwrite.
        controller.destroy();
        // Destroying the activity, clearing Glide's memory and idling the main looper lets pending
        // releases finish before the pool is asked for a 200x100 bitmap.
        Glide.get(done).clearMemory();
        shadowOf(Looper.getMainLooper()).idle();
        // The pool must return a different or new bitmap, never the object still held in slot 0.
        assertNotSame(Constants.bitmapArray.get(0), Glide.get(done).getBitmapPool().get(200, 100, Bitmap.Config.ARGB_8888));

        // A fresh screen on one image tests the back path on its own.
        MultipleCropActiivty back = open(1);
        back.back_txt.performClick();
        // Back cancels the screen, so the editor gets RESULT_CANCELED and the activity finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }
}
