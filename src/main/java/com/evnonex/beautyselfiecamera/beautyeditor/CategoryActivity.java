/*
 * Runs the app's home screen, with tiles that open the selfie camera, pick a gallery image for the
 * face editor or the accessories screen, or open the more-apps link. A pick goes from chooseImage
 * to the ImageChooserManager, back through onActivityResult, which shows a progress dialog and
 * submits the result, and then to onImageChosen. onImageChosen hands the path to verifyImagePath,
 * which rejects null, GIF or undecodable files and passes the rest to startIntent. startIntent
 * shows a loaded Google interstitial first and starts the next screen when it closes. The
 * isMakeUpClicked flag, set at tap time, picks AccessoriesActivity or FaceTuneEditor when the
 * result arrives. A Facebook native ad fills a container sized from the screen height and hides
 * the fallback banner once it loads.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Facebook InterstitialAdListener callbacks at the end of the class have empty bodies; the
 * interstitial shown before navigation is the Google InterstitialAd held in the interstitial
 * field.
 */
public class CategoryActivity extends Activity implements View.OnClickListener, ImageChooserListener, InterstitialAdListener {

    /**
     * Created anew by each chooseImage call; if it is null when a pick result arrives,
     * onActivityResult rebuilds it through reinitializeImageChooser before submitting.
     */
    private ImageChooserManager imageChooserManager;
    /**
     * Path returned by choose(), kept so reinitializeImageChooser can pass it to reinitialize on a
     * rebuilt manager.
     */
    private String filePath;
    private int chooserType;
    private ScanFile scanFile;
    /**
     * Holds the native ad container's own LayoutParams object; displayNativeAd changes its height
     * in place.
     */
    static ViewGroup.LayoutParams layoutParams;
    ProgressDialog dialog;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    /**
     * Screen size in pixels, read in onCreate before displayNativeAd uses height to size the ad
     * container.
     */
    private int height, width;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so showToast can cancel the toast still showing from an earlier call before showing
     * a new one.
     */
    private static Toast toast;
    private AdChoicesView adChoicesView;
    /**
     * Set only in onImageChosen and never cleared, so onError picks its message by whether any
     * image was chosen earlier in this activity.
     */
    private String selectedImagePath;
    AdRequest adRequest;
    private InterstitialAd interstitial;
    private boolean isClicked = false;
    /**
     * Set when a tile is tapped and read later on the UI thread in verifyImagePath: true sends the
     * chosen image to AccessoriesActivity, false to FaceTuneEditor.
     */
    private boolean isMakeUpClicked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selfieImageView:
                isMakeUpClicked = false;
                // Debounce: isClicked blocks further taps on the three main tiles until the posted
                // runnable clears it 1000 ms later, so a double tap opens one camera or one
                // chooser.
                if(!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    launchSelfiCam();
                }
                break;
            case R.id.editorImageView:
                isMakeUpClicked = false;
                if(!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    chooseImage();
                }
                break;
            case R.id.freeImageView:
                isMakeUpClicked = true;
                if(!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    chooseImage();
                }
                break;
            // This tile has no debounce; it opens the AppUtils.MORE_APPS address through
            // actionView.
            case R.id.moreImageView:
                actionView(AppUtils.MORE_APPS);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the address with ACTION_VIEW only when a connected network exists; otherwise it shows
     * a toast. Any exception from startActivity, such as no app handling the intent, is swallowed
     * with no message.
     */
    private void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception ex) {
            }
        } else {
            showToast("Please Check Internet Connection..");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen set on the activity
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_category);
        context = this;
        scanFile = new ScanFile(context);
        findViewById(R.id.selfieImageView).setOnClickListener(this);
        findViewById(R.id.editorImageView).setOnClickListener(this);
        findViewById(R.id.freeImageView).setOnClickListener(this);
        findViewById(R.id.moreImageView).setOnClickListener(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Has to run after width and height are set, because displayNativeAd divides height by 3
        // to size the container; called earlier, that height would be 0.
        displayNativeAd();
        // The first request is built here; onStart, which follows onCreate, loads the same request
        // again, so a fresh interstitial can replace one shown before the user left the screen.
        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load failures are ignored, so navigation simply proceeds without an ad when isLoaded()
        // is false.
        try{
            interstitial.loadAd(adRequest);
        }catch (Exception e){

        }
    }

    /**
     * Shown while the chooser processes a picked image; it cannot be cancelled by back or an
     * outside touch, so it stays until onImageChosen or onError calls dismissDialog.
     */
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
     * Exceptions are swallowed, which covers onError firing when no dialog was ever created and
     * dialog is still null.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * To check image size
     */
    private boolean verifyImageHeightAndWidth(String imagePath) {
        boolean status = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int bmpWidth = options.outWidth;
        final int bmpHeight = options.outHeight;
        if (bmpWidth == 0 || bmpHeight == 0) {
            status = false;
        }
        return status;
    }

    /**
     * Every outcome is posted with runOnUiThread, so toasts and activity starts run on the main
     * thread whatever thread the chooser callback arrives on. The order of checks is null, then
     * GIF by file extension, then header bounds.
     */
    private void verifyImagePath(final String imagePath) {
        if (imagePath == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                }
            });
        } else {
            // isGif matches only the exact suffixes ".gif" and ".GIF"; a mixed-case name such as
            // "x.Gif" goes on to the bounds check.
            if (isGif(imagePath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Image format not supported..");
                    }
                });

            } else {
                boolean correctImage = verifyImageHeightAndWidth(imagePath);
                if (correctImage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isMakeUpClicked){
                                Intent accessoriesIntent = new Intent(context,
                                        AccessoriesActivity.class);
                                accessoriesIntent.putExtra("imagePath", imagePath);
                                startIntent(accessoriesIntent);
                            }else {
                                Intent editorIntent = new Intent(context, FaceTuneEditor.class);
                                editorIntent.putExtra("imagePath", imagePath);
                                startIntent(editorIntent);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Image format not supported..");
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a fresh manager for a single-picture pick and clears files left from earlier picks
     * before launching. The path returned by choose() is stored for a later reinitialize. If
     * launching throws, the exception is printed and nothing else happens.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE,
                true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When an interstitial is loaded, it is shown and the camera starts only from onAdClosed, so
     * the ad has to be dismissed before the camera opens. Otherwise the camera starts at once.
     * System.gc() only asks for a collection after the start.
     */
    private void launchSelfiCam() {
        final Intent cameraIntent = new Intent(context, SelfiCamera.class);
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    startActivity(cameraIntent);
                    System.gc();
                }
            });
        } else {
            startActivity(cameraIntent);
            System.gc();
        }


    }

    /**
     * Scales by the system display density and truncates; at density 3.0, 50 dp gives 150 px, and
     * at density 1.5, 25 dp gives 37 px (37.5 truncated).
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Container height is a third of the screen plus 1.5 × 50 dp plus 15 px. For example, at 1920
     * px high and density 3.0: 640 + 150 + 75 + 15 = 880 px. The inflater is stored here before
     * showNativeAd, because onAdLoaded uses it.
     */
    void displayNativeAd() {

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer1);
        layoutParams = nativeAdContainer.getLayoutParams();
        int fiftyDp = dpToPx(50);
        int thirdOfScreen = height / 3;
        int extra = fiftyDp + fiftyDp / 2 + 15;
        layoutParams.height = thirdOfScreen + extra;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showNativeAd();
    }

    private LinearLayout adView;


    /**
     * The load is asynchronous and its results arrive in the listener. onError and onAdClicked do
     * nothing, so on failure the fallback banner views keep the visibility set in the layout.
     */
    private void showNativeAd() {
        /** Handle Native Ad Of FaceBook */
        nativeAd = new NativeAd(this, AppUtils.NATIVE_AD_ID1);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If the callback is not for the current nativeAd, the fallback banner and logo
                // are made visible. Otherwise they are hidden and the ad is drawn into the
                // container.
                if (nativeAd == null || nativeAd != ad) {
                    findViewById(R.id.main_banner)
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.bannerLogo)
                            .setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.main_banner)
                            .setVisibility(View.GONE);
                    findViewById(R.id.bannerLogo)
                            .setVisibility(View.GONE);
                    // Detaches any view registered before, since inflateAd registers adView for
                    // interaction again.
                    nativeAd.unregisterView();
                    // Inflating with a non-null root attaches the layout to nativeAdContainer and
                    // returns that root, so adView is the container itself.
                    adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new,
                            nativeAdContainer);
                    inflateAd(nativeAd, adView, CategoryActivity.this);
                    // Add the AdChoices icon
                    if (adChoicesView == null) {
                        adChoicesView = new AdChoicesView(CategoryActivity.this, nativeAd);
                        adView.addView(adChoicesView, 0);
                    }
                    // Returning false leaves the touch unconsumed, so the ad's own click handling
                    // still receives it.
                    nativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, android.view.MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    break;
                            }
                            return false;
                        }

                    });
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();

    }

    /**
     * Populate a given native ad object to the ad views
     */
    public static void inflateAd(NativeAd nAd, View adView, final Context context) {

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button btn = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        // Setting the Text.
        btn.setText(nAd.getAdCallToAction());
        btn.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nAd.getAdTitle());
        nativeAdBody.setText(nAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Size the cover image to the screen width, at most a third of the screen height.
        NativeAd.Image coverImage = nAd.getAdCoverImage();
        int width = coverImage.getWidth();
        int height = coverImage.getHeight();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // For example, a 1080×1920 screen with a 1200×628 cover gives 1080/1200×628 = 565.2, so
        // 565. That is under 1920/3 = 640, so the height is 565. With a cover width of 0 and a
        // positive height, the division gives infinity, the int cast gives Integer.MAX_VALUE, and
        // the third of the screen wins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth,
                Math.min((int) ((double) screenWidth / width * height), screenHeight / 3));
        nativeAdMedia.setLayoutParams(layoutParams);
        // Set the Media View.
        nativeAdMedia.setNativeAd(nAd);

        // Wire up the View with the native ad, the whole nativeAdContainer will
        // be clickable.
        nAd.registerViewForInteraction(adView);

    }

    /**
     * True only when an active network exists and reports it is connected; a missing service or
     * any other exception gives false.
     */
    private boolean isConnectedToInternet() {
        boolean status = false;
        NetworkInfo netinfo;
        try {
            ConnectivityManager netmgr = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            netinfo = netmgr.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                status = true;

            }
        } catch (Exception io) {
            status = false;
        }
        return status;
    }

    /**
     * Cancelling the previous toast makes rapid messages replace one another instead of queueing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isGif(String pathName) {
        boolean gif = false;

        if (pathName.endsWith(".GIF")) {
            gif = true;
        }
        if (pathName.endsWith(".gif")) {
            gif = true;
        }
        return gif;
    }

    /*
     * Image Chooser
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK picture picks are handled; a cancelled pick does nothing. A null manager,
        // which can happen when the activity was recreated while the chooser was open, is rebuilt
        // from chooserType and filePath before submit.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // The dialog has to exist before submit starts processing, because the chooser
                // callbacks dismiss it.
                showDialog();
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage iImage) {
        // Uses the original file path, not a thumbnail, for validation and for the next screen.
        dismissDialog();
        selectedImagePath = iImage.getFilePathOriginal();
        verifyImagePath(selectedImagePath);
    }

    /**
     * Called by the chooser when picking or processing fails. The dialog is dismissed and the
     * toast is shown on the UI thread.
     */
    @Override
    public void onError(final String iReason) {
        Log.d("failed image picking ", "" + iReason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();

                if (selectedImagePath == null) {
                    showToast("Please select the image");
                } else {
                    showToast("Image not supported");
                }
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {
    }

    /**
     * Rebuilds the manager with the saved chooser type, attaches this listener again, and passes
     * the path from the earlier choose() call so the pending result can be matched.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * super.onBackPressed() runs first, so the activity is already finishing when the chooser's
     * working folder is deleted. Any failure during deletion is ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            File file = new File(AppUtils.BICHOOSER_FOLDER);

            if (file.exists()) {
                scanFile.deleteBichooserRecursiveFile(file);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same gate as launchSelfiCam: with a loaded interstitial, the given intent starts only after
     * the ad closes; otherwise it starts at once.
     */
    private void startIntent(final Intent widgetIntent) {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    startActivity(widgetIntent);
                    System.gc();
                }
            });
        } else {
            startActivity(widgetIntent);
            System.gc();
        }
    }

    /**
     * Facebook interstitial callbacks required by InterstitialAdListener; none of them act, and
     * the native ad uses its own listener set in showNativeAd.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
