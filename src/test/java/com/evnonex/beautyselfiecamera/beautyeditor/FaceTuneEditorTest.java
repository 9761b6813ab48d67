/*
 * Robolectric tests of FaceTuneEditor. setUp pauses the Choreographer and makes AsyncTask work run
 * at once on the thread that starts it, so background loading finishes within the setup and looper
 * idle that editor performs. picture writes a striped test PNG with or without a skin-toned face,
 * editor starts the activity on such a file, and shown reads back the bitmap an ImageView
 * displays. The tests cover face landmarks, how each tool button hands a resized copy to its
 * screen, how tool results replace the picture, and the Done and Back buttons.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {

    @Before
    public void setUp() {
        ShadowPausedChoreographer.setPaused(true);
        // Every AsyncTask runs inline on the calling thread, so its result is in place as soon as
        // the code that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A 160x200 PNG: blue with navy stripes, and a skin-toned oval face when face is set. */
    static String picture(boolean face) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(0xFF000080);
        // 4-px navy stripes every 8 px give the background edges but no skin tone.
        for (int x = 0; x < 160; x += 8) {
            canvas.drawRect(x, 0, x + 4, 200, paint);
        }
        if (face) {
            paint.setColor(Color.rgb(224, 172, 140));
            // An 80 by 140 oval centred in the 160 by 200 picture.
            canvas.drawOval(new RectF(40, 30, 120, 170), paint);
        }
        // Named true.png or false.png from the flag, so the two kinds never overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), face + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    static FaceTuneEditor editor(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceTuneEditor.class);
        FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                intent.putExtra("imagePath", path)).setup().get();
        // Runs the work posted during setup, so the resized copy and the landmark search are done
        // before the editor is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    static Bitmap shown(Activity activity, int id) {
        // Holds only while the view shows a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void showsResizedCopyAndFindsLandmarksOnlyOnSkin() throws IOException {
        FaceTuneEditor editor = editor(picture(true));
        Bitmap shown = shown(editor, R.id.editor_image_view);
        // The copy is scaled to the screen width while keeping the 160:200 proportions, so a
        // 320-px screen gives 320 by 400.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(shown.getWidth() * 200 / 160, shown.getHeight());
        // A face yields 68 landmarks, and the face rectangle spans over a third of the shown
        // width.
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
        assertTrue(FaceTuneEditor.rect.width() > shown.getWidth() / 3);

        // faceLandmarks is static and keeps the last editor's points, so a faceless picture must
        // reset it to an empty list.
        editor(picture(false));
        assertEquals(0, FaceTuneEditor.faceLandmarks.size());
    }

    @Test
    public void eachToolStartsItsScreenWithTheResizedCopy() throws IOException {
        FaceTuneEditor editor = editor(picture(true));
        // Parallel arrays: button i must start screen i carrying mode i.
        int[] buttons = {R.id.layoutBlemish, R.id.layoutLips, R.id.layoutEyes, R.id.layoutBlush,
                R.id.layoutWhitten, R.id.layoutBlur, R.id.layoutFoundation};
        Class<?>[] screens = {BlemishActivity.class, LipColorActivity.class, EyeColorActivity.class,
                LipColorActivity.class, WhittenTeethActivity.class, BlurActivity.class, LipColorActivity.class};
        // Lips, Blush and Foundation all open LipColorActivity and differ only in this extra; the
        // other tools carry none, which reads back as null.
        FaceTuneEditor.Options[] modes = {null, FaceTuneEditor.Options.LIPCOLOR, null,
                FaceTuneEditor.Options.BLUSH, null, null, FaceTuneEditor.Options.FOUNDATION};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(editor).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            String path = started.getStringExtra("imagePath");
            // The copy handed to each tool is a file that exists under TEMP_FOLDER_NAME.
            assertTrue(path.startsWith(AppUtils.TEMP_FOLDER_NAME) && new File(path).exists());
            assertEquals(modes[i], started.getSerializableExtra("isBlushChecked"));
        }
    }

    @Test
    public void toolResultReplacesPictureAndCancelKeepsIt() throws IOException {
        FaceTuneEditor editor = editor(picture(true));
        // The tool's answer names the faceless picture file.
        Intent data = new Intent().setData(Uri.fromFile(new File(picture(false))));
        // Codes 100 to 500 are each tried, and each must be taken as a result to apply.
        for (int code : new int[]{300, 200, 100, 400, 500}) {
            Bitmap before = shown(editor, R.id.editor_image_view);
            editor.findViewById(R.id.layoutBlur).performClick();
            Intent request = shadowOf(editor).getNextStartedActivity();
            // A cancelled tool with no data must leave the very same bitmap object on screen.
            shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
            assertSame(before, shown(editor, R.id.editor_image_view));

            editor.findViewById(R.id.layoutBlur).performClick();
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), code, data);
            // Any of the codes with a Uri swaps in a new bitmap.
            assertNotSame(before, shown(editor, R.id.editor_image_view));
            // The next tool opens the returned picture.
            editor.findViewById(R.id.layoutEyes).performClick();
            assertEquals(data.getData().getPath(),
                    shadowOf(editor).getNextStartedActivity().getStringExtra("imagePath"));
        }
    }

    @Test
    public void doneOpensShapesAndBackRemovesTempFolder() throws IOException {
        FaceTuneEditor editor = editor(picture(true));
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShapesActivity.class.getName(), started.getComponent().getClassName());
        // Done hands ShapesActivity a picture file that exists.
        assertTrue(new File(started.getStringExtra("imagePath")).exists());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Back finishes the editor and deletes the whole temporary folder the tools were given
        // copies in.
        assertFalse(new File(AppUtils.TEMP_FOLDER_NAME).exists());
    }
}
