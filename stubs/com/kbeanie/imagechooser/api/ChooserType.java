// Small working replacement for kbeanie image chooser's ChooserType: the request code of a picture pick.
package com.kbeanie.imagechooser.api;

public class ChooserType {

    public static final int REQUEST_PICK_PICTURE = 291;
}
