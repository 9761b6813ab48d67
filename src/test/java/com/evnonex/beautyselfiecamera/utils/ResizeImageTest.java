/*
 * Checks, under Robolectric with the application context, that ResizeImage saves pictures under
 * distinct paths, scales a saved file to a width while keeping its aspect ratio, rotates pictures,
 * writes named JPEGs into AppUtils.FOLDER_NAME and makes mutable copies. It also checks that
 * ScanFile saves pictures under the app's files folder and deletes whole folder trees. Each test
 * builds its bitmaps with picture(), whose single blue corner shows where the top-left pixel
 * lands. The tests share only the folders on disk.
 */
package com.evnonex.beautyselfiecamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResizeImageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ResizeImage resizeImage = new ResizeImage();

    /**
     * Red fill with one blue pixel at (0,0), so a rotation or copy that moves pixels shows up at a
     * known spot.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(0, 0, Color.BLUE);
        return bitmap;
    }

    @Test
    public void savedPictureComesBackScaledToWidthWithItsAspect() {
        String folder = context.getCacheDir() + "/pictures/";
        String first = resizeImage.saveBitmap(context, folder, picture(200, 100));
        String second = resizeImage.saveBitmap(context, folder, picture(200, 100));
        // Two saves of equal pictures into one folder must get different paths, so the second does
        // not overwrite the first.
        assertNotEquals(first, second);

        Bitmap scaled = resizeImage.getScaledBitmap(first, 50);
        // A 200x100 picture scaled to width 50 gives a factor of 0.25, so the height is 100 * 0.25
        // = 25.
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
    }

    @Test(expected = RuntimeException.class)
    public void unreadableFileThrows() {
        resizeImage.getScaledBitmap(context.getCacheDir() + "/missing.jpg", 50);
    }

    @Test
    public void saveImageWritesNamedJpegInAppFolderAndRotates() {
        Bitmap rotated = resizeImage.rotateImage(picture(40, 20), 90);
        // A 90-degree turn swaps the sides, so 40x20 becomes 20x40.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // the top-left pixel turns to the top-right corner
        assertEquals(Color.BLUE, rotated.getPixel(19, 0));

        resizeImage.saveImage(rotated, "capture");
        Bitmap saved = BitmapFactory.decodeFile(AppUtils.FOLDER_NAME + "capture.jpg");
        assertEquals(20, saved.getWidth());
    }

    @Test
    public void convertToMutableGivesAMutableCopy() {
        // A copy made with isMutable false gives the immutable input that convertToMutable has to
        // turn into a mutable bitmap.
        Bitmap immutable = picture(4, 4).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap mutable = ResizeImage.convertToMutable(immutable);
        assertTrue(mutable.isMutable());
        assertEquals(Color.BLUE, mutable.getPixel(0, 0));
    }

    @Test
    public void scanFileSavesCapturesAndDeletesTrees() {
        ScanFile scanFile = new ScanFile(context);
        // A null bitmap gives a null path rather than an exception.
        assertNull(scanFile.saveImage(null));
        String path = scanFile.saveImage(picture(8, 8));
        assertTrue(path.startsWith(context.getFilesDir().getPath()));
        assertTrue(new File(path).exists());

        File tree = new File(AppUtils.BICHOOSER_FOLDER, "a/b");
        tree.mkdirs();
        // Putting a file in the nested folder means the delete has to handle a tree that is not
        // empty.
        resizeImage.saveBitmap(context, tree.getPath(), picture(8, 8));
        scanFile.deleteBichooserRecursiveFile(new File(AppUtils.BICHOOSER_FOLDER));
        assertFalse(new File(AppUtils.BICHOOSER_FOLDER).exists());
    }
}
