/*
 * Shows one photo in an Android activity, either a camera capture named in the launching intent or
 * a picture picked from the gallery, and lets the user delete it, rotate it or open it in
 * FaceTuneEditor. With a capture path, onCreate decodes a screen-width bitmap and hands it to
 * CaptureTask, which rotates, crops and mirrors it off the main thread; onPostExecute then applies
 * the GPUImage filter and saves it. Without one, chooseImage starts the picker, whose result flows
 * through onActivityResult, ImageChooserManager, onImageChosen and verifyImagePath. Every path
 * leaves the shown image in filterBitmap and saves it under the UUID name in file, which rotate
 * overwrites and the editor opens. An interstitial ad is loaded at start, shown after a pick, and
 * shown before closing when a capture fails.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Preview extends Activity implements View.OnClickListener, ImageChooserListener {
    /**
     * Image on screen, shared by every path; null until a load succeeds, replaced on each rotate,
     * recycled in onDestroy. The delete and rotate buttons just close the activity while it is
     * null or recycled.
     */
    Bitmap filterBitmap;
    /**
     * Random base name fixed for this activity, so every saveImage call overwrites the same copy
     * and deleteImage and launchFaceEnhancer can rebuild its path.
     */
    String file;
    ImageView cap_image;
    String file_camera;
    LinearLayout share_layout;
    private Context context;
    /**
     * Orientation in degrees from the intent; CaptureTask maps it to one of four rotation angles.
     */
    int rotation;
    /**
     * Crop mode from the intent: 1 crops to a centred square, 0 keeps the full frame.
     */
    int flag;
    /**
     * The intent's cameraId; 1 switches the upright rotation to 270 and adds a horizontal mirror.
     */
    int id;
    /**
     * Filter index passed to GPUImageFilterTools.applyEffects when a capture is processed.
     */
    int filterPos;
    DisplayMetrics displaymetrics;
    ResizeImage resizeImage;
    ScanFile scanFile;
    private ImageView deleteImageView;
    private ImageView rotateImageView;
    private ImageView editImageView;

    private TextView deleteTextView;
    private TextView rotateTextView;
    private TextView editTextView;

    private LinearLayout deleteLayout;
    private LinearLayout rotateLayout;
    private LinearLayout editLayout;
    /**
     * Debounce for delete and edit: set on a tap and cleared 2000 ms later, so further taps in
     * that window are ignored.
     */
    private boolean isClicked = false;
    private InterstitialAd interstitial;
    ProgressDialog dialog;

    int count=0;

    int activeColor;
    int deactiveColor;

    private final static int ACTION_REQUEST_GALLERY = 99;

    /**
     * Static, so a new message from any instance cancels the one still showing instead of queueing
     * behind it.
     */
    private static Toast toast = null;
    private long mLastClickTime=0;

    /**
     * Path returned by choose(); reinitializeImageChooser needs it to rebuild the manager if the
     * activity was recreated while the picker was open.
     */
    private String filePath;
    /**
     * Original path of a picked image; stays null on the capture path, which is how onError
     * chooses its message.
     */
    String editedImagePath;

    private int chooserType;
    private ImageChooserManager imageChooserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        flag = 0;
        rotation = 0;
        id = 0;
        // Made once per launch, before any save, so all later saves and deletes refer to one file
        // name.
        file = UUID.randomUUID().toString();
        filterBitmap = null;
        file_camera = null;
        editedImagePath = null;
        filterPos = 0;

        context = this;

        displaymetrics = new DisplayMetrics();
        // widthPixels is the target width for scaled decodes of both captured and picked images.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        resizeImage = new ResizeImage();

        scanFile = new ScanFile(context);

       // init must run before onClick can fire, because it registers this activity as listener of
       // the three button layouts.
       init();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        requestNewInterstitial();

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        cap_image = (ImageView) findViewById(R.id.cap_image);
        share_layout = (LinearLayout) findViewById(R.id.share_layout);
        share_layout.setVisibility(View.INVISIBLE);

        // Extras absent or zero keep the defaults set above, e.g. no "rotation" leaves 0, which
        // CaptureTask treats as upright.
        Intent intent = getIntent();

        if (intent.getIntExtra("flag", 0) != 0) {
            flag = intent.getIntExtra("flag", 0);
        }
        if (intent.getIntExtra("rotation", 0) != 0) {
            rotation = intent.getIntExtra("rotation", 0);
        }
        if (intent.getIntExtra("cameraId", 0) != 0) {
            id = intent.getIntExtra("cameraId", 0);
        }
        if (intent.getStringExtra("file_cap") != null) {
            file_camera = intent.getStringExtra("file_cap");
        }

        filterPos = intent.getIntExtra("filterPos", 0);

        // A capture path selects the CaptureTask route; without one the gallery picker opens and
        // the image arrives later through onImageChosen.
        if (file_camera != null) {
            share_layout.setVisibility(View.VISIBLE);
            // Decoded scaled to the screen width so the background work handles a bitmap no wider
            // than the display.
            Bitmap bitmap = resizeImage.getScaledBitmap(file_camera, displaymetrics.widthPixels);

            // A failed or empty decode ends the activity. showAd finishes either at once or after
            // the ad is closed.
            if (bitmap != null && bitmap.getWidth() > 0) {
                new CaptureTask(context, bitmap).execute();
            } else {
                Toast.makeText(context, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
                showAd();
            }

        } else {
            chooseImage();
        }

    }



    private void init() {
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        Typeface fontstyle = Typeface.createFromAsset(getAssets(),
                AppUtils.FONT_STYLE);

        deleteLayout = (LinearLayout) findViewById(R.id.layoutDelete);
        rotateLayout = (LinearLayout) findViewById(R.id.layoutRotate);
        editLayout = (LinearLayout) findViewById(R.id.layoutEdit);

        deleteImageView = (ImageView) findViewById(R.id.img_delete);
        rotateImageView = (ImageView) findViewById(R.id.img_rotate);
        editImageView = (ImageView) findViewById(R.id.img_edit);

        deleteTextView = (TextView) findViewById(R.id.txt_delete);
        rotateTextView = (TextView) findViewById(R.id.txt_rotate);
        editTextView = (TextView) findViewById(R.id.txt_edit);

        deleteTextView.setTypeface(fontstyle);
        rotateTextView.setTypeface(fontstyle);
        editTextView.setTypeface(fontstyle);

        deleteLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * Shows a loaded ad and finishes once it closes, after queueing the next ad; with none loaded
     * it finishes at once.
     */
    public void showAd() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDelete:
                if (!isClicked) {
                    isClicked = true;
                    // Clears the debounce on the same view after 2000 ms, so a second tap inside
                    // that window neither deletes twice nor starts two editors.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);

                    // Nothing loaded yet means there is nothing to delete, so the activity just
                    // closes.
                    if (filterBitmap == null || filterBitmap.isRecycled()) {
                        finish();
                    } else {
                        activeDelete();

                        deleteImage();
                    }
                }

                break;
            case R.id.layoutRotate:
                // Rotate has no debounce; each tap turns the image another 90 degrees.
                if (filterBitmap == null || filterBitmap.isRecycled()) {
                    finish();
                } else {
                    activeRotate();
                    rotateImage();
                }

                break;
            case R.id.layoutEdit:
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);
                    activeEdit();
                    // Runs after the highlight change but finishes the activity, so the highlight
                    // is seen only briefly.
                    editImage();
                }

                break;
            default:
                break;
        }
    }

    public void activeDelete() {
        deleteImageView.setColorFilter(activeColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(deactiveColor);

        deleteTextView.setTextColor(activeColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(deactiveColor);

    }

    private void activeRotate() {
        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(activeColor);
        editImageView.setColorFilter(deactiveColor);

        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(activeColor);
        editTextView.setTextColor(deactiveColor);

    }

    private void activeEdit() {
        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(activeColor);

        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(activeColor);
    }

    /**
     * Removes the capture file, the picked file, the saved copy and, through deleteRecursiveFile,
     * the app's internal files directory, then closes the activity.
     */
    private void deleteImage() {
        try {
            if (file_camera != null) {
                File captureFile = new File(file_camera);
                scanFile.deleteRecursiveFile(captureFile);
            }
            if(editedImagePath!=null) {
                File pickedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(pickedFile);
            }
            File savedCopy = new File(AppUtils.FOLDER_NAME + file + ".jpg");
            scanFile.deleteRecursiveFile(savedCopy);

            // getFilesDir is passed whole, so anything else the app keeps there is removed with
            // it.
            File dir = new File(context.getFilesDir().getPath());
            scanFile.deleteRecursiveFile(dir);

        }
        catch (Exception e){
            // A failed delete still closes the activity, and the later steps in this block are
            // skipped.
            e.printStackTrace();
            finish();
        }

        finish();

    }

    /**
     * Clears the same files as deleteImage but keeps FOLDER_NAME + file + ".jpg". The editor
     * launched next opens that file, so the deletes must leave it in place. Then Preview closes.
     */
    private void editImage() {

        try {
            File dir = new File(context.getFilesDir().getPath());
            scanFile.deleteRecursiveFile(dir);
            if (file_camera != null) {
                File captureFile = new File(file_camera);
                scanFile.deleteRecursiveFile(captureFile);
            }
            if(editedImagePath!=null) {
                File pickedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(pickedFile);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The saved copy is left untouched above, so the editor still finds it at the path built
        // in launchFaceEnhancer.
        launchFaceEnhancer();
        finish();

    }

    /**
     * Passes the saved copy's path as the "imagePath" extra; the path must match the one
     * deleteImage builds from the same name.
     */
    private void launchFaceEnhancer(){
        String imagePath=AppUtils.FOLDER_NAME + file + ".jpg";
        Intent intent =new Intent(Preview.this,FaceTuneEditor.class);
        intent.putExtra("imagePath", imagePath);
        startActivity(intent);
        System.gc();
    }


    /**
     * Turns filterBitmap 90 degrees per call, so four taps return the original orientation. It
     * also re-saves over the same name, so the editor gets the rotated version.
     */
    private void rotateImage() {
        count=1;
        filterBitmap = resizeImage.rotateImage(filterBitmap, 90);
        cap_image.setImageBitmap(filterBitmap);
        // Saved before the picked original is deleted, so the saved copy is the only version left
        // for the editor.
        resizeImage.saveImage(filterBitmap, file);
            if(editedImagePath!=null) {
                File pickedFile = new File(editedImagePath);
                scanFile.deleteRecursiveFile(pickedFile);
            }
    }

    /**
     * Runs the orientation fix, crop and mirror off the main thread, then filters, shows and saves
     * the result on it. It reads and writes the activity's fields rotation, flag, id, filterPos,
     * filterBitmap and cap_image.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Bitmap> {
        Context asyncContext;
        Bitmap asyncBitmap;
        Bitmap rotatedBitmap;
        Bitmap finalBitmap;
        Bitmap flippedBitmap;
        ProgressDialog dialog;

        public CaptureTask(Context context, Bitmap bitmap) {
            asyncContext = context;
            asyncBitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {

            // The four ranges cover every int, negatives falling into the first branch. E.g.
            // rotation 90 gives 180, 200 gives 270, 300 gives 0, and 0 gives 90, or 270 when id is
            // 1.
            if ((rotation > 315) || (rotation <= 45)) {
                if (id == 1) {
                    rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
                } else {
                    rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 90);
                }
            } else if ((rotation > 45) && (rotation <= 135)) {
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 180);
            } else if ((rotation > 135) && (rotation <= 225)) {
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
            } else if ((rotation > 225) && (rotation <= 315)) {
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 0);
            }

            // DENSITY_NONE, so the bitmap is not rescaled for screen density when drawn.
            rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);

            // flag 1 center-crops to a square on the longer side. For example, 1200x900 gives offset
            // 150 and keeps x 150–1049, a 900x900 result.
            if (flag == 1) {
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
                    int offset = (rotatedBitmap.getWidth() - rotatedBitmap.getHeight()) / 2;
                    finalBitmap = Bitmap.createBitmap(rotatedBitmap, offset, 0, rotatedBitmap.getHeight(), rotatedBitmap.getHeight());
                } else {
                    int offset = (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()) / 2;
                    finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, offset, rotatedBitmap.getWidth(), rotatedBitmap.getWidth());
                }
            } else if (flag == 0) {
                // Full-frame mode still goes through createBitmap, so finalBitmap is set for both
                // crop modes before flipping.
                finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            }

            // Only cameraId 1 is mirrored; every other id passes through flip unchanged.
            if (id == 1) {
                flippedBitmap = flip(finalBitmap, Direction.HORIZONTAL);
            } else {
                flippedBitmap = flip(finalBitmap, Direction.no_flip);
            }

            // The mutable copy is what onPostExecute hands to GPUImage.
            return ResizeImage.convertToMutable(flippedBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            try {
                GPUImage mGPUImage = new GPUImage(Preview.this);
                mGPUImage.setImage(result);
                // Applied before getBitmapWithFilterApplied is read, so only a filter set by this
                // call shows in the saved image.
                setModifiedFilter(mGPUImage, filterPos);

                filterBitmap = mGPUImage.getBitmapWithFilterApplied();
                cap_image.setImageBitmap(filterBitmap);

                // Saved under the activity's UUID name, the same copy that rotate overwrites and
                // the editor opens.
                resizeImage.saveImage(filterBitmap, file);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception | OutOfMemoryError e){
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Its own dialog, separate from the activity's dialog field. It cannot be cancelled,
            // so the user can't act until onPostExecute dismisses it.
            dialog = new ProgressDialog(Preview.this);
            dialog.setMessage("Please wait..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();


        }
    }

    public enum Direction {
        no_flip,
        HORIZONTAL,
    }

    /**
     * Returns src itself for no_flip. For HORIZONTAL, preScale(-1, 1) mirrors across the vertical
     * axis into a new bitmap of the same size, drawn with filtering on.
     */
    public Bitmap flip(Bitmap src, Direction dir) {
        Matrix matrix = new Matrix();
        if (dir != Direction.no_flip) {
            if (dir == Direction.HORIZONTAL) {
                matrix.preScale(-1.0f, 1.0f);
            }
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    private void chooseImage() {

        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        // Old chooser files are cleared before a new pick starts.
        imageChooserManager.clearOldFiles();
        try {
            // The returned path is kept for reinitializeImageChooser, since the picker result can
            // arrive after the activity has been recreated.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PICK_PICTURE results are handled; a cancel from any request closes the
        // activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
                // The manager is null if the activity was recreated while the picker was open, so
                // it is rebuilt from chooserType and filePath before submit.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // Shown before submit; dismissed in onImageChosen or onError.
                showDialog();
                imageChooserManager.submit(requestCode, data);
            }
        } else if (resultCode == RESULT_CANCELED) {

            finish();

        }
    }

    @Override
    public void onError(final String s) {
        Log.d("failed image picking ", "" + s);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (editedImagePath == null) {
                    showToast("Please select the image");
                    finish();
                } else {
                    showToast("Image not supported");
                    finish();
                }

            }
        });
    }

    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Any exception is swallowed, e.g. a null dialog when no picker result was submitted, so
     * callers need not check.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this,
                chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The path is the original file; verifyImagePath posts all UI work to the UI thread.
        dismissDialog();
        editedImagePath = image.getFilePathOriginal();
        verifyImagePath(editedImagePath);
    }

    @Override
    public void onImagesChosen(ChosenImages arg0) {

    }

    /**
     * Matches only all-lowercase or all-uppercase extensions; a name ending ".Gif" goes on to the
     * size checks.
     */
    public boolean isGif(String name) {
        return (name.endsWith(".GIF") || name.endsWith(".gif"));
    }

    /**
     * Bounds-only decode. A missing file leaves outWidth and outHeight at 0, which returns false;
     * an undecodable one reports -1, and verifyImagePath's size check refuses it.
     */
    private boolean verifyImageHeightAndWidth(String path){
        final BitmapFactory.Options checkSize = new
                BitmapFactory.Options();
        checkSize.inJustDecodeBounds = true;
        try {
            FileInputStream is_check = new FileInputStream(path);
            BitmapFactory.decodeStream(is_check, null, checkSize);
            is_check.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Either side 0 counts as unreadable, e.g. a file whose stream could not be opened.
        if(checkSize.outWidth == 0 || checkSize.outHeight == 0){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Null paths, GIFs and files whose bounds can't be read all end in one toast and finish.
     * Accepted files are decoded, shown, saved under the UUID name and followed by an ad if one is
     * loaded.
     */
    private void verifyImagePath(final String selectedImagePath) {
        if (selectedImagePath != null) {
            if (isGif(selectedImagePath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Image format not supported..");
                        finish();
                    }
                });

            } else {
                boolean fine = verifyImageHeightAndWidth(selectedImagePath);
                if (!fine) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Image format not supported..");
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedImagePath != null) {
                                Log.i("picked image path", ""
                                        + selectedImagePath);
                                BitmapFactory.Options smallOptions = new BitmapFactory.Options();
                                smallOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(selectedImagePath,
                                        smallOptions);
                                // Second bounds-only decode; sides under 10 px are refused, e.g.
                                // 8x600.
                                if ((smallOptions.outWidth < 10)
                                        || (smallOptions.outHeight < 10)) {
                                    showToast("Unsupported image file..");
                                    finish();
                                } else {
                                    // Images no wider than the screen are decoded at full size.
                                    // Wider ones are scaled: on a 1080 px screen a 720 px image
                                    // loads as is, a 4000 px one through getScaledBitmap.
                                    if (smallOptions.outWidth <= displaymetrics.widthPixels) {
                                        share_layout
                                                .setVisibility(View.VISIBLE);
                                        smallOptions.inJustDecodeBounds = false;
                                        filterBitmap = BitmapFactory
                                                .decodeFile(selectedImagePath,
                                                        smallOptions);
                                        cap_image.setImageBitmap(filterBitmap);

                                        resizeImage.saveImage(filterBitmap, file);

                                        // Unlike showAd, closing this ad keeps the activity open
                                        // and only loads the next one.
                                        if (interstitial.isLoaded()) {
                                            interstitial.show();
                                            interstitial
                                                    .setAdListener(new AdListener() {
                                                        @Override
                                                        public void onAdClosed() {
                                                            super.onAdClosed();
                                                            requestNewInterstitial();
                                                        }
                                                    });
                                        }

                                    } else {
                                        filterBitmap = resizeImage.getScaledBitmap(
                                                selectedImagePath,
                                                displaymetrics.widthPixels);
                                        share_layout
                                                .setVisibility(View.VISIBLE);
                                        cap_image.setImageBitmap(filterBitmap);

                                        resizeImage.saveImage(filterBitmap, file);

                                        // As in the branch above, the activity stays open after
                                        // the ad and only a new ad is requested.
                                        if (interstitial.isLoaded()) {
                                            interstitial.show();
                                            interstitial
                                                    .setAdListener(new AdListener() {
                                                        @Override
                                                        public void onAdClosed() {
                                                            super.onAdClosed();
                                                            requestNewInterstitial();
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }

                        }

                    });
                }
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                    finish();
                }

            });
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; deleteImage then removes the same files as the delete
        // button.
        super.onBackPressed();
        deleteImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only if still live, then nulled so the delete and rotate checks read it as
        // absent.
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
            filterBitmap = null;
            System.gc();
        }

    }

    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        // Application context, so a toast still showing after this activity finishes refers to no
        // destroyed activity.
        toast = Toast.makeText(getApplicationContext(),
                message,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Loads the next ad into the single InterstitialAd. onCreate calls it first; the close
     * listeners call it again after each ad is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(
                        "SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitial.loadAd(adRequest);
    }

    /**
     * set filter
     */
    private void setModifiedFilter(final GPUImage mGPUImage,
                                   final int filterType) {
        // Looks up the filter for filterType and passes it to switchFilterTo through the callback,
        // then requests a render.
        GPUImageFilterTools.applyEffects(filterType,
                getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(
                            final GPUImageFilter filter) {
                        switchFilterTo(mGPUImage,
                                filter);
                        mGPUImage.requestRender();
                    }
                });
    }

    /**
     * switch filter
     */
    private void switchFilterTo(final GPUImage mGPUImage,
                                final GPUImageFilter filter) {
        // A null filter leaves GPUImage's current filter in place.
        if (filter != null) {
            mGPUImage.setFilter(filter);
        }
    }


}
