/*
 * Robolectric tests of BlemishActivity that write a picture to the app's cache as a PNG, start the
 * activity with its path in the "imagePath" extra, and then drive it through clicks and synthetic
 * touches. Results are checked by rendering the spot view into a bitmap and reading its red
 * channel, or by decoding the picture that Done hands back. The activity field is set by start or
 * by the refusal test, and every helper that dispatches through it or reads its result needs one
 * of those to have run first. Taps go through the activity's window in window coordinates, while
 * touch sends straight to a view in its own coordinates.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.photo.Photo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BlemishActivityTest {

    /**
     * Set anew by each test; tap, move and done act on whichever activity was started last.
     */
    private BlemishActivity activity;

    /** A 640x300 picture, black left of x = 320 and white right of it, shown at half size 75 px down. */
    private View startSplit() throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // A new Paint draws opaque black by default, so columns 0 to 319 turn black and the rest
        // stay white.
        new Canvas(picture).drawRect(0, 0, 320, 300, new Paint());
        start(picture);
        // Tapping Manual before handing back the view puts the screen where a tap adds a spot,
        // which every test that starts here relies on.
        activity.findViewById(R.id.txtManual).performClick();
        return activity.findViewById(R.id.faceDetection);
    }

    private void start(Bitmap picture) throws Exception {
        // The fixed name means each start overwrites the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity = Robolectric.buildActivity(BlemishActivity.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        // Runs the work posted while the activity was set up, so the picture is loaded and laid
        // out before any test reads or touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes to the view directly, with view-local coordinates and down and event times of 0,
     * skipping the window that tap uses.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger's tap at (x, y) of view, delivered through the activity's window. */
    private void tap(View view, float x, float y) {
        tap(view, x, y, 0);
    }

    /** A finger held still at (x, y) of view for held ms, then lifted. */
    private void tap(View view, float x, float y, long held) {
        int[] at = new int[2];
        // Window coordinates are needed because activity.dispatchTouchEvent starts at the window's
        // root, so the view's offset is added to x and y.
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Advancing the main looper by held ms between down and up lets any timed gesture handling
        // in the view see the press as that long.
        idle(held);
        // The up's event time is down + held, matching the clock moved on by idle.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + held, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock on by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One finger, or two (ids 0 and 1), moving in steps from positions from to positions to in window coordinates. */
    private void move(long time, float[] from, float[] to) {
        // Two numbers mean one finger with id 0; any other length is read as two fingers with ids
        // 0 and 1.
        int[] ids = from.length == 2 ? new int[] {0} : new int[] {0, 1};
        // Ten moves, 10 ms apart, at event times time + 10 to time + 100.
        for (int step = 1; step <= 10; step++) {
            float[] xy = new float[from.length];
            for (int i = 0; i < xy.length; i++) {
                // Linear steps: from 100 to 170, step 3 gives 100 + 70 * 3 / 10 = 121, and step 10
                // lands on 170 exactly.
                xy[i] = from[i] + (to[i] - from[i]) * step / 10;
            }
            activity.dispatchTouchEvent(Fingers.event(time + step * 10, MotionEvent.ACTION_MOVE, ids, xy));
        }
    }

    private static int red(View view, int x, int y) {
        // Draws the whole view as it is now, so edits, the before/after state and the zoom all
        // show in the pixel read back.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The test pictures are grey, black or white, so the red channel stands for brightness.
        return Color.red(shown.getPixel(x, y));
    }

    /** Done's result: code 300 and the picture its Uri names. */
    private Bitmap done() {
        activity.findViewById(R.id.blemishDone).performClick();
        // Done must answer with result code 300 and finish the screen.
        assertEquals(300, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
    }

    /**
     * Population variance of the red channel, the mean of the squares less the square of the mean:
     * pixels 126 and 130 give 16388 - 128 * 128 = 4.
     */
    private static double variance(Bitmap bitmap) {
        double sum = 0, squares = 0;
        int n = bitmap.getWidth() * bitmap.getHeight();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int r = Color.red(bitmap.getPixel(x, y));
                sum += r;
                // r * r is at most 255 * 255 = 65025, well within an int before it is added to the
                // double.
                squares += r * r;
            }
        }
        return squares / n - (sum / n) * (sum / n);
    }

    @Test
    public void autoDenoisesThePicture() throws Exception {
        Bitmap noisy = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Seed 1 makes the noise the same every run; v spans 122 to 134 around mid-grey.
                int v = 128 + random.nextInt(13) - 6;
                noisy.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        start(noisy);
        // Auto is tapped again once its dialog is cancelled and the one-second guard has passed,
        // before the first run has finished: the picture is still denoised once.
        List<Runnable> runs = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so both Auto taps queue their work
        // before either finishes.
        ShadowPausedAsyncTask.overrideExecutor(runs::add);
        activity.findViewById(R.id.txtAuto).performClick();
        ShadowDialog.getLatestDialog().cancel();
        idle(1000);
        activity.findViewById(R.id.txtAuto).performClick();
        // Runs the queued work in the order the taps queued it.
        for (Runnable run : runs) {
            run.run();
        }
        // SpotsDialog animates without end: run one frame's worth, not idle().
        idle(20);
        Mat once = new Mat();
        Utils.bitmapToMat(noisy, once);
        // The expected picture after exactly one pass of the same denoising settings, applied to
        // the same noisy input.
        Photo.fastNlMeansDenoisingColored(once, once, 5, 5, 21, 21);
        // A norm of 0 between the two means mRgba holds exactly one pass; a second pass over the
        // result would not match it.
        assertEquals(0, Core.norm(activity.mRgba, once), 0);
        // Uniform noise over 13 values has variance (169 - 1) / 12 = 14, so the saved picture must
        // come in under 3.5.
        assertTrue(variance(done()) < variance(noisy) / 4);
    }

    @Test
    public void manualTapAddsSpotThatBeforeAfterHidesAndUndoRemoves() throws Exception {
        View view = startSplit();
        // View point (160, 150) reads white here before any edit; above 230 counts as no spot and
        // 60 to 220 as a spot.
        int plain = red(view, 160, 150);
        // A tap off the picture adds no spot and must not shift the next spot's place.
        tap(view, 160, 20);
        tap(view, 160, 150);
        int spot = red(view, 160, 150);
        assertTrue("plain " + plain + " spot " + spot, plain > 230 && spot > 60 && spot < 220);

        View beforeAfter = activity.findViewById(R.id.beforeAfterLayout);
        // Holding Before/After down shows the unedited picture, so the red value must match plain
        // exactly.
        touch(beforeAfter, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(plain, red(view, 160, 150));
        touch(beforeAfter, MotionEvent.ACTION_UP, 1, 1);
        // Letting go brings back the edited picture with the same value as before.
        assertEquals(spot, red(view, 160, 150));

        // Undo drops the one spot added, which leaves the point white again.
        activity.findViewById(R.id.undoLayout).performClick();
        assertEquals(plain, red(view, 160, 150));
        // The zoom icon turns DRAW into IMAGE mode, where a tap pans and zooms but adds no spot.
        activity.findViewById(R.id.zoomView).performClick();
        tap(view, 160, 150);
        assertEquals(plain, red(view, 160, 150));
    }

    @Test
    public void quickAndHeldTapsEachAddTheirSpot() throws Exception {
        View view = startSplit();
        // Three taps in one column: the second only 150 ms after the first, then a 500 ms pause,
        // then a press held for 700 ms; each must leave a spot of its own.
        tap(view, 160, 90);
        idle(150);
        tap(view, 160, 150);
        idle(500);
        tap(view, 160, 210, 700);
        for (int y : new int[] {90, 150, 210}) {
            int spot = red(view, 160, y);
            assertTrue("spot at " + y + " is " + spot, spot > 60 && spot < 220);
        }
    }

    @Test
    public void zoomModePinchesInAnyDirectionAndPansAZoomedPictureUpAndDown() throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 427, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        start(picture);
        activity.findViewById(R.id.txtManual).performClick();
        activity.findViewById(R.id.zoomView).performClick();
        ImageViewSpotSingleTap view = activity.findViewById(R.id.faceDetection);
        // Three levels up is the scrolling page that holds the view; its scroll offset is checked
        // after the drag.
        View scroll = (View) view.getParent().getParent().getParent();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A window point 160 px in and 150 px down inside the view; both gestures centre on it.
        float x = at[0] + 160, y = at[1] + 150;

        // A diagonal pinch, each finger moving 70 px outward on both axes.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(Fingers.event(t, MotionEvent.ACTION_DOWN, new int[] {0}, x - 60, y - 60));
        // Fingers.pointer packs pointer index 1 into the action, so the second finger goes down at
        // the opposite corner.
        activity.dispatchTouchEvent(Fingers.event(t + 10, Fingers.pointer(MotionEvent.ACTION_POINTER_DOWN, 1),
                new int[] {0, 1}, x - 60, y - 60, x + 60, y + 60));
        // The fingers' gap grows from about 170 px (120 * 1.41) to about 368 px (260 * 1.41), a
        // little over twice; the moves fall at t + 20 to t + 110, ahead of the lift at t + 120.
        move(t + 10, new float[] {x - 60, y - 60, x + 60, y + 60}, new float[] {x - 130, y - 130, x + 130, y + 130});
        activity.dispatchTouchEvent(Fingers.event(t + 120, Fingers.pointer(MotionEvent.ACTION_POINTER_UP, 1),
                new int[] {0, 1}, x - 130, y - 130, x + 130, y + 130));
        activity.dispatchTouchEvent(Fingers.event(t + 130, MotionEvent.ACTION_UP, new int[] {0}, x - 130, y - 130));
        // Lets any settling after the pinch finish before the scale is read.
        idle(500);
        // The pinch must leave the picture scaled up by more than 1.2.
        assertTrue("scale " + view.getScale(), view.getScale() > 1.2f);

        // A one-finger drag up pans the picture, not the page.
        float[] before = new float[9];
        view.getImageViewMatrix().getValues(before);
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(Fingers.event(t, MotionEvent.ACTION_DOWN, new int[] {0}, x, y));
        // Ten moves bring the finger 50 px up.
        move(t, new float[] {x, y}, new float[] {x, y - 50});
        activity.dispatchTouchEvent(Fingers.event(t + 110, MotionEvent.ACTION_UP, new int[] {0}, x, y - 50));
        float[] after = new float[9];
        view.getImageViewMatrix().getValues(after);
        assertTrue("moved " + (after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y]),
                after[Matrix.MTRANS_Y] < before[Matrix.MTRANS_Y] - 20);
        // A scroll offset still at 0 shows the page never took the drag.
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void sizeTapSetsBrushAndDoneSavesTheSpot() throws Exception {
        View view = startSplit();
        // The first size option sets the brush before the tap.
        activity.findViewById(R.id.sizeLayou1).performClick();
        tap(view, 160, 150);
        Bitmap result = done();
        // The 640-px-wide picture comes back 320 px wide.
        assertEquals(320, result.getWidth());
        int centre = Color.red(result.getPixel(160, 150));
        int below = Color.red(result.getPixel(160, 153));
        // The centre must be a spot while 3 px below it is still white, so the brush set above is
        // small enough that the spot ends within that distance.
        assertTrue("centre " + centre + " below " + below, centre > 60 && centre < 220 && below > 230);
    }

    @Test
    public void doneKeepsAPictureTallerThanTheScreenAtItsSize() throws Exception {
        // 600 px is taller than the test screen, which the test name relies on.
        Bitmap tall = Bitmap.createBitmap(320, 600, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.WHITE);
        start(tall);
        Bitmap result = done();
        // The full height survives Done, and a white pixel at mid-height shows that row is
        // picture, not padding.
        assertEquals(600, result.getHeight());
        assertEquals(Color.WHITE, result.getPixel(0, 300));
    }

    @Test
    public void unreadablePictureIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
        FileOutputStream out = new FileOutputStream(file);
        // Bytes that no image decoder reads.
        out.write("not a picture".getBytes());
        out.close();
        activity = Robolectric.buildActivity(BlemishActivity.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        // The toast text, trailing space included, must match exactly before the screen finishes.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
