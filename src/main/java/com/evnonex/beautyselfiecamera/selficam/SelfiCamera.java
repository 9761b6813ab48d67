/*
 * Runs a selfie camera screen that streams a live camera preview through a GPUImage filter onto a
 * GLSurfaceView and lets the user choose among sixteen filters, mask the preview to a square, set
 * a countdown, switch cameras and take a picture. CameraLoader opens the camera in onStart and
 * releases it in onStop, and setUpCamera hands each opened camera to mGPUImage. A capture starts a
 * fading countdown and posts captureRunnable after time seconds; the runnable focuses if needed
 * and calls takePicture, which decodes the JPEG, saves it through ScanFile and calls showAd to
 * open Preview with the file path and the current settings. The fields cap_clicked,
 * captureHandler, count_onpause and count_onresume let onPause cancel a pending shot and onResume
 * restart the countdown from the number last shown. Filter thumbnails get the view ids 0 to 15 in
 * onCreate, and every later thumbnail lookup uses those indices.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Activity behind the camera screen, acting as the click listener for the nine toolbar controls.
 */
public class SelfiCamera extends Activity implements View.OnClickListener {
    /**
     * Request codes that onRequestPermissionsResult routes on: 100 for opening the gallery, 110
     * for saving a captured picture, 111 for the camera at startup.
     */
    private static final int REQUEST_PERMISSION_STORAGE1 = 100;
    private static final int REQUEST_PERMISSION_STORAGE = 110;
    private static final int REQUEST_PERMISSION_CAMERA = 111;
    ImageView imageView;
    /**
     * Display names, index-aligned with image_effects and with the position passed to applyEffect.
     */
    String[] filter_names = {"1977", "AMARO", "BRANNAN", "EARLYBIRD", "HEFE",
            "HUDSON", "INKWELL", "LOMO", "LORD KELVIN", "NASHVILLE", "RISE",
            "SIERRA", "SUTRO", "TOASTER", "VALENCIAL", "XPROLL"};
    ImageView iv;
    private Context mContext;
    /**
     * Upper bound on picture width that determineBestSize applies to candidate sizes.
     */
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private OrientationEventListener mOrientationEventListener;
    private View overlay_view, background, strip1, strip2;
    private SeekBar time_bar;
    private LinearLayout fil_layout, bar2, bar3, timer_layout, effectsGallery;
    private RelativeLayout camera_layout;
    private ImageButton hide;
    ImageView timer, effects, switch_camera, capture, random_filter, square,
            rectangle, gallery, line;
    private ScanFile scanFile;
    GLSurfaceView glSurfaceView;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    /**
     * Static, so it outlives the instance; holds the last degree value from the orientation
     * listener and is sent to Preview with each capture.
     */
    private static int rotation;
    Handler captureHandler;
    private InterstitialAd interstitial;
    /**
     * Static camera preference read by CameraLoader.onResume and written by
     * CameraLoader.switchCamera.
     */
    private static int facingChoice = 0;
    int currentapiVersion, activeColor, deactiveColor;

    private TextView fil_name, seekBarValue;
    String[] perms = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * flag is 1 while the masking strips are shown and 0 when they are hidden, and is passed to
     * Preview; randomIndex is the last shuffled filter index.
     */
    int flag = 0, randomIndex = 0;

    /**
     * time is the countdown in seconds from the seek bar; count_onpause is the number the
     * countdown last displayed, and onPause copies it into count_onresume for onResume to restart
     * from.
     */
    int count_onpause = 0, count_onresume = 0, time = 0, filterPosition = 0;
    /**
     * True from the start of a capture until showAd, so the lifecycle methods know a shot is
     * pending.
     */
    boolean cap_clicked = false;
    Bitmap cap_bitmap = null;

    /**
     * Time of the last accepted camera switch, compared against 2500 ms in switchCamera.
     */
    private long mLastClickTime = 0;
    private boolean activityFinished = false;

