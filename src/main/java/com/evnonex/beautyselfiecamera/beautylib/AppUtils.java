/*
 * Holds the app's shared configuration as public static fields: a font asset path, ad placement
 * strings, store links, storage folder paths, and drawable resource ids for the accessory overlays
 * and their thumbnails. There are no methods, so the class only supplies values that other code
 * reads by field name. None of the fields is final, so any code can reassign them at runtime. Each
 * accessory kind has an overlay array and a thumbnail array of the same length, so an index that
 * is valid in one is also valid in its partner.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.os.Environment;

import com.evnonex.beautyselfiecamera.R;

/**
 * General constants
 */
public class AppUtils {


    /**
     * Relative path of a font file, which suggests it is read from the app's assets rather than
     * from storage.
     */
    public static String FONT_STYLE = "fonts/Roboto-Light.ttf";
    /**
     * Ad unit and placement strings are kept here so other code reads them in one place instead of
     * repeating the literals.
     */
    public static String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String GOOGLE_NATIVE_AD_SMALL = "ca-app-pub-0000000000000000/0000000001";
    public static String GOOGLE_NATIVE_AD_MEDIUM = "";
    public static String NATIVE_AD_ID1 = "YOUR_PLACEMENT_ID_1";
    public static String NATIVE_AD_ID2 = "YOUR_PLACEMENT_ID_2";
    public static String MORE_APPS = "market://search?q=pub:Example+Publisher";
    public static String FREE_APPS = "market://search?q=pub:Example+Publisher";

    public static String URL = "https://play.google.com/store/apps/developer?id=example.publisher";
    /**
     * The storage root is read once, when the class is initialised, and each path below is built
     * by string concatenation at that point. FOLDER_NAME ends with a slash, so a file name can be
     * appended directly.
     */
    public static String FOLDER_NAME = Environment.getExternalStorageDirectory() + "/Beauty Selfie Camera/";
    /**
     * Unlike the other two paths, this one has no trailing slash, so a separator must be added
     * before a file name.
     */
    public static String BICHOOSER_FOLDER = Environment.getExternalStorageDirectory() + "/bichooser";
    /**
     * Repeats the FOLDER_NAME literal and adds "temp/", so it always points to a subfolder inside
     * FOLDER_NAME.
     */
    public static String TEMP_FOLDER_NAME = Environment.getExternalStorageDirectory() + "/Beauty Selfie Camera/" + "temp/";


    /**
     * Hair overlays, 15 entries, matched in count by hairThumb. Adding a style means adding to
     * both arrays so their lengths stay equal.
     */
    public static int[] hairStyle = {
            R.drawable.hair1,
            R.drawable.hair2,
            R.drawable.hair3,
            R.drawable.hair4,
            R.drawable.hair5,
            R.drawable.hair6,
            R.drawable.hair7,
            R.drawable.hair8,
            R.drawable.hair9,
            R.drawable.hair10,
            R.drawable.hair11,
            R.drawable.hair12,
            R.drawable.hair13,
            R.drawable.hair14,
            R.drawable.hair15
    };

    /**
     * Thumbnails for the hair overlays, 15 entries, same length as hairStyle.
     */
    public static int[] hairThumb = {
            R.drawable.hair_thumb1,
            R.drawable.hair_thumb2,
            R.drawable.hair_thumb3,
            R.drawable.hair_thumb4,
            R.drawable.hair_thumb5,
            R.drawable.hair_thumb6,
            R.drawable.hair_thumb7,
            R.drawable.hair_thumb8,
            R.drawable.hair_thumb9,
            R.drawable.hair_thumb10,
            R.drawable.hair_thumb11,
            R.drawable.hair_thumb12,
            R.drawable.hair_thumb13,
            R.drawable.hair_thumb14,
            R.drawable.hair_thumb15
    };

    /**
     * Goggle thumbnails, 16 entries, paired with goggles below.
     */
    public static int[] goggleThumb = {
            R.drawable.goggle_thumb1,
            R.drawable.goggle_thumb2,
            R.drawable.goggle_thumb3,
            R.drawable.goggle_thumb4,
            R.drawable.goggle_thumb5,
            R.drawable.goggle_thumb6,
            R.drawable.goggle_thumb7,
            R.drawable.goggle_thumb8,
            R.drawable.goggle_thumb9,
            R.drawable.goggle_thumb10,
            R.drawable.goggle_thumb11,
            R.drawable.goggle_thumb12,
            R.drawable.goggle_thumb13,
            R.drawable.goggle_thumb14,
            R.drawable.goggle_thumb15,
            R.drawable.goggle_thumb16};
    /**
     * Goggle overlays, 16 entries, same length as goggleThumb.
     */
    public static int[] goggles = {
            R.drawable.goggle1,
            R.drawable.goggle2,
            R.drawable.goggle3,
            R.drawable.goggle4,
            R.drawable.goggle5,
            R.drawable.goggle6,
            R.drawable.goggle7,
            R.drawable.goggle8,
            R.drawable.goggle9,
            R.drawable.goggle10,
            R.drawable.goggle11,
            R.drawable.goggle12,
            R.drawable.goggle13,
            R.drawable.goggle14,
            R.drawable.goggle15,
            R.drawable.goggle16
    };

