/*
 * Opens storyActivity as a home-screen poster tap does, with the half and full URLs of a sample
 * poster. The tests drive each editor feature through its views: text and stickers, the template
 * list and preview, picking and cropping images into the frame, the frame's slot sizes, saving and
 * sharing, the permission path and touch gestures. Answers from the server or from other threads
 * are awaited with waitFor. Results of other activities are fed back with receiveResult, or by
 * building those activities from the intents the editor started.
 */
package com.brivoza.storyartapp;

import static com.brivoza.storyartapp.StoryServerRule.latestWindow;
import static com.brivoza.storyartapp.StoryServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.Utils;
import com.karumi.dexter.DexterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Native graphics make drawing, PNG compression and decoding produce real pixels, which pixels()
 * and the saved-picture check read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StoryEditorTest {
    /**
     * Must match the port StoryServerRule starts its server on.
     */
    private static final String HOST = "http://127.0.0.1:8089/";

    @Rule
    public StoryServerRule server = new StoryServerRule();

    /**
     * Passes the same extras, halfImgURL and fullImgURL, that the home screen puts in the editor
     * intent.
     */
    private storyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), storyActivity.class)
                .putExtra("halfImgURL", HOST + "half/posters/Love/love_1.png")
                .putExtra("fullImgURL", HOST + "files/posters/Love/love_1.png");
        return Robolectric.buildActivity(storyActivity.class, intent).setup().get();
    }

    /**
     * Counts onStickerAdded log lines under storyActivity.TAG. Robolectric resets ShadowLog
     * between tests, so each test counts from zero.
     */
    private static long stickersAdded() {
        return ShadowLog.getLogsForTag(storyActivity.TAG).stream().filter(log -> log.msg.equals("onStickerAdded")).count();
    }

    /**
     * Draws the laid-out view into a new bitmap and counts the pixels exactly equal to color, so
     * blended anti-aliased edges are not counted. A view of zero width or height makes
     * createBitmap throw.
     */
    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) Arrays.stream(all).filter(pixel -> pixel == color).count();
    }

    @Test
    public void opensWithTheHalfImageTemplateAndAsksForImages() throws Exception {
        storyActivity activity = open();
        assertEquals("Please select images from gallery", ShadowToast.getTextOfLatestToast());
        // The image loads off the main thread, so its drawable's width is polled for.
        waitFor(() -> activity.centerImg.getDrawable().getIntrinsicWidth() == 135);
    }

    @Test
    public void textEditorAddsATextStickerInTheChosenFontAndColourAndNoneForEmptyText() throws Exception {
        storyActivity activity = open();
        activity.findViewById(R.id.editLayout).performClick();
        View popup = latestWindow();
        EditText editText = popup.findViewById(R.id.add_text_edit_text);
        // One tap on the font button must select fontArr entry 1, and swatch 1 must select
        // colorArr entry 1. The swatch list fills asynchronously, hence the wait.
        popup.findViewById(R.id.fontStyleTv).performClick();
        assertEquals(activity.fontArr.get(1), editText.getTypeface());
        RecyclerView swatches = popup.findViewById(R.id.add_text_color_picker_recycler_view);
        waitFor(() -> swatches.getChildCount() > 1);
        swatches.getChildAt(1).performClick();
        int blue = activity.colorArr.get(1);
        assertEquals(blue, editText.getCurrentTextColor());
        editText.setText("Hello");
        // Done adds one sticker, and more than 50 pixels of the chosen colour must then appear in
        // sticker_view.
        popup.findViewById(R.id.add_text_done_tv).performClick();
        assertEquals(1, stickersAdded());
        assertTrue(pixels(activity.sticker_view, blue) > 50);

        // The second editor opens with empty text, so Done adds nothing and the count stays at
        // one.
        activity.findViewById(R.id.editLayout).performClick();
        latestWindow().findViewById(R.id.add_text_done_tv).performClick();
        assertEquals(1, stickersAdded());
    }

    @Test
    public void stickerSheetListsCategory25AndAddsTheTappedSticker() throws Exception {
        storyActivity activity = open();
        // The sheet is opened only once the fetched sticker list has three entries. The add after
        // the tap is polled for rather than asserted at once.
        waitFor(() -> activity.stickerArr.size() == 3);
        activity.findViewById(R.id.stickerLayout).performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.stickerRv);
        waitFor(() -> sheet.getChildCount() == 3);
        sheet.getChildAt(0).performClick();
        waitFor(() -> stickersAdded() == 1);
    }

    @Test
    public void anErrorAnswerForStickersIsNotCachedOrAskedForAgain() throws Exception {
        AtomicInteger asked = server.answerErrors("/stickers");
        storyActivity activity = open();
        // After the first failed request, 25 rounds of a 20 ms sleep and a looper idle give a
        // retry about half a second to happen. Exactly one request must have been made, and no
        // sticker response may be saved.
        waitFor(() -> asked.get() > 0);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, asked.get());
        assertEquals("", Utils.getPref(activity, Constants.selectedStickerResponse, ""));
    }

    @Test
    public void templateListShowsTrendingAndPreviewShowsTheFullImageOfTheChosenPoster() throws Exception {
        // Reads the poster listing straight from the server and stores it where the home screen
        // keeps its cached answer. The template list then has data without launching MainActivity.
        String posters = new String(new URL(HOST + "posters").openStream().readAllBytes());
        Utils.setPref(RuntimeEnvironment.getApplication(), Constants.selectedStoryResponse, posters);
        storyActivity activity = open();
        activity.list_fb.performClick();
        RecyclerView list = latestWindow().findViewById(R.id.listRv);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        // The first template tap switches the editor to a Trending poster, and the full URL is the
        // half URL with /half/ changed to /files/.
        assertTrue(activity.halfImgURL.startsWith(HOST + "half/posters/Trending/"));
        assertEquals(activity.halfImgURL.replace("/half/", "/files/"), activity.fullImgURL);

        activity.view_fab.performClick();
        ImageView preview = latestWindow().findViewById(R.id.centerImg);
        waitFor(() -> preview.getDrawable().getIntrinsicWidth() > 90);
    }

    @Test
    public void pickedImagesGoThroughTheCropScreenIntoTheFrameAndCancelAsksAgain() throws Exception {
        // On a device the public folders lie in external storage, which the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The picker lists these two 60 by 40 PNGs, since its grid scans Pictures and DCIM.
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        storyActivity activity = open();
        activity.findViewById(R.id.galleryLayout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("picker") != null);
        // The picker's root holds the bar at index 0, whose child 1 is the Done text, and the grid
        // at index 1.
        ViewGroup picker = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("picker").getView();
        RecyclerView grid = (RecyclerView) picker.getChildAt(1);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();

        // Two picks and Done make the editor start MultipleCropActiivty. Building that activity
        // loads two non-null bitmaps into Constants.bitmapArray.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultipleCropActiivty.class.getName(), crop.getComponent().getClassName());
        MultipleCropActiivty cropScreen = Robolectric.buildActivity(MultipleCropActiivty.class, crop).setup().get();
        waitFor(() -> Constants.bitmapArray.stream().filter(Objects::nonNull).count() == 2);
        cropScreen.txt_done.performClick();
        // The crop screen's result reaches the editor's onActivityResult. With two images, image1
        // and image4 show, and image1 takes half the frame's height.
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(View.VISIBLE, activity.image1.getVisibility());
        assertEquals(View.VISIBLE, activity.image4.getVisibility());
        assertEquals(activity.final_relative.getHeight() / 2, activity.image1.getLayoutParams().height);

        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Select Images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneToFourImagesCoverTheWholeFrameAtOddSizes() {
        storyActivity activity = open();
        // The exact odd size, 301 by 501, makes every split uneven.
        activity.final_relative.measure(View.MeasureSpec.makeMeasureSpec(301, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(501, View.MeasureSpec.EXACTLY));
        ImageView[] slots = {activity.image1, activity.image2, activity.image3, activity.image4};
        // Runs from four images down to one, so slots shown in one round must be hidden again in
        // the next; only visible slots are counted.
        for (int count : new int[]{4, 3, 2, 1}) {
            Constants.bitmapArray = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Constants.bitmapArray.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            }
            activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
            long covered = 0;
            for (ImageView slot : slots) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slot.getLayoutParams();
                if (slot.getVisibility() == View.VISIBLE) {
                    covered += (long) params.width * params.height;
                    assertTrue(params.leftMargin + params.width <= 301 && params.topMargin + params.height <= 501);
                }
            }
            // Visible slots must lie inside the frame and their areas must sum to 301 times 501,
            // which is 150801. So if one of two full-width slots gets 250 of the 501 rows, the
            // other must get 251.
            assertEquals("images: " + count, 301 * 501, covered);
        }
    }

    @Test
    public void saveWritesTheRenderedPictureAndShareAndInstagramHandItOn() throws Exception {
        // Granting storage first lets the save and share paths run without a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storyActivity activity = open();
        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_layout).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Story Art");
        // The save ends with a media scan of the written file. The folder must then hold exactly
        // one picture, as wide as the frame.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals(1, folder.list().length);
        File saved = folder.listFiles()[0];
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(activity.final_relative.getWidth(), picture.getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.other_layout).performClick();
        // The other-apps choice starts a chooser whose wrapped share carries the picture as a
        // content Uri of the app's FileProvider authority.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brivoza.storyartapp.fileprovider", stream.getAuthority());

        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.insta_layout).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.instagram.android", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the target package not installed, that choice opened its market page. Registering a
        // launcher activity makes the package resolve, and the next tap sends the same Uri
        // straight to it.
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), instagram);
        activity.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.insta_layout).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", direct.getPackage());
        assertEquals(stream, direct.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void permanentlyDeniedStorageOffersTheAppSettings() throws Exception {
        storyActivity activity = open();
        // Without the grant, sharing goes through Dexter's activity, which is built from the
        // started intent and then given a denial.
        activity.shareImage("other");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The denial ends in the app's AlertDialog. Clearing the queued intents makes the next one
        // the details-settings screen that the positive button opens for this package.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.brivoza.storyartapp", settings.getDataString());
    }

    /**
     * Builds one pointer per x, y pair, with ids from 0; an odd trailing value is ignored. Times,
     * states, device, edge flags, source and flags are 0, and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryImageMovesWithOneFingerAndScalesAndTurnsWithTwo() {
        View image = open().image1;
        // One finger moving from (10, 10) to (40, 30) translates the view by (30, 20).
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30, image.getTranslationX(), 0.01);
        assertEquals(20, image.getTranslationY(), 0.01);

        // The index shift marks pointer 1 going down at (100, 0), with pointer 0 at the origin: a
        // span of 100 at 0 degrees. Moving it to (0, 200) gives a span of 200 at 90 degrees, so
        // scale 2 and rotation 90.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200));
        assertEquals(2, image.getScaleX(), 0.01);
        assertEquals(90, image.getRotation(), 0.01);
    }

    @Test
    public void backClosesTheEditor() {
        storyActivity activity = open();
        // The layout's back button finishes the editor at once, with no prompt.
        activity.findViewById(R.id.backLayout).performClick();
        assertTrue(activity.isFinishing());
    }
}
