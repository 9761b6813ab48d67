/*
 * Lets the user remove blemishes from an image whose file path arrives in the "imagePath" intent
 * extra; the image is decoded once into the Mat mRgba, which feeds both modes. In manual mode each
 * tap on the image view takes a small window around the tap, enlarges and blurs it, masks it to a
 * circle and appends it with its point and brush size to four parallel lists, which are handed
 * whole to the view to draw. Auto mode runs a one-time colour non-local-means denoise of mRgba on
 * a background task and shows the result. Done renders the layout to a temporary file and returns
 * its URI as the activity result.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.CVHelper;
import com.evnonex.beautyselfiecamera.beautylib.CircleView;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends Activity implements View.OnClickListener, ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {

	/**
	 * The decoded image as 8-bit, 4-channel pixels; manual patches are read from it, and the auto
	 * task denoises it in place.
	 */
	Mat mRgba;
	private LinearLayout sizeLayout1, sizeLayout2, sizeLayout3, sizeLayout4, sizeLayout, undoLayout, blemishDone;
	private TextView txtAuto, txtManual,txtBlemishDone;
	private ImageView zoomView;
	private Drawable zoomDrawable;
	private CircleView sizeView1, sizeView2, sizeView3, sizeView4;
	private int activeColor, deactiveColor;
	private PorterDuff.Mode mode;
	private RelativeLayout zoomLayout, layout;
	private static Toast toast;
	ImageViewSpotSingleTap faceDetectionImageView;
	private LinearLayout beforeAfterLayout;
	private Path path;
	private Point point;
	/**
	 * Result code passed to setResult when Done is pressed.
	 */
	private int BLEMISH_RESULT_CODE = 300;

	Bitmap bitmap = null;
	Context context;
	/**
	 * paths, coPoints, blemishSpots and brushSizes are kept in step, so index i of each describes
	 * the same spot: applyBlemish appends to all four, undo removes the last entry of all four and
	 * clearBlemishSpots empties all four.
	 */
	private ArrayList<Path> paths = new ArrayList<>();
	private ArrayList<Point> coPoints = new ArrayList<>();
	private ArrayList<Bitmap> blemishSpots = new ArrayList<>();
	private ArrayList<Integer> brushSizes = new ArrayList<>();

	/**
	 * Taps create spots only while this is true; the manual and zoom buttons set it and the auto
	 * button clears it.
	 */
	private boolean isManual = false;
	/**
	 * Counts taps on the zoom button; its parity picks the branch taken in onClick.
	 */
	int count = 0;
	private boolean isDone = false;
	/**
	 * Debounce flag for the auto button, cleared 1000 ms after it is set.
	 */
	private boolean isClicked = false;
	/**
	 * Becomes true after the first denoise, so later auto runs reuse resultBitmap and no longer
	 * clear the manual spots.
	 */
	private boolean isBlemished = false;

	private Bitmap resultBitmap = null;
	private Bitmap scaledBitmap = null;
	/**
	 * Starts at 0 until a size button or the manual button sets it; it is both the side length of
	 * each blurred patch and the brush size given to the view.
	 */
	private int brushSize = 0;
	String imagePath;

	static {
		// Loaded in the static initializer so the native OpenCV code is present before onCreate
		// calls any OpenCV method.
		System.loadLibrary("opencv_java3");
		System.loadLibrary("people_det");
	}

	/**
	 * Never reassigned here, so the auto task always sets the view's brush size back to 0.
	 */
	private int resetBrushSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blemish_activity);
		context = this;
		CVHelper.init(context);

		// If the file cannot be decoded, decodeFile returns null and bitmap.getHeight() throws;
		// the catch then shows a toast and closes the activity before any view setup.
		try {
			imagePath = getIntent().getStringExtra("imagePath");
			bitmap = BitmapFactory.decodeFile(imagePath);
			mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
			Utils.bitmapToMat(bitmap, mRgba);
			// bitmap itself stays the decoded original and is what the before/after touch shows;
			// resultBitmap is replaced once the auto task runs.
			resultBitmap = bitmap;
		} catch (Exception e) {
			showToast("Image not supported ");
			finish();
			return;
		}
		// Must come after mRgba is built, since initControls sizes the image view from mRgba's
		// columns and rows.
		initControls();
	}

	/**
	 * Blurs a brush-sized patch around the tapped image point and adds it as a blemish spot.
	 *
	 * @param position tapped point in image coordinates
	 * @param value  unused
	 */
	private void applyBlemish(float[] position, float value) {

		int width = mRgba.cols();
		int height = mRgba.rows();

		Rect roi = new Rect();
		// Float coordinates are truncated toward zero.
		int x = (int) position[0];
		int y = (int) position[1];
		path = new Path();

		point = new Point();
		point.x = x;
		point.y = y;

		// Taps outside the image are ignored and record nothing in the lists.
		if (0 <= x && 0 <= y && x <= width && y <= height) {

			// The window runs from 4 pixels before the tap to 3 after, clamped to the image: x =
			// 50 gives roi.x 46 and width 8; x = 2 gives roi.x 0 and width 6; with a width of 100
			// and x = 98 it gives roi.x 94 and width 6.
			roi.x = (x > 4) ? x - 4 : 0;
			roi.y = (y > 4) ? y - 4 : 0;
			roi.width = (x + 4 < width) ? x + 4 - roi.x : width - roi.x;
			roi.height = (y + 4 < height) ? y + 4 - roi.y : height - roi.y;
			path.moveTo(x, y);
			paths.add(path);
			coPoints.add(point);
			// Resizing to a brushSize square (10 to 25 for the size buttons) never matches the
			// window of at most 8, so resize allocates new data for roiMat and the blur below does
			// not write into mRgba; a brush of 20 scales an 8-pixel window by 2.5.
			Mat roiMat = mRgba.submat(roi);
			Size dSize = new Size(brushSize, brushSize);
			Imgproc.resize(roiMat, roiMat, dSize);
			Size size = new Size(0.0, 0.0);
			// A zero kernel size makes OpenCV derive the kernel from the sigmas, 10 horizontally
			// and 15 vertically.
			Imgproc.GaussianBlur(roiMat, roiMat, size, 10, 15);
			scaledBitmap = Bitmap.createBitmap(roiMat.cols(), roiMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(roiMat, scaledBitmap);
			roiMat.release();
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);
			// The square patch is masked to a circle so that only a round area is laid over the
			// image.
			scaledBitmap = getCroppedBitmap(scaledBitmap);

			brushSizes.add(brushSize);
			blemishSpots.add(scaledBitmap);
			// The view always receives the full lists and draws every spot from them, with isDone
			// still false before Done.
			faceDetectionImageView.removeBlemish(isDone, paths, coPoints, blemishSpots, brushSizes);

		}
	}

	private void clearBlemishSpots() {
		paths.clear();
		coPoints.clear();
		blemishSpots.clear();
		brushSizes.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.undoLayout:
				undo();
				break;

			// The four size buttons map to brush sizes of 10, 15, 20 and 25; each one highlights
			// its circle and passes the size to the view.
			case R.id.sizeLayou1:
				activeSize1();
				brushSize = 10;
				faceDetectionImageView.setBrushSize(brushSize);
				break;

			case R.id.sizeLayou2:
				activeSize2();
				brushSize = 15;
				faceDetectionImageView.setBrushSize(brushSize);
				break;

			case R.id.sizeLayou3:
				activeSize3();
				brushSize = 20;
				faceDetectionImageView.setBrushSize(brushSize);
				break;

			case R.id.sizeLayou4:
				activeSize4();
				brushSize = 25;
				faceDetectionImageView.setBrushSize(brushSize);
				break;

			// Auto mode turns off manual taps and hides the zoom controls; isClicked ignores
			// repeat taps for 1000 ms, so one tap queues at most one task.
			case R.id.txtAuto:
				txtAuto.setTextColor(activeColor);
				txtManual.setTextColor(deactiveColor);
				zoomDrawable.setColorFilter(deactiveColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				zoomLayout.setVisibility(View.INVISIBLE);
				isManual = false;
				if (!isClicked) {
					isClicked = true;
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClicked = false;
						}
					}, 1000);
					// One after another, so a later run starts only when the earlier one is done.
					new AutoBlemishAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}
				break;

			// Both branches flip the view between IMAGE and DRAW mode; an even count shows the
			// size bar and an odd count hides it and tints the zoom icon active, so the first tap
			// (count 1) takes the second branch.
			case R.id.zoomView:
				count++;
				if (count % 2 == 0) {
					txtAuto.setTextColor(deactiveColor);
					txtManual.setTextColor(activeColor);
					zoomDrawable.setColorFilter(deactiveColor, mode);
					zoomView.setBackgroundDrawable(zoomDrawable);
					sizeLayout.setVisibility(View.VISIBLE);
					setSelectedTool(faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.IMAGE ? ImageViewSpotSingleTap.TouchMode.DRAW : ImageViewSpotSingleTap.TouchMode.IMAGE);
					isManual = true;
				} else {
					txtAuto.setTextColor(deactiveColor);
					txtManual.setTextColor(activeColor);
					zoomDrawable.setColorFilter(activeColor, mode);
					zoomView.setBackgroundDrawable(zoomDrawable);
					sizeLayout.setVisibility(View.INVISIBLE);
					setSelectedTool(faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.DRAW ? ImageViewSpotSingleTap.TouchMode.IMAGE : ImageViewSpotSingleTap.TouchMode.DRAW);
					isManual = true;
				}

				break;

			// The view is first told to draw the final result and its zoom matrix is reset, so the
			// drawing cache read next captures the unzoomed layout; that bitmap is saved to the
			// temporary folder and its file URI becomes the result data.
			case R.id.blemishDone:
				isDone = true;
				faceDetectionImageView.removeBlemish(isDone, paths, coPoints, blemishSpots, brushSizes);
				faceDetectionImageView.resetMatrix();
				layout.setDrawingCacheEnabled(true);
				Bitmap bitmap = layout.getDrawingCache();
				ResizeImage resizeImage = new ResizeImage();
				String filepath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, bitmap);
				layout.destroyDrawingCache();
				Intent intent = new Intent();
				Uri resultUri = Uri.fromFile(new File(filepath));
				intent.setData(resultUri);
				setResult(BLEMISH_RESULT_CODE, intent);
				finish();
				break;
			case R.id.txtManual:
				txtAuto.setTextColor(deactiveColor);
				txtManual.setTextColor(activeColor);
				// Only before the first zoom tap does entering manual mode set the default brush
				// of 20, the same value as the third size button; afterwards the current brushSize
				// is kept.
				if (count == 0) {
					zoomDrawable.setColorFilter(deactiveColor, mode);
					zoomView.setBackgroundDrawable(zoomDrawable);
					brushSize = 20;
				}
				faceDetectionImageView.setBrushSize(brushSize);
				zoomLayout.setVisibility(View.VISIBLE);
				isManual = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Each activeSizeN colours circle N as active and the other three as separators, then redraws
	 * all four.
	 */
	private void activeSize1() {
		sizeView1.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize2() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize3() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize4() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.drawable_active));
		invalidate();
	}

	@Override
	public void onTap(float[] position, float value) {
		// Taps do nothing unless manual mode is on.
		if (isManual) {
			applyBlemish(position, value);
		}
	}

	/**
	 * External storage permission
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
	};

	/**
	 * Looks up the views, wires listeners, applies the font and gives the image view mRgba's pixel
	 * size and the current image.
	 */
	private void initControls() {
		zoomDrawable = getResources().getDrawable(R.drawable.zoom);
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		mode = PorterDuff.Mode.MULTIPLY;

		sizeView1 = (CircleView) findViewById(R.id.sizeView1);
		sizeView2 = (CircleView) findViewById(R.id.sizeView2);
		sizeView3 = (CircleView) findViewById(R.id.sizeView3);
		sizeView4 = (CircleView) findViewById(R.id.sizeView4);

		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		layout = (RelativeLayout) findViewById(R.id.layout);

		faceDetectionImageView = (ImageViewSpotSingleTap) findViewById(R.id.faceDetection);
		ViewGroup.LayoutParams params = faceDetectionImageView.getLayoutParams();
		params.width = mRgba.cols();
		params.height = mRgba.rows();
		faceDetectionImageView.setLayoutParams(params);

		faceDetectionImageView.setBrushSize(brushSize);
		faceDetectionImageView.setOnTapListener(this);
		// The image is scaled to fit the screen inside the view.
		faceDetectionImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		faceDetectionImageView.setImageBitmap(resultBitmap);

		zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);

		sizeLayout1 = (LinearLayout) findViewById(R.id.sizeLayou1);
		sizeLayout2 = (LinearLayout) findViewById(R.id.sizeLayou2);
		sizeLayout3 = (LinearLayout) findViewById(R.id.sizeLayou3);
		sizeLayout4 = (LinearLayout) findViewById(R.id.sizeLayou4);
		undoLayout = (LinearLayout) findViewById(R.id.undoLayout);
		beforeAfterLayout = (LinearLayout) findViewById(R.id.beforeAfterLayout);
		// The before/after bar uses a touch listener rather than a click so the original can be
		// shown for as long as it is held.
		beforeAfterLayout.setOnTouchListener(this);
		blemishDone = (LinearLayout) findViewById(R.id.blemishDone);
		blemishDone.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
		sizeLayout1.setOnClickListener(this);
		sizeLayout2.setOnClickListener(this);
		sizeLayout3.setOnClickListener(this);
		sizeLayout4.setOnClickListener(this);

		txtAuto = (TextView) findViewById(R.id.txtAuto);
		txtAuto.setOnClickListener(this);
		txtManual = (TextView) findViewById(R.id.txtManual);
		txtManual.setOnClickListener(this);
		txtBlemishDone=(TextView)findViewById(R.id.txt_blemishEdit);

		zoomView = (ImageView) findViewById(R.id.zoomView);
		zoomView.setOnClickListener(this);
		Typeface tfRegular = Typeface.createFromAsset(
				getAssets(), AppUtils.FONT_STYLE);
		txtAuto.setTypeface(tfRegular);
		txtManual.setTypeface(tfRegular);
		txtBlemishDone.setTypeface(tfRegular);
	}

	/**
	 * Masks the given bitmap to a circle.
	 */
	private Bitmap getCroppedBitmap(Bitmap processImage) {
		// A white circle is drawn first on a transparent bitmap; with SRC_IN the bitmap is then
		// kept only where that circle has alpha, so corners stay transparent. For a width of 20
		// the centre is at 10.7 and the radius is 10.1, since width / 2 is integer division.
		Bitmap output = Bitmap.createBitmap(processImage.getWidth(),
				processImage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		final android.graphics.Rect rect = new android.graphics.Rect(0, 0,
				processImage.getWidth(), processImage.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(processImage.getWidth() / 2 + 0.7f,
				processImage.getHeight() / 2 + 0.7f,
				processImage.getWidth() / 2 + 0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		paint.setFilterBitmap(false);
		canvas.drawBitmap(processImage, rect, rect, paint);

		return output;
	}

	private void invalidate() {
		sizeView1.invalidate();
		sizeView2.invalidate();
		sizeView3.invalidate();
		sizeView4.invalidate();
	}

	private void setSelectedTool(ImageViewSpotSingleTap.TouchMode tool) {
		faceDetectionImageView.setDrawMode(tool);
	}

	private void showToast(String message) {
		// The previous toast is cancelled so messages replace each other rather than queue; the
		// field is static, so this holds across instances.
		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the bar is pressed or dragged the view shows the untouched decoded bitmap, and
		// lifting the finger restores the edited view; returning true consumes the event so the
		// later UP arrives.
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				faceDetectionImageView.isBeforeAndAfter(true, bitmap);
				break;
			case MotionEvent.ACTION_UP:
				faceDetectionImageView.isBeforeAndAfter(false, bitmap);
				break;
			case MotionEvent.ACTION_MOVE:
				faceDetectionImageView.isBeforeAndAfter(true, bitmap);
				break;

			default:
				break;
		}
		return true;
	}

	private void undo() {
		// Does nothing when there are no spots; otherwise the last spot is dropped from all four
		// lists and the view redraws from what remains.
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			coPoints.remove(coPoints.size() - 1);
			blemishSpots.remove(blemishSpots.size() - 1);
			brushSizes.remove(brushSizes.size() - 1);
			faceDetectionImageView.removeBlemish(isDone, paths, coPoints, blemishSpots, brushSizes);
		}
	}

	private class AutoBlemishAsync extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Each task instance creates its own progress dialog, shown in onPreExecute and dismissed
		 * in onPostExecute.
		 */
		AlertDialog dialog = new SpotsDialog(context, R.style.Custom);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
			// Manual spots are cleared here, on the UI thread that adds and draws them.
			if (!isBlemished) {
				clearBlemishSpots();
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Denoising runs only once, and later runs return the existing result. mRgba is
			// denoised in place, so patches taken afterwards come from the denoised image.
			// Strength is 5 for luminance and colour, with 21-pixel template and search windows.
			if (!isBlemished) {
				Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5, 5, 21, 21);
				resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(mRgba, resultBitmap);
				// Set here, before the next queued run starts, so that run skips the denoise.
				isBlemished = true;
			}
			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			dialog.dismiss();
			// The denoised image replaces the displayed one, and the brush size is set to
			// resetBrushSize.
			faceDetectionImageView.setImageBitmap(bitmap);
			faceDetectionImageView.setBrushSize(resetBrushSize);
		}
	}
}
