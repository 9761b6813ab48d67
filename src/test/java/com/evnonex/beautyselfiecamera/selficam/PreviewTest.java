/*
 * Robolectric tests for the Preview screen and its two ways in. Started with a capture file and
 * extras, it rotates, crops, mirrors and filters the picture, then saves a JPEG at
 * AppUtils.FOLDER_NAME + file + ".jpg". Started without extras, it launches an ACTION_GET_CONTENT
 * chooser and handles the picked image. The tests sample grey levels at quarter centres of the
 * saved picture and check the rotate, delete and edit buttons, and the refusals of bad picks.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.kbeanie.imagechooser.api.ChosenImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private Preview activity;
    private File capture;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so saving is done by the time the looper
        // has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static File write(File file, Bitmap picture) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the drawn colours reach Preview exactly, and the quality argument
        // has no effect for PNG.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Running main-looper tasks due within 10 ms lets Preview finish work it posted while
        // starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * A capture twice as wide as the screen: red top-left quarter, the rest blue. Through rotation
     * 100 (180 degrees), the square crop, the mirror for camera 1 and INKWELL (6), the red quarter
     * ends up at the bottom left, grey.
     */
    private void capture() throws Exception {
        // With the screen width W, the capture is 2W by W. Clipping to W by W/2 before the red
        // fill limits red to the top-left quadrant.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap picture = Bitmap.createBitmap(2 * width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width, width / 2);
        canvas.drawColor(Color.RED);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        files.mkdirs();
        // The capture goes into the app's files directory, and its path is handed over in the
        // file_cap extra.
        capture = write(new File(files, "capture_1.png"), picture);
        start(new Intent(RuntimeEnvironment.getApplication(), Preview.class)
                .putExtra("file_cap", capture.getPath()).putExtra("flag", 1)
                .putExtra("rotation", 100).putExtra("cameraId", 1).putExtra("filterPos", 6));
    }

    private File saved() {
        // The name is joined straight onto FOLDER_NAME, with no separator added here.
        return new File(AppUtils.FOLDER_NAME + activity.file + ".jpg");
    }

    /** Asserts the grey level at the centre of quarter (col, row) of the saved picture. */
    private void assertGrey(int level, int col, int row) {
        Bitmap b = BitmapFactory.decodeFile(saved().getPath());
        // Col and row 0 or 1 map to 1/4 or 3/4 of each side. For example, width 400 with col 1
        // gives 400 × 3 / 4 = 300. Multiplying before dividing keeps the integer result exact for
        // sides divisible by 4.
        int c = b.getPixel(b.getWidth() * (2 * col + 1) / 4, b.getHeight() * (2 * row + 1) / 4);
        for (int channel : new int[]{Color.red(c), Color.green(c), Color.blue(c)}) {
            // A tolerance of 12 per channel absorbs JPEG loss.
            assertEquals(level, channel, 12);
        }
    }

    @Test
    public void captureIsRotatedCroppedMirroredFilteredAndSaved() throws Exception {
        capture();
        Bitmap b = BitmapFactory.decodeFile(saved().getPath());
        assertEquals(b.getHeight(), b.getWidth());
        // The saved picture is square, with a side of half the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, b.getWidth());
        // Only the bottom-left quarter holds the grey from the red area. The other three quarters
        // share the grey from the blue.
        assertGrey(77, 0, 1);
        assertGrey(28, 1, 1);
        assertGrey(28, 0, 0);
        assertGrey(28, 1, 0);
        // Once the save is done, the share layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());
    }

    @Test
    public void rotateTurnsTheSavedPicture90Degrees() throws Exception {
        capture();
        // The grey from the red area moves from bottom-left to top-left, which is a 90-degree
        // clockwise turn of the saved file.
        activity.findViewById(R.id.layoutRotate).performClick();
        assertGrey(77, 0, 0);
        assertGrey(28, 0, 1);
    }

    @Test
    public void deleteRemovesTheFilesAndFinishes() throws Exception {
        capture();
        activity.findViewById(R.id.layoutDelete).performClick();
        // Delete must remove both the capture and the saved copy, then close the screen.
        assertFalse(capture.exists());
        assertFalse(saved().exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensFaceTuneEditorWithTheSavedCopy() throws Exception {
        capture();
        activity.findViewById(R.id.layoutEdit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        // The editor receives the saved copy's path in the imagePath extra, and only the capture
        // file is deleted.
        assertEquals(saved().getPath(), editor.getStringExtra("imagePath"));
        assertTrue(saved().exists());
        assertFalse(capture.exists());
    }

    /** Starts Preview without a capture and answers its image pick with picture, named name. */
    private void pick(String name, Bitmap picture) throws Exception {
        // With no capture extras, Preview is expected to start a chooser for a result, which is
        // asserted next.
        start(new Intent(RuntimeEnvironment.getApplication(), Preview.class));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), picture);
        // The chooser's answer is delivered back to Preview with a file URI to the written
        // picture.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Runs the result handling that Preview posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsShownAndSaved() throws Exception {
        pick("photo.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertFalse(activity.isFinishing());
        // The 40 by 30 pick is used at full size, both for the filter bitmap and for the saved
        // copy.
        assertEquals(40, activity.filterBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());
        assertEquals(30, BitmapFactory.decodeFile(saved().getPath()).getHeight());
    }

    @Test
    public void gifAndTinyPicksAreRefused() throws Exception {
        // The bytes are the same PNG that photo.png passes with, so this refusal comes from the
        // gif name alone.
        pick("anim.gif", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertTrue(activity.isFinishing());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        // A new Preview is started. A height of 9 is refused where the 30-pixel-high pick was
        // accepted.
        pick("tiny.png", Bitmap.createBitmap(40, 9, Bitmap.Config.ARGB_8888));
        assertTrue(activity.isFinishing());
        assertEquals("Unsupported image file..", ShadowToast.getTextOfLatestToast());

        // The chooser may answer on its own thread; a picked file that is gone is refused all the same.
        start(new Intent(RuntimeEnvironment.getApplication(), Preview.class));
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // The file was never written. After the join, idling runs anything onImageChosen posted to
        // the main thread.
        Thread chooser = new Thread(() -> activity.onImageChosen(new ChosenImage(gone.getPath())));
        chooser.start();
        chooser.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
    }
}
