/*
 * Lets the user place accessory stickers on a photo at positions derived from detected facial
 * landmarks, bake them into the image, save the result as a PNG and hand it to a share screen.
 * onCreate scales the image named by the "imagePath" extra, builds the views in init and starts
 * FaceDetectTask, which runs dlib landmark detection in the background and fills the landmark
 * lists and faceRect. Each category tap in onClick swaps the sticker arrays and calls a
 * get*Location method. That method writes the shared stickerWidth, stickerHeight, stickerPosX,
 * stickerPosY and extraPaddingForStickers fields. The gallery's item listener then reads those
 * fields to size and place the StickerImageView it creates. Detection has to finish, and a
 * category tab has to run its placement, before a sticker pick lands where intended.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.ColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.Face;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerItemClickListener;
import com.evnonex.beautyselfiecamera.beautylib.StickerImageView;
import com.evnonex.beautyselfiecamera.beautylib.StickersAdapter;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.photo.sharekit.Photoshare;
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

/**
 * Acts as the single click listener for the tabs, buttons and sticker container registered in
 * init; onClick dispatches on the view id.
 */
public class AccessoriesActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; showToast cancels the previous toast before
     * showing the next, so messages replace each other rather than queue.
     */
    private static Toast toast;
    /**
     * Bounds of the last face detected, stored as left, top, right, bottom; allocated fresh in
     * onCreate, filled by FaceDetectTask and then handed to Face.
     */
    public static int[] faceRects = null;
    /**
     * Holds the same four bounds as faceRects, copied field by field in the detection loop.
     */
    public static Rect rect = null;
    /**
     * Landmarks from all detected faces, in detection order; onCreate recreates it empty, so a new
     * run does not append to the previous image's points.
     */
    public static List<Landmark> faceLandmarks = null;
    LinearLayout colorAndPattern;
    /**
     * Face box taken from Face after detection; it stays null when building Face throws, and
     * getHairLocation and getHairbandLocation then throw.
     */
    private Rect faceRect;
    private Context context;
    private InterstitialAd interstitial;
    private int count = 1000;
    private int activeColor;
    /* Activity variables */
    private boolean isClicked = false;
    private int deactiveColor;
    /* variables for slim input */
    private List<Landmark> leftEyeLandmarks = new ArrayList<Landmark>();
    private List<Landmark> rightEyeLandmarks = new ArrayList<Landmark>();
    private List<Landmark> leftSlimLandmarks = new ArrayList<Landmark>();
    private List<Landmark> rightSlimLandmarks = new ArrayList<Landmark>();
    /**
     * Starts as the scaled source; saveSticker replaces it with the composite snapshot that
     * saveBitmap writes to disk.
     */
    private Bitmap resultBitmap = null;
    /* Widgets */
    private LinearLayout closeSticker, saveSticker, accessoriesDone;
    LinearLayout hairColor, hairPattern;
    private LinearLayout glassesLayout, hairLayout, crownLayout, necklaceLayout, hairbandLayout, earRingsLayout;
    private ImageView srcImageView, glassesImageView, hairImageView, crownImageView, necklaceImageView, hairbandImageView, earRingsImageView;
    private TextView glassesTextView, hairTextView, crownTextView, hairbandTextView, necklaceTextView, titleTextView, earRingsTextView, hairColorTextView, hairPatternTextView;
    private FrameLayout layoutContainer;
    private RecyclerView stickersGallery;
    private StickersAdapter stickersAdapter;
    /**
     * Full-size drawable ids for the current category, indexed by gallery position. The gallery
     * may show a separate thumbnail array, so entry i of the thumbnails must match entry i here.
     */
    private int[] stickers;
    private Bitmap sourceBitmap;
    /**
     * True after the earrings tab; a gallery pick then places a pair of stickers at the two ear
     * positions instead of one sticker.
     */
    private boolean isEarSelected = false;
    /**
     * Pixel size for the next sticker bitmap, written by whichever location method ran last.
     */
    private int stickerWidth, stickerHeight;
    /**
     * Passed to each new StickerImageView; getHairLocation sets it to 0 and the other location
     * methods set it to 120.
     */
    int extraPaddingForStickers;
    /**
     * Top-left corner of a single sticker in source-bitmap pixels; it can be negative when the
     * face is near an edge.
     */
    private int stickerPosX, stickerPosY;
    /**
     * Top-left corners of the two earring stickers, written only by getEarLocation.
     */
    private int leftEarPosX, leftEarPosY, rightEarPosX, rightEarPosY;
    private RelativeLayout bottomLayout, accessoriesRelative;
    private HorizontalScrollView stickersScrollView;
    private ColorAdapter mAdapter;
    /**
     * True while gallery picks place stickers; the hair colour tab sets it to false, and picks
     * then tint the current hair sticker instead.
     */
    boolean isHairPattern = true;

    ResizeImage resizeImage;
    /**
     * Request code for the share screen; onActivityResult shows the interstitial when either the
     * request code or the result code equals it.
     */
    private int INTERSTITIAL_AD_RESULT = 700;
    /**
     * Bitmap from the most recent sticker pick; the colour branch crops from it, and the close,
     * save and done buttons recycle and clear it.
     */
    Bitmap bmp = null;
    /**
     * Assigned by FaceDetectTask before copyDatToSdcard runs; copyDatToSdcard writes the model to
     * this path and detection reads it from there.
     */
    String datFilePath;
    /**
     * Only hairStickerSelected gets an initial value; hairPatternClicked starts null. It must be
     * set before onItemClick unboxes it in the pattern branch, and every category handler sets it.
     */
    Boolean hairPatternClicked, hairStickerSelected = false;

    /**
     * Each of the six category active* methods tints its own icon and label with activeColor and
     * the other five with deactiveColor, so one category tab looks selected at a time.
     */
    private void activeEars() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(activeColor);
        earRingsTextView.setTextColor(activeColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    private void activeGlasses() {
        glassesImageView.setColorFilter(activeColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(activeColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
    }

    private void activeHair() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(activeColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(activeColor);
    }

    /**
     * Only touches the two hair sub-tab labels; the category icons keep their current tint.
     */
    private void activeHairColor(){
        hairColorTextView.setTextColor(activeColor);
        hairPatternTextView.setTextColor(deactiveColor);

    }

    private void activeHairPattern(){
        hairColorTextView.setTextColor(deactiveColor);
        hairPatternTextView.setTextColor(activeColor);

    }

    private void activeHairband() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(activeColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(activeColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    private void activeNecklace() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(activeColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(activeColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    private void activeCrown() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(activeColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(activeColor);
        hairTextView.setTextColor(deactiveColor);
    }


    /**
     * Copies the raw landmark model resource to datFilePath in 4096-byte chunks; the loop ends
     * when read returns -1 at the end of the stream. datFilePath must be set first, and
     * FaceDetectTask does that before calling this.
     */
    private void copyDatToSdcard() {
        InputStream is = this.getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);

        try (FileOutputStream os = new FileOutputStream(datFilePath)) {

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }

            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass the exists() check on every later run.
            new File(datFilePath).delete();
        }
    }

    /**
     * Sizes the earrings from the vertical gap between the first two left-side slim landmarks,
     * with the width five sevenths of that gap, and uses the same size for both ears. For example,
     * a gap of 70 px gives width 50, and each ear x is its landmark x minus 25, centring the
     * sticker horizontally on that landmark.
     */
    private void getEarLocation() {
        extraPaddingForStickers = 120;
        stickerHeight = (int) (leftSlimLandmarks.get(0).getPosition().y - leftSlimLandmarks.get(1).getPosition().y);
        stickerWidth = (int) (5f / 7f * stickerHeight);

        leftEarPosX = (int) (leftSlimLandmarks.get(1).getPosition().x - stickerWidth / 2);
        // Each sticker is lifted by height / 3.5 in float. With y = 300 and height 70 this gives
        // 300 - 20 = 280.
        leftEarPosY = (int) ((int) (leftSlimLandmarks.get(1).getPosition().y) - stickerHeight / 3.5f);

        rightEarPosX = (int) (rightSlimLandmarks.get(1).getPosition().x - stickerWidth / 2);
        rightEarPosY = (int) ((int) (rightSlimLandmarks.get(1).getPosition().y) - stickerHeight / 3.5f);

    }

    /**
     * Spans the glasses between the two slim landmarks at index 1 and centres them horizontally on
     * the midpoint of left eye landmark 3 and right eye landmark 0.
     */
    private void getEyeLocation() {
        extraPaddingForStickers = 120;
        float leftInnerCorner = leftEyeLandmarks.get(3).getPosition().x;
        float rightInnerCorner = rightEyeLandmarks.get(0).getPosition().x;
        float middleX = (leftInnerCorner + rightInnerCorner) / 2;
        stickerWidth = (int) (rightSlimLandmarks.get(1).getPosition().x - leftSlimLandmarks.get(1).getPosition().x);
        // The height is always half the width. For example, width 200 gives height 100. With a
        // midpoint x of 300 the sticker starts at x = 200, and 50 px above the eye landmark.
        stickerHeight = stickerWidth / 2;
        stickerPosX = (int) (middleX - stickerWidth / 2);

        stickerPosY = (int) (leftEyeLandmarks.get(0).getPosition().y - stickerHeight / 2);

    }

    /**
     * Uses the same face width as the glasses, with a taller 7:5 shape, anchored at the left slim
     * landmark and pushed below it. For example, width 200 gives height 280 in integer math; with
     * the landmark at y = 400 the sticker starts at 400 + 280 / 2.5 = 512.
     */
    private void getNecklaceLocation() {
        extraPaddingForStickers = 120;
        stickerWidth = (int) (rightSlimLandmarks.get(1).getPosition().x - leftSlimLandmarks.get(1).getPosition().x);
        stickerHeight = stickerWidth * 7 / 5;

        stickerPosX = (int) (leftSlimLandmarks.get(1).getPosition().x);
        stickerPosY = (int) ((int) (leftSlimLandmarks.get(1).getPosition().y) + stickerHeight / 2.5f);
    }

    /**
     * Places a square sticker twice the face width, centred horizontally on the face box and
     * raised by two thirds of the face height. For example, a box at left 100, top 150, 200 wide
     * and 240 tall gives size 400, x = 100 + 100 - 200 = 0 and y = 150 - 160 = -10.
     */
    private void getHairLocation() {
        extraPaddingForStickers = 0;
        stickerWidth = (int) (2f * faceRect.width());
        stickerHeight = stickerWidth;

        stickerPosX = faceRect.left + faceRect.width() / 2 - stickerWidth / 2;

        stickerPosY = (int) (faceRect.top - faceRect.height() / 1.5f);
    }

    /**
     * Runs a sticker location lookup. Without a detected face the lookup throws; this shows
     * "Could not find face..." instead and returns false, so the caller keeps the panel closed.
     */
    private boolean locate(Runnable lookup) {
        try {
            lookup.run();
            return true;
        } catch (Exception e) {
            showToast("Could not find face...");
            return false;
        }
    }

    /**
     * Makes the band 1.2 times the face width with a 40:17 shape, moves it left by an eighth of
     * its own width and sits its bottom edge on the face top. For example, face width 200 gives
     * 240 by 102, x = left - 30 and y = top - 102.
     */
    private void getHairbandLocation() {
        extraPaddingForStickers = 120;
        stickerWidth = (int) (1.2f * faceRect.width());
        stickerHeight = stickerWidth * 17 / 40;

        stickerPosX = (int) (faceRect.left - stickerWidth / 8f);

        stickerPosY = faceRect.top - stickerHeight;
    }

    /**
     * Binds the views and listeners and sets up the sticker gallery; it reads sourceBitmap and
     * context, so onCreate must assign both before calling it.
     */
    private void init() {
        layoutContainer = (FrameLayout) findViewById(R.id.stickersView);
        layoutContainer.setOnClickListener(this);

        // sourceImageView
        srcImageView = (ImageView) findViewById(R.id.sourceImageView);
        srcImageView.setImageBitmap(sourceBitmap);

        // Gives the sticker container the exact pixel size of sourceBitmap, the bitmap detection
        // runs on, so landmark coordinates can serve directly as sticker positions inside it.
        ViewGroup.LayoutParams param = layoutContainer.getLayoutParams();
        param.width = sourceBitmap.getWidth();
        param.height = sourceBitmap.getHeight();
        layoutContainer.setLayoutParams(param);

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        hairColor = (LinearLayout) findViewById(R.id.HairColorLayout);
        hairPattern = (LinearLayout) findViewById(R.id.HairPatternLayout);
        colorAndPattern = (LinearLayout) findViewById(R.id.ColorPatternLayout);
        glassesLayout = (LinearLayout) findViewById(R.id.gogglesLayout);
        hairLayout = (LinearLayout) findViewById(R.id.hairLayout);
        crownLayout = (LinearLayout) findViewById(R.id.crownLayout);
        necklaceLayout = (LinearLayout) findViewById(R.id.necklaceLayout);
        hairbandLayout = (LinearLayout) findViewById(R.id.hairbandLayout);
        accessoriesDone = (LinearLayout) findViewById(R.id.accessoriesDone);
        earRingsLayout = (LinearLayout) findViewById(R.id.earLayout);

        glassesLayout.setOnClickListener(this);
        hairLayout.setOnClickListener(this);
        crownLayout.setOnClickListener(this);
        necklaceLayout.setOnClickListener(this);
        hairbandLayout.setOnClickListener(this);
        accessoriesDone.setOnClickListener(this);
        earRingsLayout.setOnClickListener(this);

        hairColor.setOnClickListener(this);
        hairPattern.setOnClickListener(this);

        glassesImageView = (ImageView) findViewById(R.id.img_goggles);
        hairImageView = (ImageView) findViewById(R.id.img_hair);
        hairbandImageView = (ImageView) findViewById(R.id.img_hairband);
        crownImageView = (ImageView) findViewById(R.id.img_crown);
        necklaceImageView = (ImageView) findViewById(R.id.img_necklace);
        earRingsImageView = (ImageView) findViewById(R.id.img_ear);
        glassesTextView = (TextView) findViewById(R.id.txt_goggles);
        hairTextView = (TextView) findViewById(R.id.txt_hair);
        hairbandTextView = (TextView) findViewById(R.id.txt_hairband);
        crownTextView = (TextView) findViewById(R.id.txt_crown);
        necklaceTextView = (TextView) findViewById(R.id.txt_necklace);
        titleTextView = (TextView) findViewById(R.id.txt_Accessories);
        earRingsTextView = (TextView) findViewById(R.id.txt_ear);
        hairColorTextView =(TextView)findViewById(R.id.haircolortext);
        hairPatternTextView =(TextView)findViewById(R.id.patterntext);

        Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        glassesTextView.setTypeface(typeface);
        hairTextView.setTypeface(typeface);
        crownTextView.setTypeface(typeface);
        necklaceTextView.setTypeface(typeface);
        titleTextView.setTypeface(typeface);
        hairbandTextView.setTypeface(typeface);
        earRingsTextView.setTypeface(typeface);
        hairColorTextView.setTypeface(typeface);
        hairPatternTextView.setTypeface(typeface);


        // stickers
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        stickersGallery = (RecyclerView) findViewById(R.id.stickersRecyclerView);
        stickersGallery.setLayoutManager(horizontalLayout);

        // The gallery opens on the glasses array, and this first adapter is built from that same
        // array rather than from a thumbnail array.
        stickers = AppUtils.goggles;

        stickersAdapter = new StickersAdapter(context, stickers, true);
        stickersGallery.setAdapter(stickersAdapter);

        // Handles a gallery pick in one of three modes, chosen first by isEarSelected and then by
        // isHairPattern: a pair of earrings, a single sticker, or a colour tint of the hair
        // sticker already placed.
        stickersGallery.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (!isEarSelected) {

                    if (isHairPattern) {
                        // A pick made while the hair pattern tab is active marks that a hair
                        // sticker is on screen, which unlocks the hair colour tab; a pick in any
                        // other category clears the mark.
                        if (hairPatternClicked) {
                            hairStickerSelected = true;
                        }
                        else {
                            hairStickerSelected = false;
                        }

                        // The drawable is rendered at the size computed by the last location
                        // method, not at its own intrinsic size.
                        bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);
                        iv_sticker = new StickerImageView(context, stickerPosX, stickerPosY, bmp, extraPaddingForStickers);
                        iv_sticker.setImageBitmap(bmp);
                        disableAll();
                    } else {
                        // tint the current hair sticker with the chosen palette color
                        Paint paint = new Paint();

                        // Crops from bmp a region one pixel narrower and shorter than the
                        // sticker's current bitmap, and the crop becomes the sticker's image.
                        final Bitmap sticker = Bitmap.createBitmap(bmp, 0, 0, iv_sticker.getImageBitmap().getWidth() - 1, iv_sticker.getImageBitmap().getHeight() - 1);

                        // LightingColorFilter multiplies each RGB channel by the matching channel
                        // of the palette colour and adds 1 to blue; a palette entry of 0xFF0000,
                        // for example, would zero green and blue.
                        paint.setColorFilter(new LightingColorFilter(BeautyHelper.colorPaletteHairColor[position], 1));
                        iv_sticker.setImageBitmap(sticker);

                        Canvas tintCanvas = new Canvas(sticker);
                        tintCanvas.drawBitmap(sticker, 0, 0, paint);
                    }
                    // Runs before addView, so a sticker created in this call is not yet a child
                    // when removeSticker walks the container.
                    removeSticker();
                    layoutContainer.addView(iv_sticker);


                } else {
                    hairStickerSelected = false;
                    removeSticker();
                    removeSticker();

                    // Both earrings share one bitmap and the size from getEarLocation; only their
                    // positions differ.
                    bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);
                    StickerImageView iv_sticker_left = new StickerImageView(context, leftEarPosX, leftEarPosY, bmp, extraPaddingForStickers);
                    StickerImageView iv_sticker_right = new StickerImageView(context, rightEarPosX, rightEarPosY, bmp, extraPaddingForStickers);
                    iv_sticker_left.setImageBitmap(bmp);
                    iv_sticker_right.setImageBitmap(bmp);

                    layoutContainer.addView(iv_sticker_left);
                    layoutContainer.addView(iv_sticker_right);
                }

            }
        }));


        // close sticker window
        closeSticker = (LinearLayout) findViewById(R.id.closeSticker);
        closeSticker.setOnClickListener(this);

        // save sticker
        saveSticker = (LinearLayout) findViewById(R.id.saveSticker);
        saveSticker.setOnClickListener(this);


        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        accessoriesRelative = (RelativeLayout) findViewById(R.id.accessoriesrelative);
        accessoriesRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableAll();
            }
        });

        stickersScrollView = (HorizontalScrollView) findViewById(R.id.horizontalStickerScrollView);
    }

    /**
     * Writes resultBitmap to a timestamped PNG file under AppUtils.FOLDER_NAME. The path is
     * returned even if writing failed; the file is then removed, and shareImage checks that it
     * exists.
     */
    private String saveBitmap() {
        /* Saving bitmap */
        String filePath = AppUtils.FOLDER_NAME + System.currentTimeMillis() + ".png";
        File imageFile = new File(filePath);
        // Creates the folder on the first save. The path is built by plain string concatenation,
        // so FOLDER_NAME must end with a separator for the file to land inside that folder.
        imageFile.getParentFile().mkdirs();
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
        }
        return filePath;
    }

    /**
     * Bakes the current stickers into the picture. The container is captured from its drawing
     * cache into resultBitmap, that capture is set as the source image view's bitmap, and the
     * sticker views are then removed, so later picks stack on the composite.
     */
    private void saveSticker() {
        disableAll();
        layoutContainer.refreshDrawableState();
        layoutContainer.setDrawingCacheEnabled(true);
        resultBitmap = Bitmap.createBitmap(layoutContainer.getDrawingCache());
        srcImageView.setImageBitmap(resultBitmap);
        layoutContainer.destroyDrawingCache();

        removeSticker();
        removeSticker();
    }

    /**
     * Starts loading the interstitial, then opens the share screen for the saved file with
     * startActivityForResult, so that onActivityResult can show the ad when the user returns; if
     * the file does not exist, it only shows a toast.
     */
    private void shareImage(String imagePath) {

        File imageFileToShare = new File(imagePath);

        if (imageFileToShare.exists()) {

            interstitial.loadAd(adRequest);
            Uri uri = Uri.fromFile(imageFileToShare);
            Intent shareIntent = new Intent(AccessoriesActivity.this, Photoshare.class);
            shareIntent.setData(uri);
            shareIntent.putExtra("NativeAdId", AppUtils.NATIVE_AD_ID1);

            startActivityForResult(shareIntent, INTERSTITIAL_AD_RESULT);


        } else {
            showToast("Please try again.");
        }
    }

    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Renders the drawable stretched to exactly widthPixels by heightPixels into a new mutable
     * ARGB_8888 bitmap; both sizes must be positive, because Bitmap.createBitmap rejects zero or
     * negative dimensions.
     */
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Calls disableAll on each StickerImageView in the container and skips children of other
     * types.
     */
    public void disableAll() {
        for (int i = 0; i < layoutContainer.getChildCount(); i++) {
            if (layoutContainer.getChildAt(i) instanceof StickerImageView) {
                ((StickerImageView) layoutContainer.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Shows the interstitial only if the load started in shareImage has completed by the time the
     * user returns; otherwise nothing is shown on this return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTERSTITIAL_AD_RESULT || resultCode == INTERSTITIAL_AD_RESULT) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Each category tab follows the same order: set the sticker and thumbnail arrays, highlight
     * the tab, compute placement, and only if that succeeds open the sticker panel by showing
     * bottomLayout and hiding the category strip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stickersView:
                disableAll();
                break;

            // Discards the unsaved stickers, closes the panel and recycles the last sticker
            // bitmap; both hair flags are reset, so the colour tab is locked again.
            case R.id.closeSticker:
                hairPatternClicked = false;
                hairStickerSelected = false;
                removeSticker();
                removeSticker();

                bottomLayout.setVisibility(View.GONE);
                stickersScrollView.setVisibility(View.VISIBLE);

                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }

                break;


            // Works like close, but bakes the stickers into the image first.
            case R.id.saveSticker:
                hairPatternClicked = false;
                hairStickerSelected = false;
                saveSticker();
                bottomLayout.setVisibility(View.GONE);
                stickersScrollView.setVisibility(View.VISIBLE);

                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }

                break;
            // Bakes the stickers and writes the file on every tap; only the share step and the bmp
            // recycle are limited to once per second by isClicked, which a delayed post on the
            // tapped view clears.
            case R.id.accessoriesDone:
                hairPatternClicked = false;
                hairStickerSelected = false;
                saveSticker();
                bottomLayout.setVisibility(View.GONE);
                stickersScrollView.setVisibility(View.VISIBLE);
                String filePath = saveBitmap();
                // ignore repeated taps within one second
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    shareImage(filePath);

                    if (bmp != null) {
                        bmp.recycle();
                        bmp = null;
                    }
                }

                break;

            // Hides the panel without touching the stickers or hairStickerSelected.
            case R.id.expandLayout:
                hairPatternClicked = false;
                bottomLayout.setVisibility(View.GONE);
                stickersScrollView.setVisibility(View.VISIBLE);
                break;

            case R.id.gogglesLayout:
                hairPatternClicked = false;
                colorAndPattern.setVisibility(View.GONE);
                isHairPattern = true;
                stickers = AppUtils.goggles;
                stickersAdapter = new StickersAdapter(context, AppUtils.goggleThumb, true);
                stickersGallery.setAdapter(stickersAdapter);

                activeGlasses();
                // The position is computed before any sticker is picked. With no landmarks
                // detected, the list lookups inside throw and the panel stays closed.
                if (!locate(this::getEyeLocation)) {
                    break;
                }
                isEarSelected = false;

                bottomLayout.setVisibility(View.VISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);

                break;

            case R.id.hairbandLayout:

                // If detection failed, faceRect is still null. getHairbandLocation then throws,
                // and this catch turns that into a toast.
                try {
                    hairPatternClicked = false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;
                    stickers = AppUtils.hairband;
                    stickersAdapter = new StickersAdapter(context, AppUtils.hairBandThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);

                    activeHairband();
                    getHairbandLocation();
                    isEarSelected = false;

                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    showToast("Could not find face...");
                }
                break;

            // isEarSelected is set before the lookup, so it is true even when the lookup fails and
            // the panel stays closed.
            case R.id.earLayout:
                hairPatternClicked = false;
                colorAndPattern.setVisibility(View.GONE);
                isHairPattern = true;
                stickers = AppUtils.rings;
                stickersAdapter = new StickersAdapter(context, AppUtils.earThumb, true);
                stickersGallery.setAdapter(stickersAdapter);

                activeEars();
                isEarSelected = true;
                if (!locate(this::getEarLocation)) {
                    break;
                }

                bottomLayout.setVisibility(View.VISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);
                break;

            // Opens on the pattern sub-tab with the colour and pattern switch visible; setting
            // hairPatternClicked to true lets the next pick set hairStickerSelected.
            case R.id.hairLayout:
                activeHairPattern();
                hairPatternClicked = true;
                colorAndPattern.setVisibility(View.VISIBLE);
                isHairPattern = true;

                stickers = AppUtils.hairStyle;
                stickersAdapter = new StickersAdapter(context, AppUtils.hairThumb, true);
                stickersGallery.setAdapter(stickersAdapter);

                activeHair();
                if (!locate(this::getHairLocation)) {
                    break;
                }
                isEarSelected = false;

                bottomLayout.setVisibility(View.VISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);

                break;

            // Reuses the hairband placement, so a crown gets the same size and position as a
            // hairband.
            case R.id.crownLayout:
                hairPatternClicked = false;
                colorAndPattern.setVisibility(View.GONE);
                isHairPattern = true;
                stickers = AppUtils.crown;
                stickersAdapter = new StickersAdapter(context, AppUtils.crownThumb, true);
                stickersGallery.setAdapter(stickersAdapter);

                activeCrown();
                if (!locate(this::getHairbandLocation)) {
                    break;
                }
                isEarSelected = false;

                bottomLayout.setVisibility(View.VISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);

                break;

            case R.id.necklaceLayout:
                hairPatternClicked = false;
                colorAndPattern.setVisibility(View.GONE);
                isHairPattern = true;
                stickers = AppUtils.necklace;
                stickersAdapter = new StickersAdapter(context, AppUtils.neckThumb, true);
                stickersGallery.setAdapter(stickersAdapter);

                activeNecklace();
                if (!locate(this::getNecklaceLocation)) {
                    break;
                }
                isEarSelected = false;

                bottomLayout.setVisibility(View.VISIBLE);
                stickersScrollView.setVisibility(View.INVISIBLE);

                break;

            // Does not recompute placement. This tab is reachable only after hairLayout has
            // already run getHairLocation.
            case R.id.HairPatternLayout:
                activeHairPattern();
                hairPatternClicked = true;
                isHairPattern = true;
                stickers = AppUtils.hairStyle;
                stickersAdapter = new StickersAdapter(context, AppUtils.hairThumb, true);
                stickersGallery.setAdapter(stickersAdapter);
                break;

           case R.id.HairColorLayout:

                // hairStickerSelected becomes true only when a hair pattern has been placed, so
                // the colour palette always has a hair sticker to tint.
                if (hairStickerSelected) {

                    activeHairColor();
                    // Switches the gallery to the colour palette; from now on, gallery positions
                    // index BeautyHelper.colorPaletteHairColor rather than stickers.
                    isHairPattern = false;
                    mAdapter = new ColorAdapter(context, BeautyHelper.colorPaletteHairColor, false);
                    stickersGallery.setAdapter(mAdapter);
                } else {
                    showToast("select hair pattern first");
                }

                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        resizeImage = new ResizeImage();

        final String imagePath = getIntent().getStringExtra("imagePath");
        try {
            // The image is scaled against the screen width in pixels; if that throws, the activity
            // finishes and returns before any view is built or init runs.
            sourceBitmap = resizeImage.getScaledBitmap(imagePath, dimension.widthPixels);
            resultBitmap = sourceBitmap;
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
            return;
        }

        setContentView(R.layout.activity_accessories);

        init();

        // The request is built once and reused by every shareImage call.
        adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        // The shared static results are reset before the task starts, because the task appends to
        // faceLandmarks and writes into faceRects and rect.
        faceLandmarks = new ArrayList<Landmark>();
        faceRects = new int[4];
        rect = new Rect();
        // Detection runs off the main thread, with a spinner dialog shown until it finishes.
        new FaceDetectTask().execute();
    }


    AdRequest adRequest;
    /**
     * The sticker from the last non-earring pick; the colour branch reads the size of its current
     * bitmap.
     */
    StickerImageView iv_sticker;


    public void removeSticker() {

        // From the last child down, so a removal does not shift the children still to visit.
        for (int i = layoutContainer.getChildCount() - 1; i >= 0; i--) {
            if (layoutContainer.getChildAt(i) instanceof StickerImageView) {
                ((StickerImageView) layoutContainer.getChildAt(i)).removeSticker();
            }
        }
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground prepares the model file and
     * runs detection, and onPostExecute dismisses the dialog. The results go into the activity's
     * fields rather than into the task's result.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        AlertDialog dialog;

        public FaceDetectTask() {
            dialog = new SpotsDialog(context, R.style.DetectFace);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The model lives in the app's files directory and is copied from the raw resource
            // only when it is missing, so later runs skip the copy.
            datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
            if (!new File(datFilePath).exists()) {
                copyDatToSdcard();
            }

            PeopleDet faceRecognizer = new PeopleDet();
            // Detection runs on sourceBitmap, so every box and point it returns is in that
            // bitmap's pixel coordinates.
            for (VisionDetRet face : faceRecognizer.detBitmapFace(sourceBitmap, datFilePath)) {
                // Each face overwrites faceRects and rect, so they end up holding the last detected
                // face. Landmarks from every face are appended to faceLandmarks.
                faceRects[0] = face.getLeft();
                faceRects[1] = face.getTop();
                faceRects[2] = face.getRight();
                faceRects[3] = face.getBottom();

                rect.left = faceRects[0];
                rect.top = faceRects[1];
                rect.right = faceRects[2];
                rect.bottom = faceRects[3];

                FaceLandmark faceLandmark = face.getFaceLandmark();
                // Each point is stored together with its index in the landmark model.
                for (int pointType = 0; pointType != faceLandmark.getLandmarkPointSize(); ++pointType) {
                    PointF pt = new PointF();
                    pt.set(faceLandmark.getLandmarkPoint(pointType).x, faceLandmark.getLandmarkPoint(pointType).y);
                    faceLandmarks.add(new Landmark(pt, pointType));
                }
            }

            // If Face cannot be built, the landmark lists stay empty and faceRect stays null; the
            // toast and the dismissal are posted to the main thread because this code runs on the
            // background thread.
            try {
                Face face = new Face(faceLandmarks, faceRects);
                leftEyeLandmarks = face.getLeftEyeLandmarks();
                rightEyeLandmarks = face.getRightEyeLandmarks();
                leftSlimLandmarks = face.getLeftSlimLandmarks();
                rightSlimLandmarks = face.getRightSlimLandmarks();
                faceRect = face.getFaceRect();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast("Could not find face...");
                        dialog.dismiss();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Also runs after the failure path has already dismissed the dialog.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }

}
