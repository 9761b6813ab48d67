// Small working replacement for kbeanie image chooser's ImageChooserListener: the result callbacks of a pick.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
