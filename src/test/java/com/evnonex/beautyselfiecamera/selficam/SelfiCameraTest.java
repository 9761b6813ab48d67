/*
 * Robolectric tests for the SelfiCamera capture screen. setUp grants the camera and storage
 * permissions and registers cameras 0 and 1, each facing its own id. The tests cover the filter
 * strip, whose buttons have view ids 0 to 15, plus random filter, aspect strips, timer and capture
 * callback. They reach private state by reflection: mCamera's mCameraInstance for the open Camera,
 * and mFilter for the live filter. Other checks cover the extras passed on to Preview and the
 * finish after a denied camera permission.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnonex.beautyselfiecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SelfiCameraTest {
    private SelfiCamera activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // CameraInfo facing 0 is back and 1 is front, so camera 1 is the front camera that the
            // first test expects to be opened.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    private ActivityController<SelfiCamera> controller;

    private void start() {
        // setup runs the activity through create, start, resume and visible, and the controller is
        // kept for the later pause, stop and destroy.
        controller = Robolectric.buildActivity(SelfiCamera.class).setup();
        activity = controller.get();
        // idleFor(0) runs only the main-looper tasks that are already due, not delayed ones.
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private String shownName() {
        TextView name = activity.findViewById(R.id.filter_name);
        // A hidden name label reads as null, so a test can check that it went away.
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : null;
    }

    /**
     * Scans the filter buttons by their ids 0 to 15. Exactly one may have a black ColorDrawable
     * background, and -1 means none does. A background of any other drawable type makes the cast
     * throw.
     */
    private int highlighted() {
        int found = -1;
        for (int i = 0; i < 16; i++) {
            if (((ColorDrawable) activity.findViewById(i).getBackground()).getColor() == Color.BLACK) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private Camera camera() throws Exception {
        // Depends on the private fields mCamera and mCameraInstance keeping these names, and on
        // mCamera being set.
        Field loader = SelfiCamera.class.getDeclaredField("mCamera");
        loader.setAccessible(true);
        Object cameraLoader = loader.get(activity);
        Field instance = cameraLoader.getClass().getDeclaredField("mCameraInstance");
        instance.setAccessible(true);
        return (Camera) instance.get(cameraLoader);
    }

    private String liveFilter() throws Exception {
        Field filter = SelfiCamera.class.getDeclaredField("mFilter");
        filter.setAccessible(true);
        // Gives the live filter's class name, such as Inkwell, without needing a reference to that
        // type.
        return filter.get(activity).getClass().getSimpleName();
    }

    @Test
    public void opensFrontCameraAndFilterTapShowsAndHighlightsIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before start so the screen can register the single listener
        // counted further down.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // The name shown on start is 1977.
        assertEquals("1977", shownName());
        click(R.id.filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fil_layout).getVisibility());
        // While the strip is open, the capture button is disabled.
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());
        // Button id 6 selects INKWELL, which must be named, highlighted and applied as the Inkwell
        // filter. Button 7 then switches to Lomo.
        activity.findViewById(6).performClick();
        assertEquals("INKWELL", shownName());
        assertEquals(6, highlighted());
        assertEquals("Inkwell", liveFilter());
        activity.findViewById(7).performClick();
        assertEquals("Lomo", liveFilter());
        // After 5 s of looper time, the filter name label must be hidden.
        idle(5000);
        assertNull(shownName());
        click(R.id.hide);
        assertTrue(activity.findViewById(R.id.button_capture).isEnabled());

        // Back with the strip open closes only the strip.
        click(R.id.filter);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fil_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.button_capture).isEnabled());
        assertFalse(activity.isFinishing());
        // The orientation sensor is listened to until the screen is destroyed.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void randomFilterPicksOneOfTheSixteen() {
        start();
        Set<Integer> picks = new HashSet<>();
        // Each random pick must agree between the highlight and the shown name. The distinct-pick
        // check can fail in the rare run where all ten picks land on the same filter.
        for (int n = 0; n < 10; n++) {
            click(R.id.random);
            int picked = highlighted();
            assertEquals(activity.filter_names[picked], shownName());
            picks.add(picked);
        }
        assertTrue(picks.size() > 1);
    }

    @Test
    public void rectangleShowsStripsAndSquareHidesThem() {
        start();
        View layout = activity.findViewById(R.id.rl);
        View strip1 = activity.findViewById(R.id.strip1), strip2 = activity.findViewById(R.id.strip2);
        click(R.id.rectangle);
        // The strips fill the space left by a square of the layout's width. For example, height
        // 800 and width 480 give (800 − 480) / 2 = 160, with strip2 starting at 800 − 160 = 640.
        int expected = (layout.getHeight() - layout.getWidth()) / 2;
        assertTrue(expected > 0);
        assertEquals(expected, strip1.getHeight());
        assertEquals(expected, strip2.getHeight());
        assertEquals(layout.getHeight() - expected, strip2.getTop());
        assertEquals(View.VISIBLE, strip1.getVisibility());
        click(R.id.square);
        assertEquals(View.INVISIBLE, strip1.getVisibility());
        assertEquals(View.INVISIBLE, strip2.getVisibility());
    }

    @Test
    public void timerCountsDownBeforeTheShot() throws Exception {
        start();
        click(R.id.timer);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(3);
        final Camera camera = camera();
        final List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.time_set)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int n, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int n) {
            }

            public void afterTextChanged(Editable s) {
                // Each entry gets " shot" if autofocus was already requested when the text
                // changed. Plain 3, 2, 1 therefore shows that the camera is not asked to focus
                // until the countdown ends.
                shown.add(s + (shadowOf(camera).hasRequestedAutoFocus() ? " shot" : ""));
            }
        });
        click(R.id.button_capture);
        // Four seconds of looper time covers the three countdown steps.
        idle(4000);
        assertEquals(Arrays.asList("3", "2", "1"), shown.subList(0, 3));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Answering the focus request leads to the Preview screen being started.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void captureSavesThePictureAndOpensPreview() throws Exception {
        start();
        click(R.id.filter);
        activity.findViewById(6).performClick();
        click(R.id.rectangle);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 48 JPEG is encoded so the callback receives bytes that decode to a known width.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // ShadowCamera hands the JPEG callback no bytes, so the test calls it with a real picture.
        for (int n = 1; ; n++) {
            // Anonymous inner classes are named $1, $2 and so on. The loop takes the first one
            // that is a PictureCallback, and Class.forName throws if none is found first.
            Class<?> inner = Class.forName(SelfiCamera.class.getName() + "$" + n);
            if (Camera.PictureCallback.class.isAssignableFrom(inner)) {
                // The first declared constructor is called with the activity as its only argument,
                // its enclosing instance.
                Constructor<?> make = inner.getDeclaredConstructors()[0];
                make.setAccessible(true);
                ((Camera.PictureCallback) make.newInstance(activity))
                        .onPictureTaken(jpeg.toByteArray(), camera());
                break;
            }
        }
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("file_cap"));
        // The picture is saved in the files directory, and its 64-pixel width shows it was written
        // without scaling.
        assertEquals(activity.getFilesDir(), saved.getParentFile());
        assertEquals(64, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // Checks the extras Preview reads: flag 1, rotation 0, the front camera id, and filterPos
        // 6 from the INKWELL button chosen above.
        assertEquals(1, preview.getIntExtra("flag", -1));
        assertEquals(0, preview.getIntExtra("rotation", -1));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, preview.getIntExtra("cameraId", -1));
        assertEquals(6, preview.getIntExtra("filterPos", -1));
    }

    @Test
    public void deniedCameraPermissionFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        // With the camera permission denied, the screen first requests it with code 111 instead of
        // finishing.
        assertFalse(activity.isFinishing());
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The test delivers the denial through onRequestPermissionsResult itself, and the screen
        // must then finish.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
