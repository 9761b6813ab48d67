package com.evnonex.beautyselfiecamera.beautylib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import com.evnonex.beautyselfiecamera.utils.ResizeImage;

import java.io.File;
import java.util.List;

/**
 * Colour palettes of the make-up and accessory tools, and the landmark-outline fill and result
 * hand-back the face-tune tools share.
 */
public class BeautyHelper {

    public static int[] colorPaletteHairColor = {
            0xFF2C1B12, 0xFF4E2A17, 0xFF8B4513, 0xFFA0522D, 0xFFB5651D, 0xFFD2A54A,
            0xFFE6C87A, 0xFF9E9E9E, 0xFF8B0000, 0xFFB03060, 0xFF4B0082, 0xFF1E3A8A
    };

    public static int[] colorPaletteLips = {
            0xFFC2185B, 0xFFD32F2F, 0xFFB71C1C, 0xFFE91E63, 0xFFAD1457, 0xFF880E4F,
            0xFFF06292, 0xFFFF7043, 0xFF8D3B4A, 0xFF6A1B9A
    };

    public static int[] colorPaletteBlush = {
            0xFFF48FB1, 0xFFF8BBD0, 0xFFFF8A80, 0xFFFFAB91, 0xFFE57373, 0xFFCE93D8
    };

    public static int[] colorPaletteFoundation = {
            0xFFFFE0C4, 0xFFF5CBA7, 0xFFE8B48F, 0xFFD9A07B, 0xFFC68863, 0xFFA86B4C,
            0xFF8A5237, 0xFF6B3E2A
    };

    public static int[] colorPaletteEyes = {
            0xFF1565C0, 0xFF42A5F5, 0xFF2E7D32, 0xFF66BB6A, 0xFF795548, 0xFF9E9E9E,
            0xFF6A1B9A, 0xFF00897B
    };

    /**
     * Fills the closed outlines through the landmarks' positions with paint. The fill is even-odd,
     * so an outline lying inside the first one cuts a hole in it.
     */
    @SafeVarargs
    public static void fillLandmarks(Canvas canvas, Paint paint, List<Landmark>... outlines) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        for (List<Landmark> outline : outlines) {
            path.moveTo(outline.get(0).getPosition().x, outline.get(0).getPosition().y);
            for (Landmark landmark : outline) {
                path.lineTo(landmark.getPosition().x, landmark.getPosition().y);
            }
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Saves picture into AppUtils.TEMP_FOLDER_NAME and finishes the tool screen with resultCode and
     * the saved file's Uri, the code FaceTuneEditor tests to take the picture back.
     */
    public static void finishWithPicture(Activity activity, Bitmap picture, int resultCode) {
        String filepath = new ResizeImage().saveBitmap(activity, AppUtils.TEMP_FOLDER_NAME, picture);
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(filepath)));
        activity.setResult(resultCode, intent);
        activity.finish();
    }
}
