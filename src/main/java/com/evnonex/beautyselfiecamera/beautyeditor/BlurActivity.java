/*
 * Blurs the picture's background with OpenCV while keeping the detected face sharp. The picture
 * path comes in the "imagePath" extra. Every SeekBar change reruns blur from originalBmp, so
 * strengths never stack. resultBmp holds the latest output, which Done hands to
 * BeautyHelper.finishWithPicture. The face landmarks and face box are read from FaceTuneEditor's
 * static fields, which must be filled before the SeekBar moves.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.CVHelper;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Background blur. The SeekBar's strength blurs everything outside the face box of a copy of the
 * unedited picture. Done returns the picture with result code 400.
 */
public class BlurActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView imageView;
    private SeekBar seekBar;
    private TextView txtDone;
    /**
     * originalBmp is decoded once and never drawn on. resultBmp starts as the same object, so Done
     * before any change returns the unedited picture.
     */
    private Bitmap originalBmp, resultBmp;
    private Context context;
    /**
     * Static, so one toast is shared by every instance of this screen.
     */
    private static Toast toast;
    /**
     * The code FaceTuneEditor tests to take this screen's picture back.
     */
    private int BLUR_RESULT_CODE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blur_activity);
        context = this;
        // Runs before the SeekBar listener is set, so it precedes every OpenCV call that blur
        // makes.
        CVHelper.init(context);
        originalBmp = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        resultBmp = originalBmp;

        imageView = (ImageView) findViewById(R.id.blur_image_view);
        imageView.setImageBitmap(resultBmp);
        txtDone = (TextView) findViewById(R.id.blur_done);
        txtDone.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.blur_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Gaussian-blurs the whole picture with sigma strength / 5, then copies the face box back from
     * the original so the face stays sharp. Strength 0 shows the original.
     */
    private void blur(int strength) {
        // Checked before the strength, so with no face even strength 0 only shows the toast.
        if (FaceTuneEditor.faceLandmarks.isEmpty()) {
            showToast("Could not find face...");
            return;
        }
        if (strength == 0) {
            resultBmp = originalBmp;
            imageView.setImageBitmap(resultBmp);
            return;
        }
        Mat src = new Mat();
        Utils.bitmapToMat(originalBmp, src);
        Mat blurred = new Mat();
        // Size(0, 0) lets OpenCV derive the kernel size from sigma. Strength 50 gives sigma 10.0,
        // and strength 5 gives 1.0.
        Imgproc.GaussianBlur(src, blurred, new Size(0, 0), strength / 5.0);
        Rect rect = FaceTuneEditor.rect;
        // Android's Rect holds four edges, while OpenCV's takes a width and height. The box must
        // lie inside the picture or submat fails.
        org.opencv.core.Rect face = new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height());
        src.submat(face).copyTo(blurred.submat(face));
        // Same size as the Mat and ARGB_8888, as matToBitmap needs.
        resultBmp = Bitmap.createBitmap(blurred.cols(), blurred.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(blurred, resultBmp);
        // Frees the native pixel buffers now rather than on garbage collection, since this runs on
        // every SeekBar step.
        src.release();
        blurred.release();
        imageView.setImageBitmap(resultBmp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a change made from code also reblurs.
        blur(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blur_done) {
            BeautyHelper.finishWithPicture(this, resultBmp, BLUR_RESULT_CODE);
        }
    }

    /**
     * Cancelling the shared toast first keeps repeated messages from queueing up behind one
     * another.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
