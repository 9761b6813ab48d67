/*
 * Robolectric tests of CategoryActivity's home tiles, each on a fresh activity built in setUp. A
 * test clicks a tile and checks what the activity does next: the intent it starts, the toast it
 * shows, or the files left on disk. The pick helper stands in for the image chooser by taking the
 * pick request, answering it with a file's Uri, running the main looper and returning whatever was
 * started from that answer. Pictures come from picture, which always writes PNG contents whatever
 * name it is given.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.kbeanie.imagechooser.api.ChooserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * Built fresh by setUp for every test, so started intents and toasts from one test never reach
     * another.
     */
    private CategoryActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    private File picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // A 40x30 transparent bitmap saved as PNG; only the file name differs between calls.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps a tile, answers the image pick with file and returns what started next. */
    private Intent pick(int tile, File file) {
        activity.findViewById(tile).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Takes the chooser request that the tile click started for a result.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // A request started for a result is also recorded in the plain started-activity queue;
        // taking it here leaves only what the answer starts for the final read.
        shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The tile must ask for content with the chooser's picture request code.
        assertEquals(ChooserType.REQUEST_PICK_PICTURE, request.requestCode);
        // Answers the request as if the user picked file.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs any work the activity posts while handling the picked picture.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the pick is refused and nothing is started.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void selfieTileStartsTheCamera() {
        activity.findViewById(R.id.selfieImageView).performClick();
        assertEquals(SelfiCamera.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorAndMakeupTilesOpenThePickedPicture() throws Exception {
        Intent editor = pick(R.id.editorImageView, picture("face.png"));
        assertEquals(FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra("imagePath");
        // The picture handed to the editor lies directly in BICHOOSER_FOLDER, not in the cache
        // folder it was picked from.
        assertEquals(new File(AppUtils.BICHOOSER_FOLDER).getPath(), new File(path).getParent());

        // The clock moves on two seconds before the next tile is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent makeup = pick(R.id.freeImageView, picture("face.png"));
        assertEquals(AccessoriesActivity.class.getName(), makeup.getComponent().getClassName());
    }

    @Test
    public void refusedPicksStayHomeWithAToast() throws Exception {
        // A Uri to a file that does not exist starts nothing and asks for a picture.
        assertNull(pick(R.id.editorImageView, new File(activity.getCacheDir(), "missing.png")));
        assertEquals("Please select the image", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The contents are the same PNG that face.png carries, so this refusal goes by the .gif
        // name alone.
        assertNull(pick(R.id.editorImageView, picture("face.gif")));
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreTileNeedsTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the More tile only toasts.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.moreImageView).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A connected Wi-Fi network lets More open the MORE_APPS address in a view intent.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.moreImageView).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(AppUtils.MORE_APPS), view.getData());
    }

    @Test
    public void backRemovesTheChoosersFolder() {
        // A nested folder makes sure back removes the chooser folder with its contents, not only
        // an empty folder.
        new File(AppUtils.BICHOOSER_FOLDER, "old").mkdirs();
        activity.onBackPressed();
        assertFalse(new File(AppUtils.BICHOOSER_FOLDER).exists());
    }
}
