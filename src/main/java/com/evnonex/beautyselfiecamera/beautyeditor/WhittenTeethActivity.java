/*
 * Whitens teeth inside the inner-lip outline read from FaceTuneEditor's static faceLandmarks. Each
 * SeekBar change calls whitten. whitten rasterises that outline into a mask, adjusts the masked
 * pixels of originalBmp in HSV and shows the new bitmap, which resultBmp keeps for Done. Every
 * call starts from originalBmp, so moving the SeekBar back lowers the effect rather than adding to
 * it.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;

import java.util.List;

/**
 * Teeth whitening. The SeekBar's strength whitens the inside of the lips on a copy of the unedited
 * picture. Done returns the picture with result code 500.
 */
public class WhittenTeethActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView imageView;
    private SeekBar seekBar;
    private TextView txtDone;
    private Bitmap originalBmp, resultBmp;
    private static Toast toast;
    /**
     * The code FaceTuneEditor tests to take this screen's picture back.
     */
    private int WHITTEN_RESULT_CODE = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitten_teeth_activity);
        originalBmp = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        // Done before any change returns originalBmp itself.
        resultBmp = originalBmp;

        imageView = (ImageView) findViewById(R.id.whitten_image_view);
        imageView.setImageBitmap(resultBmp);
        txtDone = (TextView) findViewById(R.id.whitten_done);
        txtDone.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.whitten_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Inside the inner lips, saturation drops and brightness rises towards white, each by half the
     * strength at most: strength 100 halves saturation and halves the gap to full brightness.
     */
    private void whitten(int strength) {
        List<Landmark> landmarks = FaceTuneEditor.faceLandmarks;
        if (landmarks.isEmpty()) {
            showToast("Could not find face...");
            return;
        }
        int width = originalBmp.getWidth();
        int height = originalBmp.getHeight();
        // Starts fully transparent, so only the filled outline has nonzero alpha.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A default Paint is opaque black and not anti-aliased, so each mask pixel is either fully
        // in or fully out.
        BeautyHelper.fillLandmarks(new Canvas(mask), new Paint(), landmarks.subList(60, 68));
        int[] maskPixels = new int[width * height];
        // A stride of width packs the rows back to back, so index i is the same pixel in both
        // arrays.
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        int[] pixels = new int[width * height];
        originalBmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Strength 100 gives 0.5. Strength 0 gives 0, which still builds a new bitmap with
        // unchanged pixels.
        float amount = strength / 200f;
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(maskPixels[i]) != 0) {
                Color.colorToHSV(pixels[i], hsv);
                // With amount 0.5, saturation 0.6 drops to 0.3 and brightness 0.4 rises to 0.7.
                hsv[1] -= hsv[1] * amount;
                hsv[2] += (1 - hsv[2]) * amount;
                // The pixel's own alpha is kept.
                pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
            }
        }
        resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.setImageBitmap(resultBmp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so changes made from code also rerun the whitening.
        whitten(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.whitten_done) {
            BeautyHelper.finishWithPicture(this, resultBmp, WHITTEN_RESULT_CODE);
        }
    }

    /**
     * Cancelling the static toast first keeps repeated messages from queueing up.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
