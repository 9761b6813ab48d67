// Small working replacement for sharekit's Photoshare screen: shares the image Uri it was started
// with (its intent's data) through the system chooser, then finishes.
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Photoshare extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(send, "Share image"));
        }
        finish();
    }
}
