/*
 * Shows a photo, finds a face in it, and hands the photo to separate per-tool editor activities,
 * reloading whatever image each one returns. onCreate scales the image named by the "imagePath"
 * extra to the screen width, saves that copy, wires the seven tool buttons and starts
 * FaceDetectTask, which fills the public static faceRects, rect and faceLandmarks in the
 * background. Each tool click highlights its button and starts an editor for a result, passing the
 * current imagePath. onActivityResult swaps originalBmp for the returned image and imagePath for
 * that image's URI path. The done button forwards imagePath to ShapesActivity, and back clears the
 * landmarks, frees the bitmap and deletes the temporary folder.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.evnonex.beautyselfiecamera.utils.ScanFile;
import com.tzutalin.dlib.FaceLandmark;
import com.tzutalin.dlib.PeopleDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceTuneEditor extends Activity implements View.OnClickListener {
    private ScanFile scanFile;
    private ImageView editorImageview;
    private LinearLayout editor_done;
    private ImageView imgBlemish, imgLips, imgBlush, imgWhitten, imgBlur, imgEye, imgFoundation;
    private TextView txtBlemish, txtLips, txtBlush, txtEditor, txtWhitten, txtBlur, txtEye, txtFoundation;
    private LinearLayout layoutBlemish, layoutLips, layoutBlush, layoutWhitten, layoutBlur, layoutEyes;
    private LinearLayout layoutFoundation;
    private Bitmap originalBmp;
    private int activeColor, deactiveColor;
    private Context context;
    private String imagePath;
    String datFilePath;
    /**
     * Bounding box of the detected face as left, top, right, bottom. It is allocated fresh in
     * onCreate before detection starts and is overwritten for each detected face, so with several
     * faces the last one wins.
     */
    public static int[] faceRects = null;
    /**
     * Landmark points from every detected face, appended in detector order, with each face's
     * indices restarting at 0. The list is recreated in onCreate and cleared on back.
     */
    public static List<Landmark> faceLandmarks = null;
    /**
     * Holds the same box as faceRects, as a Rect. It stays at all zeros when no face is found.
     */
    public static Rect rect = null;
    /**
     * Static, so one toast is shared across instances and a new message can cancel the one before
     * it.
     */
    private static Toast toast;
    public int currentapiVersion;
    /**
     * These values are used as request codes when editors are launched, but onActivityResult
     * compares them against the result code. An editor's image is therefore only picked up if the
     * editor finishes with one of these values as its result code. Lips, blush and foundation all
     * share LIPS_RESULT_CODE.
     */
    private int BLEMISH_RESULT_CODE = 300, LIPS_RESULT_CODE = 200, EYE_RESULT_CODE = 100, BLUR_RESULT_CODE = 400, WHITTEN_RESULT_CODE = 500;
    private InterstitialAd interstitial, interstitialDone;
    AdRequest adRequest;


    /**
     * Sent as the "isBlushChecked" extra, so the single LipColorActivity can tell which of the
     * three tools was chosen.
     */
    public enum Options {
        LIPCOLOR, BLUSH, FOUNDATION
    }

    /**
     * URI of the last image returned by an editor; null until one returns.
     */
    public Uri imageuri = null;

    /**
     * Loads the image at the returned intent's data URI and records that URI and its path as the
     * new imageuri and imagePath. Returns null when the intent has no URI or anything fails,
     * including a null intent, whose getData call throws inside the try. The requestCode and
     * resultCode arguments are not read.
     */
    private Bitmap getReturnedImage(Intent imagereturnintent, int requestCode, int resultCode) {
        Bitmap returnedBitmap = null;
        try {
            Uri uri = imagereturnintent.getData();
            if (uri != null) {
                returnedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                imageuri = uri;
                // From here on, tool launches pass this path instead of the temp copy saved in
                // onCreate.
                imagePath = imageuri.getPath();
            }
        } catch (Exception e) {
            returnedBitmap = null;
        }
        return returnedBitmap;
    }


    /**
     * Highlights the blemish tool: the active color tints its icon and label, and the deactive
     * color tints the other six, so exactly one tool looks selected. It needs init to have
     * resolved the colors and views first.
     */
    private void activeBlemish() {

        imgBlemish.setColorFilter(activeColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(activeColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);


    }

    /**
     * Selects the lips tool the same way activeBlemish selects blemish.
     */
    private void activeLips() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(activeColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(activeColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);


    }

    /**
     * Selects the eyes tool the same way activeBlemish selects blemish.
     */
    private void activeEyes() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(activeColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(activeColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);

    }

    /**
     * Selects the blush tool the same way activeBlemish selects blemish.
     */
    private void activeBlush() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(activeColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(activeColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Selects the foundation tool the same way activeBlemish selects blemish.
     */
    private void activeFoundation() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(activeColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(activeColor);
        txtWhitten.setTextColor(deactiveColor);

    }

    /**
     * Selects the whitten tool the same way activeBlemish selects blemish.
     */
    private void activeWhitten() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(activeColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(activeColor);


    }

    /**
     * Selects the blur tool the same way activeBlemish selects blemish.
     */
    private void activeBlur() {

        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(activeColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(activeColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);

    }

    // Copies the bundled landmark model from raw resources to datFilePath
    private void copyDatToSdcard() {
        // The input stream is opened outside the try-with-resources, so only the output file is
        // closed automatically; the input is closed by hand below.
        InputStream in = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        try (FileOutputStream out = new FileOutputStream(datFilePath)) {
            byte[] buff = new byte[4096];
            int read = 0;
            // read returns -1 at end of stream, so the loop copies 4096-byte chunks until the
            // source runs out. For example, a 10,000-byte model is copied as 4096, 4096 and 1808
            // bytes.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass the exists() check on every later run.
            new File(datFilePath).delete();
        }
    }

    /**
     * Runs the landmark detector off the UI thread, with a progress dialog shown from onPreExecute
     * until onPostExecute. It writes its results into the static face fields, which onCreate
     * allocates before starting it.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created, so context must already be set; onCreate assigns
         * it before executing the task.
         */
        AlertDialog dialog = new SpotsDialog(context, R.style.DetectFace);

        @Override
        protected void onPreExecute() { // For detect face
            super.onPreExecute();
            dialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The model lives in the app's private files directory and is copied from
                // resources only when that file is missing.
                datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(datFilePath).exists()) {
                    copyDatToSdcard();
                }
                // Runs on the background thread against the scaled originalBmp. An empty result
                // leaves the face fields untouched and shows no message.
                List<VisionDetRet> results = new PeopleDet().detBitmapFace(originalBmp, datFilePath);

                for (final VisionDetRet ret : results) {
                    faceRects[0] = ret.getLeft();
                    faceRects[1] = ret.getTop();
                    faceRects[2] = ret.getRight();
                    faceRects[3] = ret.getBottom();
                    rect.left = faceRects[0];
                    rect.top = faceRects[1];
                    rect.right = faceRects[2];
                    rect.bottom = faceRects[3];

                    FaceLandmark face = ret.getFaceLandmark();
                    // Each point is copied into a new PointF and tagged with its index i, which
                    // runs from 0 to the face's point count minus one.
                    for (int i = 0; i != face.getLandmarkPointSize(); i++) { // Calculate face landmark points...
                        PointF point = new PointF();
                        point.set(face.getLandmarkPoint(i).x, face.getLandmarkPoint(i).y);
                        faceLandmarks.add(new Landmark(point, i));
                    }
                }

            } catch (Exception e) {
                // Toasts have to be shown on the UI thread, so the failure message is posted
                // there. It appears only when something in the detection block throws.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast("Could not find face...");
                    }
                });

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, whether detection succeeded or
            // not.
            dialog.dismiss();
        }

    }

    /**
     * Applies the asset font to the eight labels and resolves the active and deactive colors that
     * the highlight methods depend on. It must run after setContentView so findViewById can find
     * the views.
     */
    private void init() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        imgBlemish = (ImageView) findViewById(R.id.img_blemish);
        imgEye = (ImageView) findViewById(R.id.img_eyes);
        imgLips = (ImageView) findViewById(R.id.img_lips);
        imgBlush = (ImageView) findViewById(R.id.img_blush);
        imgBlur = (ImageView) findViewById(R.id.img_blur);
        imgWhitten = (ImageView) findViewById(R.id.img_whitten);
        imgFoundation = (ImageView) findViewById(R.id.img_foundation);


        txtBlemish = (TextView) findViewById(R.id.txt_blemish);
        txtBlemish.setTypeface(typeface);
        txtEye = (TextView) findViewById(R.id.txt_eyes);
        txtEye.setTypeface(typeface);
        txtLips = (TextView) findViewById(R.id.txt_lips);
        txtLips.setTypeface(typeface);
        txtBlush = (TextView) findViewById(R.id.txt_blush);
        txtBlush.setTypeface(typeface);
        txtBlur = (TextView) findViewById(R.id.txt_blur);
        txtBlur.setTypeface(typeface);
        txtWhitten = (TextView) findViewById(R.id.txt_whitten);
        txtWhitten.setTypeface(typeface);
        txtEditor = (TextView) findViewById(R.id.txt_editor);
        txtEditor.setTypeface(typeface);
        txtFoundation = (TextView) findViewById(R.id.txt_foundation);
        txtFoundation.setTypeface(typeface);


    }

    private void showToast(String textToShow) {
        // Cancelling the previous toast makes rapid messages replace one another instead of
        // queueing.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getApplicationContext(), textToShow,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent outputFileUri) {
        // When an editor returns a matching result, the old bitmap is recycled before the new one
        // loads, to release its memory. If the returned intent has no URI, the new value is null
        // and the view is cleared.
        if (resultCode == BLEMISH_RESULT_CODE || resultCode == BLUR_RESULT_CODE || resultCode == LIPS_RESULT_CODE || resultCode == EYE_RESULT_CODE || resultCode == WHITTEN_RESULT_CODE) {
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
            originalBmp = getReturnedImage(outputFileUri, resultCode, requestCode);
            editorImageview.setImageBitmap(originalBmp);
        }
        // A cancelled editor just redisplays the current bitmap.
        if (resultCode == RESULT_CANCELED) {
            editorImageview.setImageBitmap(originalBmp);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, but the cleanup below still runs. Any exception in it
        // is swallowed, which silently skips the remaining steps.
        super.onBackPressed();
        try {
            // Clearing the shared static list keeps this photo's landmarks from being seen after
            // leaving.
            faceLandmarks.clear();
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
            // Removes the folder that holds the scaled copy saved in onCreate, along with anything
            // else written there.
            File tempFolder = new File(AppUtils.TEMP_FOLDER_NAME);
            if (tempFolder.exists()) {
                scanFile.deleteRecursiveFile(tempFolder);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Every tool case highlights its own button, then launches its editor with the current
        // imagePath. That path is the scaled temp copy until an editor returns an image.
        switch (v.getId()) {
            case R.id.layoutBlemish:
                activeBlemish();
                Intent intentBlemish = new Intent(FaceTuneEditor.this, BlemishActivity.class);
                intentBlemish.putExtra("imagePath", imagePath);
                startActivityForResult(intentBlemish, BLEMISH_RESULT_CODE);

                break;
            case R.id.layoutLips:
                activeLips();
                Intent intentLips = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                intentLips.putExtra("imagePath", imagePath);
                // The three LipColorActivity tools differ only in this extra and share one request
                // code.
                intentLips.putExtra("isBlushChecked", Options.LIPCOLOR);
                startActivityForResult(intentLips, LIPS_RESULT_CODE);

                break;
            case R.id.layoutEyes:
                activeEyes();

                Intent intentEye = new Intent(FaceTuneEditor.this, EyeColorActivity.class);
                intentEye.putExtra("imagePath", imagePath);
                startActivityForResult(intentEye, EYE_RESULT_CODE);
                break;
            case R.id.layoutBlush:
                activeBlush();
                Intent intentBlush = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                intentBlush.putExtra("imagePath", imagePath);
                intentBlush.putExtra("isBlushChecked", Options.BLUSH);
                startActivityForResult(intentBlush, LIPS_RESULT_CODE);
                break;
            case R.id.layoutFoundation:
                activeFoundation();
                Intent intentFoundation = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                intentFoundation.putExtra("imagePath", imagePath);
                intentFoundation.putExtra("isBlushChecked", Options.FOUNDATION);
                startActivityForResult(intentFoundation, LIPS_RESULT_CODE);
                break;
            case R.id.layoutWhitten:
                activeWhitten();
                Intent intentWhitten = new Intent(FaceTuneEditor.this, WhittenTeethActivity.class);
                intentWhitten.putExtra("imagePath", imagePath);
                startActivityForResult(intentWhitten, WHITTEN_RESULT_CODE);

                break;
            case R.id.layoutBlur:
                activeBlur();
                Intent intentBlur = new Intent(FaceTuneEditor.this, BlurActivity.class);
                intentBlur.putExtra("imagePath", imagePath);
                startActivityForResult(intentBlur, BLUR_RESULT_CODE);
                break;


            default:
                break;
        }
    }

    @SuppressWarnings("deprecation") // for getDefaultDisplay()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);
        context = this;
        // The static face state is reset on each creation so landmarks from an earlier photo do
        // not carry over. It must exist before FaceDetectTask runs; otherwise the task's writes
        // throw and it shows the failure toast.
        faceLandmarks = new ArrayList<>();
        faceRects = new int[4];
        rect = new Rect();
        scanFile = new ScanFile(context);
        imagePath = getIntent().getStringExtra("imagePath");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        currentapiVersion = Build.VERSION.SDK_INT;
        ResizeImage resizeImage = new ResizeImage();
        try {
            // Scales the source image to the screen's pixel width. On failure the activity
            // finishes before any view or ad is set up.
            originalBmp = resizeImage.getScaledBitmap(imagePath, displaymetrics.widthPixels);
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
            return;
        }
        // From here imagePath names the saved scaled copy, so editors receive that copy's path
        // rather than the source file.
        imagePath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, originalBmp);

        editorImageview = (ImageView) findViewById(R.id.editor_image_view);
        editor_done = (LinearLayout) findViewById(R.id.facetuneditor_done_btn);
        editorImageview.setImageBitmap(originalBmp);
        init();

        layoutBlemish = (LinearLayout) findViewById(R.id.layoutBlemish);
        layoutLips = (LinearLayout) findViewById(R.id.layoutLips);
        layoutEyes = (LinearLayout) findViewById(R.id.layoutEyes);
        layoutBlush = (LinearLayout) findViewById(R.id.layoutBlush);
        layoutWhitten = (LinearLayout) findViewById(R.id.layoutWhitten);
        layoutBlur = (LinearLayout) findViewById(R.id.layoutBlur);
        layoutFoundation = (LinearLayout) findViewById(R.id.layoutFoundation);

        layoutBlemish.setOnClickListener(this);
        layoutLips.setOnClickListener(this);
        layoutEyes.setOnClickListener(this);
        layoutBlush.setOnClickListener(this);
        layoutWhitten.setOnClickListener(this);
        layoutBlur.setOnClickListener(this);
        layoutFoundation.setOnClickListener(this);
        // Started only after the bitmap is loaded, since the task reads originalBmp.
        new FaceDetectTask().execute();

        adRequest = new AdRequest.Builder().build();
        // This ad is loaded in onStart and shown when back is pressed.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

        interstitialDone = new InterstitialAd(this);
        interstitialDone.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);


        // Loaded here and again in each onStart; shown when done is pressed.
        interstitialDone.loadAd(adRequest);


        editor_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the next screen with the current imagePath, then shows the done
                // interstitial over it.
                Intent intent = new Intent(FaceTuneEditor.this, ShapesActivity.class);
                intent.putExtra("imagePath", imagePath);
                startActivity(intent);
                interstitialDone.show();


            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on each start, so ads shown earlier are reloaded whenever the user comes back to
        // this screen.
        interstitial.loadAd(adRequest);
        interstitialDone.loadAd(adRequest);
        super.onStart();
    }
}