    /**
     * Thumbnail drawables; the index of each one becomes the view id of its ImageView in
     * addFilterIcons.
     */
    private Integer[] image_effects = {R.drawable.first, R.drawable.amaro,
            R.drawable.brannan, R.drawable.earlybird, R.drawable.hefe,
            R.drawable.hudson, R.drawable.inkwell, R.drawable.lomo,
            R.drawable.lordkelvin, R.drawable.nashville, R.drawable.rise,
            R.drawable.sierra, R.drawable.sutro, R.drawable.toaster,
            R.drawable.valencial, R.drawable.xproll};

    private TextView text_animation = null;
    /**
     * Guard that makes openGallery ignore taps for 2 s after one is accepted.
     */
    private boolean isClicked = false;
    private Dialog picmaker_dialog = null;

    /**
     * Opens the URL with ACTION_VIEW only when some network is connected; an exception from
     * startActivity, such as no app handling the URL, is swallowed.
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
            Toast.makeText(SelfiCamera.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each active* method tints the five toolbar icons, with activeColor on the chosen one and
     * deactiveColor on the rest; capture and filters leave all five inactive.
     */
    private void activeCapture() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeFilters() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeGallery() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(activeColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeRandomFilter() {
        random_filter.setColorFilter(activeColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeRectangle() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        // Square and rectangle both get the active tint because only one of the two is visible at
        // a time.
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeSquare() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeTimer() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(activeColor);
    }

    /**
     * Recycles only a non-null bitmap that is not yet recycled; callers must not draw or save the
     * bitmap afterwards.
     */
    private void clearBitmap(Bitmap bitmap_image) {
        if (bitmap_image != null) {
            if (!bitmap_image.isRecycled()) {
                bitmap_image.recycle();
            }
        }
    }

    private void clearTimer() {
        // Resetting time to 0 makes the next capture fire at once and sends onResume into its
        // enableAll branch.
        time = 0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    /**
     * Shows mCount, fades it out over 1000 ms, then calls itself with mCount - 1 from
     * onAnimationEnd; at 0 it clears the text and resets the seek bar. For time 3 the user sees 3,
     * 2 and 1 for about a second each and the text clears near 3 s, when captureRunnable fires.
     */
    private void countDown(TextView textview, int mCount) {
        // Kept in a field so the animation listener, onPause and resetchanges can reach the view
        // that is counting.
        text_animation = textview;
        if (mCount == 0) {

            time_bar.setProgress(mCount);
            text_animation.setText("");
        } else {
            text_animation.setText(String.valueOf(mCount));

            AlphaAnimation alphaanimation = new AlphaAnimation(1, 0);
            alphaanimation.setDuration(1000);
            // Records the number now on screen so onPause can restart the countdown from it.
            count_onpause = mCount;
            alphaanimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    countDown(text_animation, mCount - 1);
                }
            });
            text_animation.startAnimation(alphaanimation);
        }
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        return determineBestSize(sizes, PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Two passes over the supported sizes: first, sizes within 0.1 of the w/h ratio, keeping the
     * height closest to h; if none qualify, the height closest to h regardless of ratio. For
     * 640x480 (ratio 1.333) with 1280x720, 800x600 and 640x480 offered, 1280x720 is skipped as
     * 1.778 and 640x480 wins with a height difference of 0. A null list gives null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than keeps the first of several sizes with equal height difference.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns a uniform index in [0, array.length) from a fresh Random; an empty array makes
     * nextInt throw IllegalArgumentException.
     */
    public static int getRandom(Integer[] array) {
        return new Random().nextInt(array.length);
    }

    /**
     * Below API 23 permissions are granted at install time, so only newer devices are checked at
     * runtime.
     */
    private boolean hasPermission(String permission) {
        if (usesRuntimePermissions()) {
            return (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Reverses the layout changes of setFilters and lets the capture button work again.
     */
    private void hideFilters() {
        fil_layout.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        capture.setEnabled(true);
    }

    /**
     * True as soon as any network reports CONNECTED; a null manager, a null array or any exception
     * gives false.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo[] = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                    return false;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean usesRuntimePermissions() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23, where runtime permissions began.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void openGallery(View v) {
        activeGallery();
        // Controls are disabled here; onResume enables them again when this activity returns to
        // the foreground.
        disableAll();
        if (!isClicked) {
            isClicked = true;
            // Clears the guard after 2000 ms, so taps within that window do nothing.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 2000);
            if (hasPermission(perms[1])) {
                // The previous capture is no longer needed once the gallery opens, and the timer
                // is reset so a later return does not resume a countdown.
                clearBitmap(cap_bitmap);
                clearTimer();
                startActivity(new Intent(this, Preview.class));
            } else {
                // On grant, onRequestPermissionsResult with code 100 repeats the three steps
                // above.
                ActivityCompat.requestPermissions(this,
                        new String[]{perms[1]}, REQUEST_PERMISSION_STORAGE1);
            }
        }
    }

    /**
     * Builds a request with a test-device entry and starts loading the interstitial; onCreate
     * calls this once, and the ad listener calls it again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitial.loadAd(adRequest);
    }

    private void resetchanges() {
        try {
            // captureHandler and text_animation stay null until the first capture and countdown.
            // Any exception stops the sequence at that step.
            captureHandler.removeCallbacks(captureRunnable);
            captureHandler.removeMessages(0);
            text_animation.setAnimation(null);
            text_animation.setText("");
            seekBarValue.setText("");
            time_bar.setProgress(0);
            seekBarValue.setText(String.valueOf(0));
            // A count of 0 makes countDown reset the seek bar and clear the text without starting
            // another fade.
            countDown(seekBarValue, 0);
            // Runs last, so an exception in an earlier step leaves the camera open.
            mCamera.releaseCamera();
        } catch (Exception ex) {
        }
    }

    /**
     * All nine controls share onClick, which dispatches on the view id.
     */
    private void setEventListeners() {
        timer.setOnClickListener(this);
        random_filter.setOnClickListener(this);
        square.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        capture.setOnClickListener(this);
        hide.setOnClickListener(this);
        gallery.setOnClickListener(this);
        effects.setOnClickListener(this);
    }

    /**
     * Swaps the toolbars for the filter strip and disables capture until hideFilters or the back
     * key closes the strip.
     */
    private void setFilters() {
        activeFilters();
        bar2.setVisibility(View.GONE);
        bar3.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        timer_layout.setVisibility(View.GONE);
        fil_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(false);
        listenToFilterIcons();
    }

    /**
     * Inflates one overlay per filter and appends it to the strip in index order, so strip
     * position, view id, name and drawable all share index h.
     */
    private void addFilterIcons() {
        for (int h = 0; h < image_effects.length; h++) {
            overlay_view = getLayoutInflater().inflate(R.layout.overlay_layout,
                    null);
            imageView = (ImageView) overlay_view
                    .findViewById(R.id.overlay_img);
            TextView tv = (TextView) overlay_view.findViewById(R.id.fil_name);
            tv.setText(filter_names[h]);
            tv.setTextSize(8);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // This id is what findViewById(index) finds in listenToFilterIcons,
            // highlightOnlyFilterIcon and highlightFilterIcon.
            imageView.setId(h);
            imageView.setImageResource(image_effects[h]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);
            effectsGallery.addView(overlay_view);
        }
    }

    /**
     * Runs each time the filter strip opens, attaching fresh listeners to the thumbnails.
     * addFilterIcons must have created them first.
     */
    private void listenToFilterIcons() {
        for (int index = 0; index < image_effects.length; index++) {
            ImageView imageView = (ImageView) findViewById(index);
            imageView.setOnClickListener(new View.OnClickListener() {

                // Set from the thumbnail's id when the listener is created, which equals the loop
                // index.
                int k = imageView.getId();

                @Override
                public void onClick(View v) {
                    // Paints the tapped thumbnail black and the other fifteen white, so only one
                    // looks selected.
                    for (int j = 0; j < image_effects.length; j++) {
                        ImageView iv = (ImageView) findViewById(j);
                        if (j == v.getId()) {
                            iv.setBackgroundColor(Color.BLACK);
                        } else {
                            iv.setBackgroundColor(Color.WHITE);
                        }
                    }
                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[k]);
                    fil_name.setTextSize(30);
                    // The filter name banner hides itself 5 s after it appears.
                    fil_name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fil_name.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                    applyEffect(k);
                    System.gc();
                }
            });
        }
    }

    /**
     * Unlike highlightFilterIcon, this also clears the highlight from every other thumbnail, so
     * the strip agrees with a shuffled filter.
     */
    private void highlightOnlyFilterIcon(int position) {
        for (int i1 = 0; i1 < image_effects.length; i1++) {
            iv = (ImageView) findViewById(i1);
            if (position == i1)
                iv.setBackgroundColor(Color.BLACK);
            else
                iv.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Only marks the given thumbnail and leaves the others as they are; onCreate uses it while no
     * thumbnail is highlighted yet.
     */
    private void highlightFilterIcon(int position) {
        iv = (ImageView) findViewById(position);
        iv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Sizes the two strips to cover the area above and below a centred square as wide as the
     * layout. For a 1080x1920 layout each strip is (1920 - 1080) / 2 = 420 px tall, leaving a
     * 1080x1080 window. The layout must already be measured, which holds for a click.
     */
    private void setPreviewRectangle() {
        activeRectangle();
        flag = 1;
        int rlWidth = camera_layout.getWidth();
        int rlHeight = camera_layout.getHeight();
        ViewGroup.LayoutParams params1 = strip1.getLayoutParams();
        params1.height = (rlHeight - rlWidth) / 2;
        params1.width = rlWidth;
        strip1.setLayoutParams(params1);
        ViewGroup.LayoutParams params2 = strip2.getLayoutParams();
        params2.height = (rlHeight - rlWidth) / 2;
        params2.width = rlWidth;
        strip2.setLayoutParams(params2);
        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the strips and shows the rectangle icon; the strips keep their last size for the next
     * time they are shown.
     */
    private void setPreviewSquare() {
        activeSquare();
        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);
    }

    private void setRandomFilter() {
        activeRandomFilter();
        // Any index from 0 to 15, so the shuffle can return the filter already in use.
        randomIndex = getRandom(image_effects);
        applyEffect(randomIndex);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[randomIndex]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        highlightOnlyFilterIcon(randomIndex);
    }

    /**
     * Shows the timer bar and installs a fresh seek bar listener on each tap, replacing the
     * previous one. Moving the slider to 5 sets time to 5, which later becomes a 5000 ms capture
     * delay.
     */
    private void setTimer() {
        activeTimer();
        timer_layout.setVisibility(View.VISIBLE);
        time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                seekBarValue.setText(String.valueOf(progress));
                // The text was just set from progress, so parsing it yields the same number as
                // progress.
                time = Integer.parseInt(seekBarValue.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void startCaptureImage() {
        // Set before anything is posted so an onPause during the countdown knows to cancel the
        // shot.
        cap_clicked = true;
        activeCapture();
        disableAll();
        timer_layout.setVisibility(View.GONE);
        gallery.setEnabled(false);
        // Countdown and capture delay both come from time; with time 0 the text clears at once and
        // the runnable is posted with no delay.
        countDown(seekBarValue, time);
        // A new Handler on the UI thread for each capture; onPause and onResume reuse whichever
        // one was made last.
        captureHandler = new Handler();
        captureHandler.postDelayed(captureRunnable, (time * 1000));

    }

    private void switchCamera() {
        // Ignores switch taps within 2500 ms of the last accepted one; elapsedRealtime is
        // monotonic, so clock changes do not affect the check.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        mCamera.switchCamera();
    }

    /**
     * Replaces the GPUImage filter only when none is set yet or the new one has a different class;
     * a filter of the current class, or a null after a filter is set, leaves the current filter in
     * place.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(
                filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    private void takePicture() {

        // Only the JPEG callback is given, so data holds the compressed JPEG bytes.
        mCamera.mCameraInstance.takePicture(null, null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at full resolution in 32-bit colour, with no downsampling.
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        cap_bitmap = BitmapFactory.decodeByteArray(data, 0,
                                data.length, options);
                        // Stops continuous rendering, so the preview freezes on the last frame
                        // while the picture is saved.
                        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        if (hasPermission(perms[1])) {
                            String path = scanFile.saveImage(cap_bitmap);
                            showAd(path);
                        } else {
                            // cap_bitmap stays in memory so the code 110 branch of
                            // onRequestPermissionsResult can save it once the user answers.
                            ActivityCompat
                                    .requestPermissions(
                                            (SelfiCamera.this),
                                            new String[]{perms[1]},
                                            REQUEST_PERMISSION_STORAGE);
                        }
                    }
                });
    }

    /**
     * Apply effects on preview image
     */
    protected void applyEffect(final int pos) {
        // GPUImageFilterTools turns the position into a filter and hands it to the listener, which
        // records the position for Preview, swaps the filter in and asks for a redraw.
        GPUImageFilterTools.applyEffects(pos, getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                    @Override
                    public void onGpuImageFilterChosenListener(
                            final GPUImageFilter filter) {
                        filterPosition = pos;
                        switchFilterTo(filter);
                        mGPUImage.requestRender();
                    }
                });
    }

    /**
     * Runs after the picture is saved: recycles the capture, opens Preview with the file path and
     * the current flag, rotation, camera id and filter position, then shows the interstitial if
     * one has loaded. cap_clicked is cleared, so onResume re-enables the controls instead of
     * resuming a countdown.
     */
    public void showAd(String cap_file) {
        if (picmaker_dialog != null)
            if (picmaker_dialog.isShowing())
                picmaker_dialog.dismiss();
        clearBitmap(cap_bitmap);
        Intent previewIntent = new Intent(SelfiCamera.this, Preview.class);
        previewIntent.putExtra("file_cap", cap_file);
        previewIntent.putExtra("flag", flag);
        previewIntent.putExtra("rotation", rotation);
        previewIntent.putExtra("cameraId", mCamera.mCurrentCameraId);
        previewIntent.putExtra("filterPos", filterPosition);
        startActivity(previewIntent);

        if (interstitial.isLoaded())
            interstitial.show();
        cap_clicked = false;
    }

    // determine best image size
    protected Camera.Size determineBestSize(List<Camera.Size> sizes,
                                            int widthThreshold) {
        Camera.Size bestSize = null;
        for (Camera.Size currentSize : sizes) {
            // Integer division makes this a loose 4:3 test: 1280x960 gives 320 == 320 and passes,
            // while 1280x720 gives 320 vs 240 and fails.
            boolean isDesiredRatio = (currentSize.width / 4)
                    == (currentSize.height / 3);
            // Among qualifying sizes the widest is kept, bounded by PICTURE_SIZE_MAX_WIDTH.
            boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
            boolean isInBounds = currentSize.width <= PICTURE_SIZE_MAX_WIDTH;
            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }
        if (bestSize == null) {
            // With no 4:3 size within the bound, the first listed size is used; an empty list
            // throws here.
            return sizes.get(0);
        }
        return bestSize;
    }

    /**
     * Disables all eight toolbar controls; the hide button is not among them.
     */
    public void disableAll() {
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
    }

    public void enableAll() {
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // With the filter strip open, back only closes the strip.
        if (fil_layout.getVisibility() == View.VISIBLE) {
            bar2.setVisibility(View.VISIBLE);
            bar3.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            fil_layout.setVisibility(View.INVISIBLE);
            capture.setEnabled(true);
        } else {
            // Puts the default icons back before the activity leaves.
            square.setImageResource(R.drawable.square);
            rectangle.setImageResource(R.drawable.rect);
            gallery.setImageResource(R.drawable.selfie_gallery);
            random_filter.setImageResource(R.drawable.shuffle);
            timer.setImageResource(R.drawable.timer);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_switch_camera:
                switchCamera();
                break;
            case R.id.gallery:
                openGallery(v);
                break;
            case R.id.square:
                setPreviewSquare();
                break;
            case R.id.rectangle:
                setPreviewRectangle();
                break;
            case R.id.timer:
                setTimer();
                break;
            case R.id.random:
                setRandomFilter();
                break;
            case R.id.button_capture:
                startCaptureImage();
                break;
            case R.id.filter:
                setFilters();
                break;
            case R.id.hide:
                hideFilters();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: views are looked up first, mGPUImage is bound to the
        // surface before applyEffect(0), and thumbnails exist before any of them is highlighted.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selficam);
        mContext = SelfiCamera.this;
        // The request is asynchronous and onCreate carries on; if the camera fails to open in
        // onStart before the grant, the code 111 branch calls mCamera.onResume once permission
        // arrives.
        if (!hasPermission(perms[0])) {
            ActivityCompat.requestPermissions(this, new String[]{perms[0]},
                    REQUEST_PERMISSION_CAMERA);
        }
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        scanFile = new ScanFile(mContext);

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
        // Loads a fresh ad each time one closes so a later capture can show one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Create ad request and load new interstitial.
        requestNewInterstitial();
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        timer = (ImageView) findViewById(R.id.timer);
        effects = (ImageView) findViewById(R.id.filter);
        switch_camera = (ImageView) findViewById(R.id.img_switch_camera);
        capture = (ImageView) findViewById(R.id.button_capture);
        random_filter = (ImageView) findViewById(R.id.random);
        square = (ImageView) findViewById(R.id.square);
        rectangle = (ImageView) findViewById(R.id.rectangle);
        gallery = (ImageView) findViewById(R.id.gallery);
        effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);
        fil_layout = (LinearLayout) findViewById(R.id.fil_layout);
        hide = (ImageButton) findViewById(R.id.hide);
        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        camera_layout = (RelativeLayout) findViewById(R.id.rl);
        fil_name = (TextView) findViewById(R.id.filter_name);
        seekBarValue = (TextView) findViewById(R.id.time_set);
        strip1 = (View) findViewById(R.id.strip1);
        strip2 = (View) findViewById(R.id.strip2);
        background = (View) findViewById(R.id.background);
        time_bar = (SeekBar) findViewById(R.id.seekBar);
        timer_layout = (LinearLayout) findViewById(R.id.bar1);
        bar2 = (LinearLayout) findViewById(R.id.bar2);
        bar3 = (LinearLayout) findViewById(R.id.bar3);
        line = (ImageView) findViewById(R.id.line);
        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        // Updates the static rotation on every sensor change while enabled; onDestroy disables it.
        mOrientationEventListener = new OrientationEventListener(
                mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };
        mOrientationEventListener.enable();

        // Switching needs both a front and a back camera.
        if (!(mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera())) {
            switch_camera.setVisibility(View.GONE);
        }
        applyEffect(0);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[0]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        // Hides the startup background view after 1 s.
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        setEventListeners();
        addFilterIcons();
        // addFilterIcons must run first, since it creates the thumbnails looked up by index.
        // randomIndex is still 0 here, matching the filter applied above.
        highlightFilterIcon(randomIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor listener, then releases the camera if onStop has not already done so.
        mOrientationEventListener.disable();
        try {
            mCamera.releaseCamera();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        // For a pending shot, cancels the capture, stops the fade and keeps the number on screen.
        // Pausing while 3 shows during a 5 s countdown makes count_onresume 3.
        if (cap_clicked) {
            captureHandler.removeCallbacks(captureRunnable);
            captureHandler.removeMessages(0);
            text_animation.clearAnimation();
            count_onresume = count_onpause;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 110 saves the waiting capture or gives up and closes; code 100 opens Preview only
        // on grant; code 111 opens the camera or closes the screen.
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String cap_file = scanFile.saveImage(cap_bitmap);
                    showAd(cap_file);
                } else {
                    resetchanges();
                    finish();
                }
                break;
            case REQUEST_PERMISSION_STORAGE1:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    clearBitmap(cap_bitmap);
                    clearTimer();
                    startActivity(new Intent(this, Preview.class));
                }
                break;
            case REQUEST_PERMISSION_CAMERA:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mCamera.onResume();
                } else {
                    resetchanges();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A shot paused mid-countdown restarts from the saved count on the existing
        // captureHandler: with 3 saved, the text shows 3 and the capture is posted in 3000 ms.
        // Every other case enables the controls.
        if (time > 0) {
            if (cap_clicked) {
                disableAll();
                seekBarValue.setText(String.valueOf(count_onresume));
                countDown(seekBarValue, count_onresume);
                captureHandler.postDelayed(captureRunnable, (count_onresume * 1000));
            } else {
                enableAll();
            }
        } else {
            enableAll();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is held from onStart to onStop, so it stays open while the activity is paused
        // but visible.
        mCamera.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCamera.onPause();
    }

    /**
     * Holds the open camera and its id; takePicture, captureRunnable and showAd read these fields
     * directly.
     */
    private class CameraLoader {

        private int mCurrentCameraId;
        private Camera mCameraInstance;

        /**
         * Returns null when the open fails, after printing the stack trace.
         */
        private Camera getCameraInstance(final int id) {
            Camera cameraInstance = null;
            try {
                cameraInstance = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cameraInstance;
        }

        public void onPause() {
            releaseCamera();
        }

        public void onResume() {
            // With exactly two cameras, the static facingChoice picks the camera: 0, the start
            // value, opens the front camera and 1 the back one. Any other number of cameras opens
            // camera 0.
            if (mCameraHelper.getNumberOfCameras() == 2) {
                if (facingChoice == 0)
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                else
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        private void releaseCamera() {
            try {
                if (mCameraInstance != null) {
                    // Drops the preview callback before stopping so no frame arrives during
                    // release; setting the field to null makes setUpCamera open a new camera.
                    mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            } catch (NullPointerException ex) {

            }
        }

        /**
         * Steps to the next camera id, wrapping with the count: with two cameras, id 1 becomes (1
         * + 1) % 2 = 0, and facingChoice becomes 1.
         */
        public void switchCamera() {
            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1)
                    % mCameraHelper.getNumberOfCameras();
            // Stored in the static facingChoice so that the next onResume reopens the same camera,
            // even in a new instance of the activity.
            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                facingChoice = 0;
            else
                facingChoice = 1;
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens a camera only when none is held, then sets the preview size nearest 640x480 and
         * the best 4:3 picture size, turns on continuous-picture focus where supported, and hands
         * the camera to GPUImage with the display orientation and a horizontal flip for a front
         * camera. Any failure is printed and swallowed, leaving the preview off.
         */
        private void setUpCamera(final int id) {
            try {
                if (mCameraInstance == null)
                    mCameraInstance = getCameraInstance(id);
                Camera.Parameters parameters = mCameraInstance.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                Camera.Size optimalSize = getOptimalPreviewSize(sizes, 640,
                        480);
                Camera.Size bestSize = determineBestPictureSize(parameters);
                parameters.setPreviewSize(optimalSize.width,
                        optimalSize.height);
                parameters.setPictureSize(bestSize.width, bestSize.height);
                List<String> focusModes = parameters.getSupportedFocusModes();
                // captureRunnable reads this focus mode to decide whether to autofocus before each
                // shot.
                if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(parameters);
                int orientation = mCameraHelper.getCameraDisplayOrientation(
                        SelfiCamera.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (mCameraInstance != null)
                    mGPUImage.setUpCamera(mCameraInstance, orientation,
                            flipHorizontal, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted by startCaptureImage and onResume. With no camera open it shows a toast and restarts
     * this activity with its own intent; otherwise it shoots at once under continuous focus, or
     * after an autofocus pass in other modes.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCamera.mCameraInstance == null) {
                Toast.makeText(getApplicationContext(),
                        "There is some problem in capturing the image, try again",
                        Toast.LENGTH_SHORT).show();
                resetchanges();
                finish();
                startActivity(getIntent());
            } else {
                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                String focusMode = parameters.getFocusMode();
                if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                takePicture();
                            } catch (RuntimeException e) {
                                Toast.makeText(getApplicationContext(),
                                        "There is some problem in capturing the image, try again",
                                        Toast.LENGTH_SHORT).show();
                                // A failed shot after autofocus also restarts the activity with a
                                // clean state.
                                resetchanges();
                                finish();
                                startActivity(getIntent());
                            }
                        }
                    });
                } else {
                    takePicture();
                }
            }
        }
    };
}
