/*
 * Paints make-up onto the "imagePath" picture using FaceTuneEditor's static faceLandmarks.
 * onCreate reads the Options value, picks the matching palette into colors and shows it as
 * swatches. A swatch tap passes colors[position] to applyColor. applyColor switches on the same
 * option to draw lips, blush or foundation. resultBmp keeps the latest result for Done and is
 * originalBmp itself until the first pick.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lip colour, blush and foundation, the mode given by the "isBlushChecked" extra. Each swatch pick
 * paints over the unedited picture, so a new pick replaces the last. Done returns the picture
 * with result code 200.
 */
public class LipColorActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private RecyclerView colorRecycler;
    private TextView txtDone;
    private Bitmap originalBmp, resultBmp;
    private FaceTuneEditor.Options option;
    private int[] colors;
    private Context context;
    private static Toast toast;
    /**
     * The code FaceTuneEditor tests to take this screen's picture back.
     */
    private int LIPS_RESULT_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lipcolor_activity);
        context = this;
        // The extra must hold an Options value; a null option makes the switch below throw
        // NullPointerException.
        option = (FaceTuneEditor.Options) getIntent().getSerializableExtra("isBlushChecked");
        originalBmp = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        resultBmp = originalBmp;

        imageView = (ImageView) findViewById(R.id.lips_image_view);
        imageView.setImageBitmap(resultBmp);
        txtDone = (TextView) findViewById(R.id.lips_done);
        txtDone.setOnClickListener(this);

        // Any option besides BLUSH and FOUNDATION gets the lip palette, matching the default
        // branch in applyColor.
        switch (option) {
            case BLUSH:
                colors = BeautyHelper.colorPaletteBlush;
                break;
            case FOUNDATION:
                colors = BeautyHelper.colorPaletteFoundation;
                break;
            default:
                colors = BeautyHelper.colorPaletteLips;
                break;
        }
        colorRecycler = (RecyclerView) findViewById(R.id.lips_color_recycler);
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // colors is set before the adapter is built, so clicks index the same array as the
        // swatches shown.
        colorRecycler.setAdapter(new ColorAdapter(context, colors, false));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyColor(colors[position]);
            }
        }));
    }

    /**
     * Paints color over a copy of the unedited picture: the lips less their inner opening, a soft
     * patch on each cheek, or the face from the jaw up to the brows.
     */
    private void applyColor(int color) {
        List<Landmark> landmarks = FaceTuneEditor.faceLandmarks;
        if (landmarks.isEmpty()) {
            showToast("Could not find face...");
            return;
        }
        // A fresh mutable copy on every pick, so originalBmp is never drawn on.
        resultBmp = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultBmp);
        // Unused by the blush branch, which builds its own gradient paint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        switch (option) {
            case BLUSH:
                // Jaw points 3 and 13 pair with nose points 31 and 35 on the same side, giving one
                // patch per cheek.
                drawBlush(canvas, color, landmarks.get(3), landmarks.get(31));
                drawBlush(canvas, color, landmarks.get(13), landmarks.get(35));
                break;
            case FOUNDATION:
                paint.setAlpha(60);
                // Copies, so reversing and appending never change FaceTuneEditor's list.
                List<Landmark> face = new ArrayList<>(landmarks.subList(0, 17));
                List<Landmark> brows = new ArrayList<>(landmarks.subList(17, 27));
                // The jaw runs from point 0 to 16 across the chin. The brows then walk back from
                // 26 to 17, so the outline closes without crossing itself.
                Collections.reverse(brows);
                face.addAll(brows);
                BeautyHelper.fillLandmarks(canvas, paint, face);
                break;
            default:
                // 110 of 255, set after setColor, which would otherwise reset the alpha from the
                // colour.
                paint.setAlpha(110);
                // Needs all 68 landmarks, since the inner lips end at index 67.
                BeautyHelper.fillLandmarks(canvas, paint,
                        Landmark.generateExtendedLandmarks(landmarks.subList(48, 60), 3, 10, false),
                        landmarks.subList(60, 68));
                break;
        }
        imageView.setImageBitmap(resultBmp);
    }

    /**
     * A round patch half as wide as the jaw-to-nose distance, centred between the two points, that
     * fades from half opacity to nothing at its edge.
     */
    private void drawBlush(Canvas canvas, int color, Landmark jaw, Landmark nose) {
        PointF j = jaw.getPosition(), n = nose.getPosition();
        float x = (j.x + n.x) / 2;
        float y = (j.y + n.y) / 2;
        // Jaw at (100, 300) and nose at (200, 300) give centre (150, 300) and radius 50.
        float radius = (float) Math.hypot(j.x - n.x, j.y - n.y) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the RGB and swaps the alpha. 0xFFF48FB1 becomes 0x80F48FB1 at the centre and
        // 0x00F48FB1 at the rim.
        paint.setShader(new RadialGradient(x, y, radius, (color & 0x00FFFFFF) | 0x80000000,
                color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lips_done) {
            BeautyHelper.finishWithPicture(this, resultBmp, LIPS_RESULT_CODE);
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
