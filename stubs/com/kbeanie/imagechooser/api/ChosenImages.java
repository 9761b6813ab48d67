// Small working replacement for kbeanie image chooser's ChosenImages: never produced, since only single picks are made.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
