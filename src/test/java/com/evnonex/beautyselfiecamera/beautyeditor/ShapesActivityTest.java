/*
 * Robolectric tests of ShapesActivity, which shows a photo with vintage looks, shape frames in a
 * colour the user picks, and a share button that saves a PNG and opens Photoshare. Before each
 * test a 200x100 PNG filled with rgb(100, 150, 200) is written to the cache, and start opens the
 * activity on that path with no looper idle after setup. Views are driven by clicks, by the colour
 * dialog's OK button and, for the photo sandbox, by multi-finger events from touch. Rendered
 * results are read through bitmapOf, drawnRows and the shared file.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShapesActivityTest {

    /**
     * Path of the one-colour photo written before each test.
     */
    private String imagePath;

    @Before
    public void writeImage() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // One colour across the whole picture, so any pixel read stands for the whole look
        // applied.
        bmp.eraseColor(Color.rgb(100, 150, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imagePath = file.getPath();
    }

    private ShapesActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapesActivity.class);
        intent.putExtra("imagePath", path);
        return Robolectric.buildActivity(ShapesActivity.class, intent).setup().get();
    }

    private static Bitmap bitmapOf(android.graphics.drawable.Drawable drawable) {
        // Holds only for drawables that are BitmapDrawables; any other kind fails the cast.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void vintageTapRedrawsPreviewFromTheOriginal() {
        ShapesActivity activity = start(imagePath);
        ImageView preview = activity.findViewById(R.id.previewImage);
        ViewGroup vintage = activity.findViewById(R.id.vintage_gallery);
        // Pixel (50, 50) lies inside the 200x100 photo and is read after each look.
        int original = bitmapOf(preview.getDrawable()).getPixel(50, 50);

        vintage.getChildAt(0).performClick();
        int first = bitmapOf(preview.getDrawable()).getPixel(50, 50);
        vintage.getChildAt(1).performClick();
        int second = bitmapOf(preview.getDrawable()).getPixel(50, 50);
        // Going back to the first look must rebuild it from the original photo, not from the
        // second look's output.
        vintage.getChildAt(0).performClick();

        assertNotEquals(original, first);
        assertNotEquals(first, second);
        // Effects do not stack: the first look again gives the same pixels.
        assertEquals(first, bitmapOf(preview.getDrawable()).getPixel(50, 50));

        // Opened again, the editor applies the look that was the last one before.
        ShapesActivity again = start(imagePath);
        ((ViewGroup) again.findViewById(R.id.vintage_gallery)).getChildAt(0).performClick();
        ImageView reopened = again.findViewById(R.id.previewImage);
        assertEquals(first, bitmapOf(reopened.getDrawable()).getPixel(50, 50));
    }

    @Test
    public void shapeTapSetsFrameAndPickedColourTintsThisAndLaterShapes() {
        ShapesActivity activity = start(imagePath);
        // Opens the shapes panel that holds the shape tiles and the colour button.
        activity.findViewById(R.id.shapesEdit).performClick();
        ViewGroup shapes = activity.findViewById(R.id.factuneshapeslayout);
        View frame = activity.findViewById(R.id.facetuneshapes_background);

        shapes.getChildAt(1).performClick();
        Bitmap cloud = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cloud);
        // With no colour picked yet, the second shape's frame is the cloud drawable pixel for
        // pixel.
        assertTrue(bitmapOf(frame.getBackground()).sameAs(cloud));

        activity.findViewById(R.id.factune_shapes_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the colour dialog unchanged tints the frame opaque green at (0, 0).
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff00ff00, bitmapOf(frame.getBackground()).getPixel(0, 0));

        shapes.getChildAt(2).performClick();
        Bitmap tinted = bitmapOf(frame.getBackground());
        Bitmap tree = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tree);
        for (int x = 0; x < tree.getWidth(); x++) {
            for (int y = 0; y < tree.getHeight(); y++) {
                // The tint keeps each pixel's alpha from the tree drawable and changes only its
                // colour.
                assertEquals(Color.alpha(tree.getPixel(x, y)), Color.alpha(tinted.getPixel(x, y)));
            }
        }
        // The colour picked for the cloud also tints the tree chosen after it.
        assertEquals(0xff00ff00, tinted.getPixel(0, 0));
    }

    private static Bitmap sharedPicture(ShapesActivity activity) {
        // Share must open Photoshare with the saved picture's Uri.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        String path = share.getData().getPath();
        // The picture is saved under FOLDER_NAME as a .png file.
        assertTrue(path.startsWith(AppUtils.FOLDER_NAME) && path.endsWith(".png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        // outMimeType confirms the contents really are PNG, not just the name.
        assertEquals("image/png", options.outMimeType);
        return picture;
    }

    @Test
    public void shareSavesEffectPictureOrComposedShapeScreenOncePerSecond() {
        ShapesActivity activity = start(imagePath);
        View share = activity.findViewById(R.id.facetune_share);

        share.performClick();
        // With no shape shown, share saves the effect picture at the photo's own width of 200.
        assertEquals(200, sharedPicture(activity).getWidth());
        share.performClick();
        // A second share straight after the first starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.shapesEdit).performClick();
        // One second later share works again, now saving the shape screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        share.performClick();
        Bitmap screen = sharedPicture(activity);
        View shapeScreen = activity.findViewById(R.id.facetune_shape_screen);
        // The shape picture is the size of the shape screen view, not of the photo.
        assertEquals(shapeScreen.getWidth(), screen.getWidth());
        assertEquals(shapeScreen.getHeight(), screen.getHeight());
        // The shape frame is drawn over the photo.
        assertEquals(bitmapOf(activity.findViewById(R.id.facetuneshapes_background).getBackground())
                .getPixel(0, 0), screen.getPixel(0, 0));
    }

    @Test
    public void missingImageIsRefused() {
        // A path in the cache folder to a file that is never written.
        ShapesActivity activity = start(new File(imagePath).getParent() + "/none.png");
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x and y pairs, one per finger; pointer ids run 0, 1, ... in that order and both
        // times are 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Top and bottom rows of the picture drawn in the view's middle column. */
    private static int[] drawnRows(View view) {
        // Drawn at the sandbox's 400x400 laid-out size; pixels the photo does not cover stay
        // transparent.
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int top = -1, bottom = -1;
        for (int y = 0; y < 400; y++) {
            // Only column 200 is scanned; both values stay -1 if nothing is drawn there.
            if (Color.alpha(drawn.getPixel(200, y)) != 0) {
                bottom = y;
                top = top < 0 ? y : top;
            }
        }
        return new int[]{top, bottom};
    }

    @Test
    public void photoMovesWithOneFingerAndGrowsWithTwo() {
        ShapesActivity activity = start(imagePath);
        View sandbox = ((ViewGroup) activity.findViewById(R.id.facetuneimg_frame)).getChildAt(0);
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // The sandbox is measured and laid out at exactly 400x400 by hand, so its drawing has a
        // known size.
        sandbox.measure(exactly, exactly);
        sandbox.layout(0, 0, 400, 400);
        int[] fitted = drawnRows(sandbox);

        // One finger drags the photo 50 px down.
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 250));
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 250));
        int[] dragged = drawnRows(sandbox);

        // Pointer index 1 packed into ACTION_POINTER_DOWN adds the second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        sandbox.dispatchTouchEvent(touch(second, 100, 200, 300, 200));
        // The fingers stay centred on x = 200 while their gap widens from 250 to 350 in 50-px
        // steps.
        for (int half = 125; half <= 175; half += 25) {
            sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - half, 200, 200 + half, 200));
        }
        int[] pinched = drawnRows(sandbox);

        // Fitted to 400 px wide, the 2:1 photo is 200 px high, within 2 px.
        assertEquals(200, fitted[1] - fitted[0] + 1, 2);
        assertEquals(fitted[0] + 50, dragged[0], 2);
        // Spans 250 to 350: 1.4 times as high, about the same centre.
        assertEquals(280, pinched[1] - pinched[0] + 1, 3);
        // Equal sums of top and bottom rows mean the middle of the photo stays where the drag left
        // it.
        assertEquals(dragged[0] + dragged[1], pinched[0] + pinched[1], 3);
    }
}
