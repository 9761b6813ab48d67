/*
 * Tints the irises using the landmarks in FaceTuneEditor's static faceLandmarks. A tap on a swatch
 * in the horizontal list passes that palette entry to applyColor. applyColor copies originalBmp,
 * paints both eyes through colorIris and shows the copy. resultBmp keeps the latest copy for Done
 * to hand to BeautyHelper.finishWithPicture; before any pick it is originalBmp itself.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.ColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerItemClickListener;

import java.util.List;

/**
 * Eye colour. Each swatch pick tints both irises of a copy of the unedited picture. Done returns
 * the picture with result code 100.
 */
public class EyeColorActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private RecyclerView colorRecycler;
    private TextView txtDone;
    private Bitmap originalBmp, resultBmp;
    private Context context;
    private static Toast toast;
    /**
     * The code FaceTuneEditor tests to take this screen's picture back.
     */
    private int EYE_RESULT_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eyecolor_activity);
        context = this;
        originalBmp = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        resultBmp = originalBmp;

        imageView = (ImageView) findViewById(R.id.eye_image_view);
        imageView.setImageBitmap(resultBmp);
        txtDone = (TextView) findViewById(R.id.eye_done);
        txtDone.setOnClickListener(this);

        colorRecycler = (RecyclerView) findViewById(R.id.eye_color_recycler);
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter and the click handler both use colorPaletteEyes, so a clicked position maps
        // to the swatch shown.
        colorRecycler.setAdapter(new ColorAdapter(context, BeautyHelper.colorPaletteEyes, false));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyColor(BeautyHelper.colorPaletteEyes[position]);
            }
        }));
    }

    private void applyColor(int color) {
        List<Landmark> landmarks = FaceTuneEditor.faceLandmarks;
        if (landmarks.isEmpty()) {
            showToast("Could not find face...");
            return;
        }
        // A fresh mutable copy on every pick, so colours never stack and originalBmp stays
        // untouched.
        resultBmp = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultBmp);
        // Indices 36-41 and 42-47 are the two eyes. A list of fewer than 48 landmarks makes
        // subList throw.
        colorIris(canvas, color, landmarks.subList(36, 42));
        colorIris(canvas, color, landmarks.subList(42, 48));
        imageView.setImageBitmap(resultBmp);
    }

    /**
     * Draws a circle at the mean of the eye's six points, its radius a third of the eye's width,
     * on a layer that the eye's outline then trims (DST_IN), so the tint stays inside the eye.
     */
    private void colorIris(Canvas canvas, int color, List<Landmark> eye) {
        float x = 0, y = 0;
        for (Landmark landmark : eye) {
            // Dividing each term by the count makes the sums the mean. Six x values of 100, 110,
            // 130, 160, 130 and 110 give 123.3.
            x += landmark.getPosition().x / eye.size();
            y += landmark.getPosition().y / eye.size();
        }
        // Points 0 and 3 are taken as the eye's ends. Corners at x 100 and 160 give radius 20.
        float radius = Math.abs(eye.get(3).getPosition().x - eye.get(0).getPosition().x) / 3;
        // An offscreen layer over the whole canvas. Without it, the DST_IN fill would also wipe
        // the picture outside the eye.
        int layer = canvas.saveLayer(null, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Must follow setColor, which sets the alpha from the colour's own top byte. At 120 of
        // 255, the iris shows through the tint.
        paint.setAlpha(120);
        canvas.drawCircle(x, y, radius, paint);
        Paint clip = new Paint(Paint.ANTI_ALIAS_FLAG);
        clip.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BeautyHelper.fillLandmarks(canvas, clip, eye);
        // Composites the trimmed circle onto resultBmp.
        canvas.restoreToCount(layer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eye_done) {
            BeautyHelper.finishWithPicture(this, resultBmp, EYE_RESULT_CODE);
        }
    }

    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
