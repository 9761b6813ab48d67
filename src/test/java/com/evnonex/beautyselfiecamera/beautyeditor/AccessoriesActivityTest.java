/*
 * Robolectric tests of the accessories editor. Each test writes a synthetic picture to the cache
 * folder and starts AccessoriesActivity with its path. It then drives the activity with clicks,
 * gallery taps and raw touch events. It checks the StickerImageView children of the stickers view
 * against the face landmarks the activity found. Frames are paused and async work runs inline.
 * settle advances the main looper after each step, so posted work, layout and the face search
 * finish before the assertions. The cases cover placement, replacement, tinting, removal, saving
 * and sharing. They also cover dragging with two fingers, scrolling above the panel, and the
 * no-face message.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.StickerImageView;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {
    private AccessoriesActivity activity;

    @Before
    public void setUp() {
        // With the choreographer paused, frames run only when the main looper is idled, which
        // settle does.
        ShadowPausedChoreographer.setPaused(true);
        // Background work of each AsyncTask runs directly on the calling thread, so it is complete
        // before the next idle of the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start(boolean face) throws Exception {
        // Uses the default 320x240 picture.
        start(face, 240);
    }

    /** A 320-wide blue picture, with a skin-toned oval (the face) when face is set. */
    private void start(boolean face, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(224, 172, 140));
            // The oval spans x 100 to 220 and y 40 to 200, centred on (160, 120), the middle of
            // the default 320x240 picture.
            canvas.drawOval(100, 40, 220, 200, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessoriesActivity.class)
                .putExtra("imagePath", file.getPath());
        activity = Robolectric.buildActivity(AccessoriesActivity.class, intent).setup().get();
        settle();
    }

    /** Also lets the double-tap timeout pass, so the next tap counts as a single tap. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps item position of the sticker (or colour) gallery. */
    private void pick(int position) {
        ViewGroup gallery = activity.findViewById(R.id.stickersRecyclerView);
        // Child index equals adapter position only while the gallery sits at its start, so
        // position must be one of the children laid out now.
        View item = gallery.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 10 ms apart, form a single tap on the item's centre.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private List<StickerImageView> stickers() {
        ViewGroup container = activity.findViewById(R.id.stickersView);
        List<StickerImageView> result = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only StickerImageView children are collected, whatever else the container holds.
            if (container.getChildAt(i) instanceof StickerImageView) {
                result.add((StickerImageView) container.getChildAt(i));
            }
        }
        return result;
    }

    private static PointF point(int index) {
        // faceLandmarks is static on the activity, so it holds the landmarks of the picture
        // started most recently.
        return AccessoriesActivity.faceLandmarks.get(index).getPosition();
    }

    /** Places goggle 1 and returns its sticker. */
    private StickerImageView glasses() throws Exception {
        start(true);
        click(R.id.gogglesLayout);
        pick(0);
        // Asserted here so every caller begins from exactly one sticker.
        assertEquals(1, stickers().size());
        return stickers().get(0);
    }

    @Test
    public void glassesSitOnTheEyesAtTheComputedSize() throws Exception {
        StickerImageView sticker = glasses();
        // jaw points 2 and 14 span the width, eye points 39 and 42 centre it, point 36 the height
        int width = (int) (point(14).x - point(2).x);
        // width / 2 is integer division, floored before the subtraction: a width of 121 subtracts
        // 60.
        int x = (int) ((point(39).x + point(42).x) / 2 - width / 2);
        // The bitmap is width / 2 high, so width / 2 / 2 is half its height. With width 121 the
        // top sits 30 px above point 36.
        int y = (int) (point(36).y - width / 2 / 2);
        assertEquals(width, sticker.getImageBitmap().getWidth());
        assertEquals(width / 2, sticker.getImageBitmap().getHeight());
        // The bitmap is drawn inside the view's padding, so its corner is the view's position plus
        // the padding.
        assertEquals(x, sticker.getLeft() + sticker.getPaddingLeft());
        assertEquals(y, sticker.getTop() + sticker.getPaddingTop());
    }

    @Test
    public void earRingsComeInPairsAndReplaceThePreviousPair() throws Exception {
        start(true);
        click(R.id.earLayout);
        pick(0);
        Bitmap first = stickers().get(0).getImageBitmap();
        pick(1);
        List<StickerImageView> rings = stickers();
        assertEquals(2, rings.size());
        // Neither ring holds the first pick's bitmap, so the second pick replaced the pair instead
        // of adding to it.
        assertTrue(rings.get(0).getImageBitmap() != first && rings.get(1).getImageBitmap() != first);
        // Point 8 divides the two rings: one lies to its left and the other to its right.
        assertTrue(rings.get(0).getLeft() + rings.get(0).getPaddingLeft() < point(8).x);
        assertTrue(rings.get(1).getLeft() + rings.get(1).getPaddingLeft() > point(8).x);

        // Glasses picked after the rings replace both of them.
        click(R.id.expandLayout);
        click(R.id.gogglesLayout);
        pick(0);
        assertEquals(1, stickers().size());
    }

    @Test
    public void hairColourNeedsAPatternThenTintsTheHair() throws Exception {
        start(true);
        click(R.id.hairLayout);
        click(R.id.HairColorLayout);
        // The toast text is matched exactly.
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());

        // This tap picks hair pattern 0. After HairColorLayout the same gallery offers colours,
        // and the next pick(0) takes colour 0.
        pick(0);
        click(R.id.HairColorLayout);
        pick(0);
        Bitmap hair = stickers().get(0).getImageBitmap();
        int pixel = hair.getPixel(hair.getWidth() / 2, hair.getHeight() / 2);
        int tint = BeautyHelper.colorPaletteHairColor[0];
        // hair1 is (55, 55, 222); LightingColorFilter multiplies by the tint and adds 1
        assertEquals(55 * Color.red(tint) / 255 + 1, Color.red(pixel), 2);
        assertEquals(222 * Color.blue(tint) / 255 + 1, Color.blue(pixel), 2);
    }

    @Test
    public void closeRemovesTheStickers() throws Exception {
        glasses();
        click(R.id.closeSticker);
        assertEquals(0, stickers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void backHidesThePanelAndKeepsTheSticker() throws Exception {
        glasses();
        click(R.id.expandLayout);
        assertEquals(1, stickers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void saveFlattensTheStickerWithoutItsBorder() throws Exception {
        StickerImageView sticker = glasses();
        // Centre and left edge are read before saving, because saving removes the sticker view.
        int left = sticker.getLeft(), centreX = left + sticker.getWidth() / 2, centreY = sticker.getTop() + sticker.getHeight() / 2;
        click(R.id.saveSticker);
        assertEquals(0, stickers().size());
        ImageView source = activity.findViewById(R.id.sourceImageView);
        Bitmap result = ((BitmapDrawable) source.getDrawable()).getBitmap();
        // The centre shows the goggle colour merged into the picture. left + 1 is inside the view
        // but reads plain blue, so nothing from the view's border area was drawn in.
        assertEquals(Color.rgb(55, 222, 222), result.getPixel(centreX, centreY));
        assertEquals(Color.BLUE, result.getPixel(left + 1, centreY));
    }

    @Test
    public void doneSavesUnderTheAppFolderAndSharesIt() throws Exception {
        start(true);
        click(R.id.accessoriesDone);
        // Done opens the share screen, whose data URI carries the saved file's path.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        assertTrue(saved.getPath().startsWith(AppUtils.FOLDER_NAME));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void pictureTallerThanTheScreenKeepsItsSizeAndStickersStillDrag() throws Exception {
        start(true, 560);
        click(R.id.gogglesLayout);
        pick(0);
        StickerImageView sticker = stickers().get(0);
        int top = sticker.getTop();
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        float x = at[0] + sticker.getWidth() / 2f, y = at[1] + sticker.getHeight() / 2f;
        // Coordinates from getLocationInWindow are the ones activity.dispatchTouchEvent takes, so
        // the drag starts on the sticker's centre.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 30, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 30, 0));
        settle();
        assertEquals(top + 30, sticker.getTop());

        click(R.id.accessoriesDone);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getData().getPath());
        // The saved file keeps the source's 320x560 size rather than the on-screen size.
        assertEquals(320, saved.getWidth());
        assertEquals(560, saved.getHeight());
    }

    @Test
    public void afterOneOfTwoFingersLiftsTheStickerMovesOnlyByTheNextMove() throws Exception {
        StickerImageView sticker = glasses();
        int left = sticker.getLeft(), top = sticker.getTop();
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        float x = at[0] + sticker.getWidth() / 2f, y = at[1] + sticker.getHeight() / 2f;
        // Finger 0 lands on the centre, and finger 1 joins 20 px to its right. Both move, finger 0
        // lifts, and finger 1 alone moves from (x + 60, y + 20) to (x + 62, y + 23). The asserts
        // expect left + 2 and top + 3, so only that last single-finger step shows in the final
        // place.
        activity.dispatchTouchEvent(Fingers.event(0, MotionEvent.ACTION_DOWN, new int[] {0}, x, y));
        activity.dispatchTouchEvent(Fingers.event(10, Fingers.pointer(MotionEvent.ACTION_POINTER_DOWN, 1),
                new int[] {0, 1}, x, y, x + 20, y));
        activity.dispatchTouchEvent(Fingers.event(20, MotionEvent.ACTION_MOVE, new int[] {0, 1}, x - 30, y, x + 60, y + 20));
        activity.dispatchTouchEvent(Fingers.event(30, Fingers.pointer(MotionEvent.ACTION_POINTER_UP, 0),
                new int[] {0, 1}, x - 30, y, x + 60, y + 20));
        activity.dispatchTouchEvent(Fingers.event(40, MotionEvent.ACTION_MOVE, new int[] {1}, x + 62, y + 23));
        activity.dispatchTouchEvent(Fingers.event(50, MotionEvent.ACTION_UP, new int[] {1}, x + 62, y + 23));
        settle();
        assertEquals(left + 2, sticker.getLeft());
        assertEquals(top + 3, sticker.getTop());
    }

    @Test
    public void withAPanelOpenThePictureScrollsToItsLastRowAboveThePanel() throws Exception {
        start(true, 560);
        click(R.id.necklaceLayout);
        View picture = activity.findViewById(R.id.stickersView);
        ((View) picture.getParent().getParent()).scrollTo(0, 10000);
        settle();
        int[] pictureAt = new int[2], panelAt = new int[2];
        picture.getLocationInWindow(pictureAt);
        activity.findViewById(R.id.bottomLayout).getLocationInWindow(panelAt);
        // When the assertion fails, its message shows the picture's bottom and the panel's top.
        assertTrue(pictureAt[1] + picture.getHeight() + " > " + panelAt[1], pictureAt[1] + picture.getHeight() <= panelAt[1]);
    }

    @Test
    public void everyCategoryWithoutAFaceSaysSo() throws Exception {
        start(false);
        for (int category : new int[] {R.id.gogglesLayout, R.id.hairLayout, R.id.crownLayout,
                R.id.necklaceLayout, R.id.hairbandLayout, R.id.earLayout}) {
            // Clearing the toast first keeps a message from an earlier category from passing this
            // one.
            ShadowToast.reset();
            click(category);
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
            // assertNotEquals on VISIBLE accepts either GONE or INVISIBLE.
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        }
    }
}
