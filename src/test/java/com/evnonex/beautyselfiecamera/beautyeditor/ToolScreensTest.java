/*
 * Robolectric tests for the editor's tool screens: lip, blush and foundation colour, eye colour,
 * teeth whitening and background blur. Each test clicks a tool button on a FaceTuneEditor built by
 * the shared helpers and starts the requested screen from the recorded intent. It then picks a
 * swatch or moves a seek bar and compares pixels of the shown bitmap against the bitmap from
 * before the change. Sample points are means of landmarks read from the static
 * FaceTuneEditor.faceLandmarks. The final test rebuilds the editor from picture(false) and expects
 * every tool to show a toast and leave its bitmap untouched.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditorTest.editor;
import static com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditorTest.picture;
import static com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditorTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evnonex.beautyselfiecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private FaceTuneEditor editor;

    @Before
    public void setUp() throws IOException {
        // With the choreographer paused, frame callbacks such as layout passes do not run on their
        // own, which is why pick measures and lays out the recycler by hand.
        ShadowPausedChoreographer.setPaused(true);
        // Runs AsyncTask work directly on the calling thread instead of an executor pool, so image
        // work started by a pick or a seek bar change does not wait on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fresh editor for each test, so screens and results from one test do not carry into the
        // next.
        editor = editor(picture(true));
    }

    /** Opens the screen the editor's tool button starts, with the intent it starts it with. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        // Under Robolectric the click only records the intent. The screen is then built from that
        // same intent so it gets the editor's extras. getNextStartedActivity consumes the intent,
        // so each call to open needs its own click.
        editor.findViewById(button).performClick();
        T activity = Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
        // Runs the main-looper work posted while the screen started, before the test reads its
        // image view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The mean position of the given landmarks. */
    private static PointF at(int... points) {
        // The loop sums each landmark's coordinates already divided by the count, giving the mean.
        // For example, landmarks at y 200 and 220 give 100 + 110 = 210.
        PointF p = new PointF();
        for (int i : points) {
            p.offset(FaceTuneEditor.faceLandmarks.get(i).getPosition().x / points.length,
                    FaceTuneEditor.faceLandmarks.get(i).getPosition().y / points.length);
        }
        return p;
    }

    private static int pixel(Bitmap bitmap, PointF p) {
        // The float position is truncated to whole pixels, and it must fall inside the bitmap or
        // getPixel throws.
        return bitmap.getPixel((int) p.x, (int) p.y);
    }

    /** Taps swatch index of the recycler, laid out first (the paused choreographer skips that). */
    private static void pick(Activity activity, int recycler, int index) {
        RecyclerView view = (RecyclerView) activity.findViewById(recycler);
        // An exact 800 by 100 size makes the recycler lay out its children, so getChildAt can only
        // reach swatches that fit within those 800 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 100);
        View child = view.getChildAt(index);
        // The tap goes to the centre of the chosen child.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart form a short tap for the recycler's touch
        // listeners.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void lipsBlushAndFoundationPaintOnlyTheirRegion() {
        // The corner point at (2, 2) serves as a point away from the face. The other points are
        // means of the landmark pairs their names give.
        PointF corner = new PointF(2, 2), upperLip = at(51, 62), mouth = at(62, 66), nose = at(30);
        LipColorActivity lips = open(R.id.layoutLips, LipColorActivity.class);
        Bitmap before = shown(lips, R.id.lips_image_view);
        pick(lips, R.id.lips_color_recycler, 0);
        int first = pixel(shown(lips, R.id.lips_image_view), upperLip);
        // The first swatch must change the upper lip, while the loop below requires the corner,
        // the inner mouth and the nose to keep their pixels.
        assertNotEquals(pixel(before, upperLip), first);
        for (PointF p : new PointF[]{corner, mouth, nose}) {
            assertEquals(pixel(before, p), pixel(shown(lips, R.id.lips_image_view), p));
        }
        // Picks replace each other: the first colour again gives the first result.
        pick(lips, R.id.lips_color_recycler, 1);
        assertNotEquals(first, pixel(shown(lips, R.id.lips_image_view), upperLip));
        pick(lips, R.id.lips_color_recycler, 0);
        assertEquals(first, pixel(shown(lips, R.id.lips_image_view), upperLip));

        // Blush uses the same LipColorActivity class and view ids, opened from a different editor
        // button. Its checks are the two cheek points, which must change, and the nose, which must
        // not.
        LipColorActivity blush = open(R.id.layoutBlush, LipColorActivity.class);
        pick(blush, R.id.lips_color_recycler, 0);
        for (PointF p : new PointF[]{at(3, 31), at(13, 35)}) {
            assertNotEquals(pixel(before, p), pixel(shown(blush, R.id.lips_image_view), p));
        }
        assertEquals(pixel(before, nose), pixel(shown(blush, R.id.lips_image_view), nose));

        LipColorActivity foundation = open(R.id.layoutFoundation, LipColorActivity.class);
        pick(foundation, R.id.lips_color_recycler, 0);
        // Foundation must change the nose, but not the corner or a point 20 px below landmark 8.
        assertNotEquals(pixel(before, nose), pixel(shown(foundation, R.id.lips_image_view), nose));
        PointF belowChin = new PointF(at(8).x, at(8).y + 20);
        for (PointF p : new PointF[]{corner, belowChin}) {
            assertEquals(pixel(before, p), pixel(shown(foundation, R.id.lips_image_view), p));
        }
    }

    @Test
    public void eyeColourTintsBothIrisesOnly() {
        EyeColorActivity eyes = open(R.id.layoutEyes, EyeColorActivity.class);
        Bitmap before = shown(eyes, R.id.eye_image_view);
        pick(eyes, R.id.eye_color_recycler, 0);
        Bitmap after = shown(eyes, R.id.eye_image_view);
        // The means of landmarks 36 to 41 and of 42 to 47 serve as the two eye centres, and both
        // must change. Landmark 27, between them, must stay as it was.
        assertNotEquals(pixel(before, at(36, 37, 38, 39, 40, 41)), pixel(after, at(36, 37, 38, 39, 40, 41)));
        assertNotEquals(pixel(before, at(42, 43, 44, 45, 46, 47)), pixel(after, at(42, 43, 44, 45, 46, 47)));
        assertEquals(pixel(before, at(27)), pixel(after, at(27)));
    }

    @Test
    public void whitenBrightensInsideTheInnerLipsOnly() {
        WhittenTeethActivity whiten = open(R.id.layoutWhitten, WhittenTeethActivity.class);
        Bitmap before = shown(whiten, R.id.whitten_image_view);
        ((SeekBar) whiten.findViewById(R.id.whitten_seekbar)).setProgress(80);
        Bitmap after = shown(whiten, R.id.whitten_image_view);
        PointF mouth = at(62, 66);
        float[] was = new float[3], now = new float[3];
        Color.colorToHSV(pixel(before, mouth), was);
        Color.colorToHSV(pixel(after, mouth), now);
        // At the inner-mouth point, HSV saturation must drop and value must rise, meaning the
        // pixel is whiter. The upper-lip point, outside the inner lips, must stay the same.
        assertTrue(now[1] < was[1] && now[2] > was[2]);
        assertEquals(pixel(before, at(51, 62)), pixel(after, at(51, 62)));
    }

    @Test
    public void blurSoftensAllButTheFaceAndZeroRestores() {
        BlurActivity blur = open(R.id.layoutBlur, BlurActivity.class);
        Bitmap before = shown(blur, R.id.blur_image_view);
        SeekBar seekBar = (SeekBar) blur.findViewById(R.id.blur_seekbar);
        seekBar.setProgress(60);
        Bitmap after = shown(blur, R.id.blur_image_view);
        PointF backdrop = new PointF(2, 2);
        // The corner backdrop pixel must change, while a pixel one step inside the top-left of
        // FaceTuneEditor.rect and the nose keep their values.
        assertNotEquals(pixel(before, backdrop), pixel(after, backdrop));
        PointF faceEdge = new PointF(FaceTuneEditor.rect.left + 1, FaceTuneEditor.rect.top + 1);
        for (PointF p : new PointF[]{faceEdge, at(30)}) {
            assertEquals(pixel(before, p), pixel(after, p));
        }
        seekBar.setProgress(0);
        // sameAs compares pixels, so progress 0 must give back exactly the original pixels, even
        // if it is a different Bitmap object.
        assertTrue(before.sameAs(shown(blur, R.id.blur_image_view)));
    }

    @Test
    public void doneReturnsItsCodeAndTheSavedPictureAndBackCancels() {
        // Parallel arrays indexed by i give each tool's button, screen class, done button and
        // expected result code: lips 200, eyes 100, whiten 500, blur 400.
        int[] buttons = {R.id.layoutLips, R.id.layoutEyes, R.id.layoutWhitten, R.id.layoutBlur};
        Class<?>[] screens = {LipColorActivity.class, EyeColorActivity.class, WhittenTeethActivity.class, BlurActivity.class};
        int[] dones = {R.id.lips_done, R.id.eye_done, R.id.whitten_done, R.id.blur_done};
        int[] codes = {200, 100, 500, 400};
        for (int i = 0; i < buttons.length; i++) {
            // asSubclass fits the wildcard class to open's Activity bound.
            Activity screen = open(buttons[i], screens[i].asSubclass(Activity.class));
            screen.findViewById(dones[i]).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(codes[i], shadowOf(screen).getResultCode());
            // The result intent's data URI must point to a file that decodes as a bitmap.
            assertNotNull(BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath()));

            // The first screen has finished, so the back path is tested on a newly opened one.
            screen = open(buttons[i], screens[i].asSubclass(Activity.class));
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void withoutLandmarksEveryToolToastsAndKeepsThePicture() throws IOException {
        // Replaces the editor from setUp, so every tool opened below starts from the picture the
        // test names as having no landmarks.
        editor = editor(picture(false));
        LipColorActivity lips = open(R.id.layoutLips, LipColorActivity.class);
        EyeColorActivity eyes = open(R.id.layoutEyes, EyeColorActivity.class);
        WhittenTeethActivity whiten = open(R.id.layoutWhitten, WhittenTeethActivity.class);
        BlurActivity blur = open(R.id.layoutBlur, BlurActivity.class);
        Activity[] screens = {lips, eyes, whiten, blur};
        int[] images = {R.id.lips_image_view, R.id.eye_image_view, R.id.whitten_image_view, R.id.blur_image_view};
        for (int i = 0; i < screens.length; i++) {
            // Clears earlier toasts so the assertion below sees only the one caused by this
            // screen's action.
            ShadowToast.reset();
            Bitmap before = shown(screens[i], images[i]);
            // Indexes 0 and 1 are the swatch screens. The whitening and blur screens are driven by
            // their seek bars at 50.
            if (i < 2) {
                pick(screens[i], i == 0 ? R.id.lips_color_recycler : R.id.eye_color_recycler, 0);
            } else {
                ((SeekBar) screens[i].findViewById(i == 2 ? R.id.whitten_seekbar : R.id.blur_seekbar)).setProgress(50);
            }
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
            // assertSame demands the very same Bitmap object, not just equal pixels.
            assertSame(before, shown(screens[i], images[i]));
        }
    }
}
