/*
 * Lets the user place a photo inside a decorative shape or run overlay effects on it, then save
 * and share the result. onCreate decodes the image path passed in the intent, builds two
 * horizontal thumbnail galleries, and shows the photo either in a plain preview or inside a
 * SandboxView within the shape frame. The three bottom tabs switch between shape mode, effect mode
 * and sharing. galleryshow and isShapesEnabled record which mode the screen is in, and they decide
 * whether sharing captures the shape screen or writes effectBitmap. Effects are rendered through
 * GPUImage, and an interstitial ad loads when a share starts and shows when the user returns.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.SandboxView;
import com.evnonex.beautyselfiecamera.selficam.GPUImageFilterTools;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapesActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Screen width capped at 550 pixels in onCreate, so a 1080-pixel-wide display gives 550 and a
	 * 480-pixel one keeps 480.
	 */
	private int MaxResolution;
	
	private int widthPixel;
	
	private ImageView color_btn, imgEdit, imgShare, imgShapes;
	private FrameLayout image_view;
	private FrameLayout facetuneBackgrndFram;
	/**
	 * Resource id of the last applied overlay, where -1 means none; being static, it outlives the
	 * activity, which is why onCreate resets it.
	 */
	public static int overlayid = -1;

	private RelativeLayout facetune_imagescrn;

	/**
	 * Set once a colour is picked; from then on every shape chosen is tinted with fillcolor
	 * instead of being shown as its own drawable.
	 */
	private boolean iscolorfill = false;
	
	private String imagePath = null;
	private GPUImage mGPUImage;
	private GPUImageFilter mFilter;
	
	private TextView txtEdit, txtShapes, txtShare;
	
	private int activeColor, deactiveColor;

	private View shapeScreenView = null;
	/**
	 * originalBmp is the decoded source photo; final_image is the drawing-cache capture of the
	 * shape screen taken by save().
	 */
	private Bitmap originalBmp = null, final_image = null;
	/**
	 * shapeId holds the drawable id of the current shape and is compared in the gallery click
	 * handler so that re-selecting a shape is ignored.
	 */
	private int fillcolor, shapeId = 0;
	
	/**
	 * Shape thumbnails; index i here pairs with index i in facetune_shapes_img, both holding 20
	 * entries, because each thumbnail's view id is set to its index.
	 */
	int[] facetune_shapes_id = { R.drawable.facetune2, R.drawable.facetune1,R.drawable.facetune3,R.drawable.facetune4,

			R.drawable.facetune5,R.drawable.facetune6,R.drawable.facetune7,R.drawable.facetune8,R.drawable.faceutne9,R.drawable.facetune10,

			R.drawable.facetune11,R.drawable.facetune12,R.drawable.facetune13,R.drawable.facetune14,R.drawable.facetune15,

			R.drawable.facetune16,R.drawable.facetune17,R.drawable.faceutne18,R.drawable.facetune19,R.drawable.facetune20 };
	
	final int[] facetune_shapes_img = { 

			R.drawable.genda,R.drawable.cloud,R.drawable.tree,R.drawable.butterfly,

			R.drawable.flower,R.drawable.rabbit,R.drawable.deer, R.drawable.zebra,R.drawable.lion,R.drawable.snale,

			R.drawable.crushedheart, R.drawable.heartcld,R.drawable.complte2hrt,R.drawable.heartbulb,R.drawable.bettlehert,

			R.drawable.bettle,  R.drawable.ocatgon ,R.drawable.shape_circle,R.drawable.star,R.drawable.rhombous };
	
	/**
	 * Effect thumbnails, paired by index with vintage_large_img; both arrays hold 13 entries.
	 */
	int[] vintage_id = { R.drawable.vintage_pic_small1, R.drawable.vintage_pic_small2,
			R.drawable.vintage_pic_small3, R.drawable.vintage_pic_small4,
			R.drawable.vintage_pic_small5, R.drawable.vintage_pic_small6,
			R.drawable.vintage_pic_small7, R.drawable.vintage_pic_small8,
			R.drawable.vintage_pic_small9, R.drawable.vintage_pic_small10,R.drawable.vintage_pic_small11,R.drawable.vintage_pic_small12, R.drawable.vintage_pic_small13 }; 

	/**
	 * Colour-filled copy of the current shape owned by this activity: it is replaced on each
	 * recolour and recycled in onDestroy.
	 */
	private Bitmap tintedShape;
	int[] vintage_large_img = { R.drawable.vintage_pic1, R.drawable.vintage_pic2,
			R.drawable.vintage_pic3, R.drawable.vintage_pic4,
			R.drawable.vintage_pic5, R.drawable.vintage_pic6,
			R.drawable.vintage_pic7, R.drawable.vintage_pic8,
			R.drawable.vintage_pic9, R.drawable.vintage_pic10,R.drawable.vintage_pic11,R.drawable.vintage_pic12, R.drawable.vintage_pic13 }; 

	private TextView txt_shape, txt_editShare;
	private LinearLayout facetune_share, facetune_edit, shapesEdit, scrollLayout, shapes_gallery, effects_gallery;
	private RelativeLayout facetune_parent;
	private ImageView previewImage;
	/**
	 * Photo with the current overlay applied; it starts as originalBmp itself and is the bitmap
	 * written out when sharing from the plain preview.
	 */
	private Bitmap effectBitmap = null;
	/**
	 * isShapesEnabled becomes true on the first visit to shape mode and is never cleared, so the
	 * edit tab then keeps the shape screen visible.
	 */
	private Boolean isEffectApplied = false, isShapesEnabled = false;
	/**
	 * True while the shape screen is showing; the share case in onClick uses it to choose between
	 * capturing that screen and saving effectBitmap.
	 */
	private boolean galleryshow = false;
	private InterstitialAd interstitial;
	AdRequest adRequest;
	/**
	 * Request code for the Photoshare activity, matched in onActivityResult to show the
	 * interstitial.
	 */
	private int INTERSTITIAL_AD_RESULT = 700;
	/**
	 * Share debounce flag, set on a share click and cleared 1000 ms later.
	 */
	private boolean isClicked = false;
	/**
	 * Static so that showToast can cancel a toast shown by any earlier call.
	 */
	private static Toast toast;

	/**
	 * Highlights the edit tab; each of the three active methods gives activeColor to one tab's
	 * icon and label and deactiveColor to the other two.
	 */
	private void activeEdit() {
		
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);
		imgEdit.setColorFilter(activeColor);
		txtEdit.setTextColor(activeColor);
		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	private void activeShapes() {
		
		imgShapes.setColorFilter(activeColor);
		txtShapes.setTextColor(activeColor);
		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);
		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	private void activeShare() {
		
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);
		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);
		imgShare.setColorFilter(activeColor);
		txtShare.setTextColor(activeColor);
	}

	private void colorpicker() {
		
		// Opens with opaque green preselected. Confirming stores the colour so later shape choices
		// reuse it and tints the current shape at once; cancelling changes nothing.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(ShapesActivity.this, 0xff00ff00, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			
		
           public void onCancel(AmbilWarnaDialog dialog) {
           }
           
           public void onOk(AmbilWarnaDialog dialog, int color)
           {
               iscolorfill = true;
            	fillcolor = color;
				setBackgroundToShapes(color);
           }           
		});
		 dialog.show();
	}
	
	/**
	 * Loads the tab colours and applies the asset font to the three tab labels; it must run after
	 * setContentView because it looks the views up by id.
	 */
	private void init() {
			
		Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgShare = (ImageView) findViewById(R.id.img_share);
		imgShapes = (ImageView) findViewById(R.id.img_shapesEdit);

		txtEdit = (TextView) findViewById(R.id.txt_edit);
		txtEdit.setTypeface(typeface);
		txtShare = (TextView) findViewById(R.id.txt_share);
		txtShare.setTypeface(typeface);
		txtShapes = (TextView) findViewById(R.id.txt_shapesEdit);
		txtShapes.setTypeface(typeface);
	}
											
			/**
			 * Captures the shape screen, with the photo and shape background as currently drawn,
			 * into final_image through the view's drawing cache. The previous cache is destroyed
			 * first so that the capture is rebuilt from the current state.
			 */
			private void save() {

				if (shapeScreenView != null) {
					shapeScreenView.destroyDrawingCache();
				}

				if (final_image != null && !final_image.isRecycled()) {
					final_image.recycle();
					final_image = null;
					System.gc();
				}
				shapeScreenView = (View) facetune_parent
						.findViewById(R.id.facetune_shape_screen);
				
				shapeScreenView.setDrawingCacheEnabled(true);
				 final_image = shapeScreenView.getDrawingCache();
			
			}
			
			/**
			 * Fills the effects gallery with one inflated thumbnail per vintage_id entry, using
			 * the loop index as the view id so that a click can find the matching large overlay.
			 */
			private void setIconVintage() {

				for (int i = 0; i < vintage_id.length; i++) {
					View view = getLayoutInflater().inflate(R.layout.pic_lookup_layout, null);
					final ImageView imageView = (ImageView) view.findViewById(R.id.lookup_img);
					imageView.setId(i);
					imageView.setImageResource(vintage_id[i]);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					effects_gallery.addView(view);
					
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicking the effect that is already applied does nothing.
							if (overlayid != vintage_large_img[imageView.getId()]) {
								overlayid = vintage_large_img[imageView.getId()];
								// Starting again from originalBmp keeps effects from stacking:
								// choosing two overlays in a row gives the second one over the
								// plain photo, not over the first.
								effectBitmap = originalBmp;
								
								if (isEffectApplied) {
									
									// After the first effect, the overlay bitmap that
									// GPUImageFilterTools kept from it is recycled and cleared
									// before the next effect is set up.
									if (GPUImageFilterTools.overlayBmp != null
											&& !GPUImageFilterTools.overlayBmp.isRecycled()) {
										GPUImageFilterTools.overlayBmp.recycle();
										GPUImageFilterTools.overlayBmp = null;
										System.gc();
									}
								}
								
								applyEffect(GPUImageFilterTools.OVERLAY);
								
								// Renders the photo through the filter that applyEffect's callback
								// installed on mGPUImage.
								effectBitmap = mGPUImage.getBitmapWithFilterApplied(effectBitmap);
								
								// In shape mode a new SandboxView holding the filtered bitmap
								// replaces the old one in image_view; otherwise only the plain
								// preview is updated.
								if (isShapesEnabled) {
									image_view.removeAllViews();
									SandboxView sandboxview = new SandboxView(ShapesActivity.this, effectBitmap);
									image_view.addView(sandboxview);
									isEffectApplied = true;
								} else {
									try {
										// If showing the result fails, mGPUImage is given
										// originalBmp again, and an OutOfMemoryError also requests
										// a garbage collection.
										previewImage.setImageBitmap(effectBitmap);
									} catch (NullPointerException ne) {
										mGPUImage.setImage(originalBmp);
									} catch (OutOfMemoryError ome) {
										mGPUImage.setImage(originalBmp);
										System.gc();
									} catch (Exception e) {
										
									}
								}
							}
						}
					});
				}
			}

			/**
			 * Fills the shape gallery the same way, with one thumbnail per facetune_shapes_id
			 * entry and its index as the view id.
			 */
			private void setIconFacetune() {
				for (int i = 0; i < facetune_shapes_id.length; i++) {
					
					View view = getLayoutInflater().inflate(R.layout.gallery_images, null);

					final ImageView imageView = (ImageView) view.findViewById(R.id.gallery_img);

					imageView.setId(i);
					imageView.setImageResource(facetune_shapes_id[i]);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					shapes_gallery.addView(view);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Re-selecting the current shape does nothing. Otherwise the frame
							// background becomes the chosen shape, tinted if a fill colour has
							// been picked, and the frame is redrawn.
							if (shapeId != facetune_shapes_img[imageView.getId()]) {
								
								shapeId = facetune_shapes_img[imageView.getId()];
								if (iscolorfill) {
									
									setBackgroundToShapes(fillcolor);
								} else {

									facetuneBackgrndFram.setBackgroundResource(shapeId);
								}
								facetuneBackgrndFram.invalidate();
							}
						}
					});
				}
				
			}
			
			/**
			 * Repaints the current shape in a single colour and makes it the frame background.
			 * LightingColorFilter(0, color) multiplies each pixel's RGB by zero and then adds
			 * color, so for 0xFFFF0000 every channel becomes FF, 00, 00 (pure red) while alpha is
			 * untouched. The old tintedShape is recycled only after the frame has the new
			 * drawable, and it is kept if decoding fails, so the frame is not left drawing a
			 * recycled bitmap.
			 */
			private void setBackgroundToShapes(int color)
			{
				Bitmap bitmap = tintedShape;
				LightingColorFilter lightingColorFilter = new LightingColorFilter(0x00000000, color);
				Paint paint = new Paint();
				paint.setColorFilter(lightingColorFilter);
				try {
					tintedShape = BitmapFactory.decodeResource(getResources(),shapeId).copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(tintedShape);
					canvas.drawBitmap(tintedShape, 0, 0, paint);
					facetuneBackgrndFram.setBackgroundDrawable(new BitmapDrawable(tintedShape));
					
				} catch (Exception e) {
					
					e.printStackTrace();
					return;
				}

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
			}
			
			
			
			/**
			 * Hands the saved file to the Photoshare activity as a file Uri and starts loading the
			 * interstitial at the same time, so it can be ready when onActivityResult shows it. A
			 * missing file, such as one left by a failed save, only produces a retry toast.
			 */
			private void shareImage(String path) {
				File f = new File(path);
				if (f.exists()) {
					interstitial.loadAd(adRequest);
				    Uri uri = Uri.fromFile(f);
					Intent intent = new Intent(ShapesActivity.this, Photoshare.class);
				    intent.setData(uri);
					intent.putExtra("NativeAdId", AppUtils.NATIVE_AD_ID2);
					startActivityForResult(intent, INTERSTITIAL_AD_RESULT);
				} else {
					
					showToast("Please try again.");
				}
			}
			
			/**
			 * Cancels the previous toast first so that repeated messages replace each other
			 * instead of queueing.
			 */
			private void showToast(String msg) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				toast.show();
			}
			
			
			
			/**
			 * Asks GPUImageFilterTools to build the filter for the given position; the callback
			 * installs it on mGPUImage through switchFilterTo and requests a render.
			 */
			protected void applyEffect(int filterposition) {
				 
				 GPUImageFilterTools.applyEffects(filterposition, this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
		
					@Override
					public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
					
						switchFilterTo(filter);
                     mGPUImage.requestRender();
					}});
			}
			
			/**
			 * Runs when the user returns from Photoshare; the interstitial is shown only if the
			 * load started in shareImage has finished.
			 */
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == INTERSTITIAL_AD_RESULT) {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			}
			
			@Override
			public void onClick(View view) 
			{
				switch (view.getId()) 
				{				
					case R.id.factune_shapes_color:		        												
								colorpicker();
						break;
						
					// Shape mode shows the shape screen, the colour button and the shape gallery,
					// and hides the plain preview. If effectBitmap exists, the SandboxView is
					// rebuilt so that an effect chosen in preview mode carries over.
					case R.id.shapesEdit:
						
						activeShapes();
						 if (effectBitmap != null) {
							 	image_view.removeAllViews();
								SandboxView sandboxview = new SandboxView(ShapesActivity.this, effectBitmap);
								image_view.addView(sandboxview);
						}
						galleryshow = true;
						isShapesEnabled = true;
						color_btn.setVisibility(View.VISIBLE);
						facetune_imagescrn.setVisibility(View.VISIBLE);
						scrollLayout.setVisibility(View.VISIBLE);
						shapes_gallery.setVisibility(View.VISIBLE);
						effects_gallery.setVisibility(View.GONE);
						previewImage.setVisibility(View.GONE);
						break;
						
					// Effect mode keeps the shape screen if shape mode was ever entered; before
					// that, it shows effects over the plain preview.
					case R.id.facetune_edit:
						
						activeEdit();
						
						if (isShapesEnabled) {
							galleryshow = true;
							color_btn.setVisibility(View.GONE);
							facetune_imagescrn.setVisibility(View.VISIBLE);
							shapes_gallery.setVisibility(View.GONE);
							scrollLayout.setVisibility(View.VISIBLE);
							effects_gallery.setVisibility(View.VISIBLE);
							previewImage.setVisibility(View.GONE);
						} 
						
						else {
							galleryshow = false;
							color_btn.setVisibility(View.GONE);
							facetune_imagescrn.setVisibility(View.GONE);
							shapes_gallery.setVisibility(View.GONE);
							scrollLayout.setVisibility(View.VISIBLE);
							effects_gallery.setVisibility(View.VISIBLE);
							previewImage.setVisibility(View.VISIBLE);
						}
						
						break;
						
					// Sharing saves first, writing effectBitmap when the plain preview is showing
					// or a fresh capture of the shape screen otherwise, and then opens the share
					// screen. A second click within 1000 ms still saves a new file but does not
					// start another share.
					case R.id.facetune_share:
						
						activeShare();
						if (!galleryshow) {
								imagePath = saveBitmap(effectBitmap);
								
								if (!isClicked) {
									isClicked = true;
									view.postDelayed(new Runnable() {
										@Override
										public void run() {
											isClicked = false;
										}
									}, 1000);
									shareImage(imagePath);
								}
						} else {
							save();
							imagePath = saveBitmap(final_image);
							if (!isClicked) {
								isClicked = true;
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										isClicked = false;
									}
								}, 1000);
								shareImage(imagePath);
							}
							
						}
						break;
						
					default:
						break;
				}
			}
			
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.shapes_activity);
				
				// Default shape, so a colour picked before any shape is chosen tints the first
				// shape in the list.
				shapeId = R.drawable.genda;
				// overlayid is static; a new image takes any effect, even the one applied last.
				overlayid = -1;
						
				// The screen width sets the height of the shape screen further down, and
				// MaxResolution is the same width capped at 550.
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			    widthPixel =  displaymetrics.widthPixels;
				MaxResolution = displaymetrics.widthPixels;
				if (MaxResolution > 550) {
					MaxResolution = 550;
				}
				
				imagePath = getIntent().getStringExtra("imagePath");
				// decodeFile returns null for an unreadable path; that case is handled at the end
				// of onCreate with a toast and finish(), after the views are set up.
				originalBmp = BitmapFactory.decodeFile(imagePath);
				
				mGPUImage = new GPUImage(this);
				// effectBitmap starts as the same object as originalBmp, not a copy.
				effectBitmap = originalBmp;
				
				facetune_parent = (RelativeLayout) findViewById(R.id.facetuneshapeparentLayout);
				facetuneBackgrndFram = (FrameLayout)findViewById(R.id.facetuneshapes_background);
					
				color_btn = (ImageView) findViewById(R.id.factune_shapes_color);
				facetune_imagescrn = (RelativeLayout) findViewById(R.id.facetune_shape_screen);
				
				
				image_view = (FrameLayout) findViewById(R.id.facetuneimg_frame);
				shapes_gallery = (LinearLayout) findViewById(R.id.factuneshapeslayout);
				effects_gallery = (LinearLayout) findViewById(R.id.vintage_gallery);				
				txt_shape = (TextView) findViewById(R.id.txt_shapesEdit);
				txt_editShare = (TextView) findViewById(R.id.txt_editShare);
				scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
				// The galleries stay hidden until a tab is chosen.
				scrollLayout.setVisibility(View.GONE);
				
				facetune_share = (LinearLayout) findViewById(R.id.facetune_share);
				facetune_share.setOnClickListener(this);
				facetune_edit = (LinearLayout) findViewById(R.id.facetune_edit);
				facetune_edit.setOnClickListener(this);
				shapesEdit = (LinearLayout) findViewById(R.id.shapesEdit);
				shapesEdit.setOnClickListener(this);
				previewImage = (ImageView) findViewById(R.id.previewImage);
				previewImage.setImageBitmap(originalBmp);
				
				facetune_imagescrn.setVisibility(View.GONE);
				
				init();
				
				adRequest = new AdRequest.Builder().build();
				interstitial = new InterstitialAd(ShapesActivity.this);
				interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
				
				Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
				txt_shape.setTypeface(typeface);
				txt_editShare.setTypeface(typeface);
				
				color_btn.setOnClickListener(this);
			
				// Both galleries are built once here; their click handlers read the fields at
				// click time, so later mode or colour changes apply.
				setIconFacetune();
				setIconVintage();
				
				// Sets the shape screen's height to the screen width, for example 1080 pixels on a
				// 1080-pixel-wide display, and centres it.
				RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) facetune_imagescrn.getLayoutParams();
				layoutParams.height = widthPixel;
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				facetune_imagescrn.setLayoutParams(layoutParams);
				
				if (originalBmp != null) {
				
					 
					SandboxView sandboxview = new SandboxView(ShapesActivity.this, effectBitmap);
					image_view.addView(sandboxview);
				} else {
					showToast("unsupported image file");
					finish();
				}
				
			}


	/**
	 * Frees the bitmaps this activity decoded, captured or tinted. effectBitmap is not recycled
	 * separately; before any effect it is the same object as originalBmp.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		
		if (originalBmp != null && !originalBmp.isRecycled()) {
			originalBmp.recycle();
			originalBmp = null;
			System.gc();
		}
		
		if (tintedShape != null && !tintedShape.isRecycled()) {
			tintedShape.recycle();
			tintedShape = null;
			System.gc();
		}
		
	}
	
				/**
				 * Writes the bitmap as a PNG into AppUtils.FOLDER_NAME, named by the current time
				 * in seconds: at 12345678 ms the file is dir + "12345.png". Two saves within the
				 * same second share a name, so the earlier file is deleted and replaced. The path
				 * is stored in imagePath and returned even when writing fails, in which case the
				 * partial file is deleted.
				 */
				public String saveBitmap(Bitmap photoBmp) {
					
					String dir = AppUtils.FOLDER_NAME;
					new File(dir).mkdirs();
					
					imagePath =  dir + System.currentTimeMillis() / 1000 + ".png";
					
					final File photofile = new File(imagePath);
					try {
						if (photofile.exists()) {
							photofile.delete();
						    photofile.createNewFile();
						} else {
							photofile.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(photofile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						photoBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
						
						bos.flush();
						bos.close();
						
						// Asks the media scanner to index the new file so it appears in gallery
						// apps; the completion callback does nothing.
						MediaScannerConnection.scanFile(this,
								new String[] { photofile.toString() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
									}
								});
					} catch (Exception e) {
						photofile.delete();
					}
					// A failed write leaves no file, and shareImage checks that the file exists
					// before sharing.
					return imagePath;
				}
		
				/**
				 * Installs a filter on mGPUImage. A null filter is accepted only while none is
				 * set, so it never clears an existing filter. The FilterAdjuster is constructed
				 * for its constructor's effect and is not kept.
				 */
				public void switchFilterTo(final GPUImageFilter filter) {
					if (mFilter == null || filter != null) {
						mFilter = filter;
						mGPUImage.setFilter(mFilter);
						
						new GPUImageFilterTools.FilterAdjuster(mFilter);
					}
				}
			
			
}