    /**
     * Hairband overlays, 15 entries, paired with hairBandThumb.
     */
    public static int[] hairband = {
            R.drawable.band1,
            R.drawable.band2,
            R.drawable.band3,
            R.drawable.band4,
            R.drawable.band5,
            R.drawable.band6,
            R.drawable.band7,
            R.drawable.band8,
            R.drawable.band9,
            R.drawable.band10,
            R.drawable.band11,
            R.drawable.band12,
            R.drawable.band13,
            R.drawable.band14,
            R.drawable.band15
    };

    /**
     * Hairband thumbnails, 15 entries, same length as hairband.
     */
    public static int[] hairBandThumb = {
            R.drawable.band_thumb1,
            R.drawable.band_thumb2,
            R.drawable.band_thumb3,
            R.drawable.band_thumb4,
            R.drawable.band_thumb5,
            R.drawable.band_thumb6,
            R.drawable.band_thumb7,
            R.drawable.band_thumb8,
            R.drawable.band_thumb9,
            R.drawable.band_thumb10,
            R.drawable.band_thumb11,
            R.drawable.band_thumb12,
            R.drawable.band_thumb13,
            R.drawable.band_thumb14,
            R.drawable.band_thumb15
    };
    /**
     * Earring thumbnails, 16 entries, paired with rings.
     */
    public static int[] earThumb = {
            R.drawable.earing_thumb1,
            R.drawable.earing_thumb2,
            R.drawable.earing_thumb3,
            R.drawable.earing_thumb4,
            R.drawable.earing_thumb5,
            R.drawable.earing_thumb6,
            R.drawable.earing_thumb7,
            R.drawable.earing_thumb8,
            R.drawable.earing_thumb9,
            R.drawable.earing_thumb10,
            R.drawable.earing_thumb11,
            R.drawable.earing_thumb12,
            R.drawable.earing_thumb13,
            R.drawable.earing_thumb14,
            R.drawable.earing_thumb15,
            R.drawable.earing_thumb16
    };
    /**
     * Earring overlays, 16 entries, same length as earThumb.
     */
    public static int[] rings = {
            R.drawable.earring1,
            R.drawable.earring2,
            R.drawable.earring3,
            R.drawable.earring4,
            R.drawable.earring5,
            R.drawable.earring6,
            R.drawable.earring7,
            R.drawable.earring8,
            R.drawable.earring9,
            R.drawable.earring10,
            R.drawable.earring11,
            R.drawable.earring12,
            R.drawable.earring13,
            R.drawable.earring14,
            R.drawable.earring15,
            R.drawable.earring16
    };


    /**
     * Necklace thumbnails, 14 entries, paired with necklace.
     */
    public static int[] neckThumb = {
            R.drawable.neck_thumb1,
            R.drawable.neck_thumb2,
            R.drawable.neck_thumb3,
            R.drawable.neck_thumb4,
            R.drawable.neck_thumb5,
            R.drawable.neck_thumb6,
            R.drawable.neck_thumb7,
            R.drawable.neck_thumb8,
            R.drawable.neck_thumb9,
            R.drawable.neck_thumb10,
            R.drawable.neck_thumb11,
            R.drawable.neck_thumb12,
            R.drawable.neck_thumb13,
            R.drawable.neck_thumb14
    };
    /**
     * Necklace overlays, 14 entries. The trailing comma after the last element is allowed in Java
     * and adds no element.
     */
    public static int[] necklace = {
            R.drawable.necklace1,
            R.drawable.necklace2,
            R.drawable.necklace3,
            R.drawable.necklace4,
            R.drawable.necklace5,
            R.drawable.necklace6,
            R.drawable.necklace7,
            R.drawable.necklace8,
            R.drawable.necklace9,
            R.drawable.necklace10,
            R.drawable.necklace11,
            R.drawable.necklace12,
            R.drawable.necklace13,
            R.drawable.necklace14,
    };

    /**
     * Crown overlays, 10 entries, paired with crownThumb. They are declared with the C-style
     * bracket after the name, which gives the same int array type.
     */
    public static int crown[] = {

            R.drawable.crown1,
            R.drawable.crown2,
            R.drawable.crown3,
            R.drawable.crown4,
            R.drawable.crown5,
            R.drawable.crown6,
            R.drawable.crown7,
            R.drawable.crown8,
            R.drawable.crown9,
            R.drawable.crown10

    };
    /**
     * Crown thumbnails, 10 entries, same length as crown.
     */
    public static int crownThumb[] = {

            R.drawable.crown_thumb1,
            R.drawable.crown_thumb2,
            R.drawable.crown_thumb3,
            R.drawable.crown_thumb4,
            R.drawable.crown_thumb5,
            R.drawable.crown_thumb6,
            R.drawable.crown_thumb7,
            R.drawable.crown_thumb8,
            R.drawable.crown_thumb9,
            R.drawable.crown_thumb10

    };

}
