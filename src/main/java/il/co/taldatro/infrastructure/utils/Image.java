package il.co.taldatro.infrastructure.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;

import il.co.taldatro.infrastructure.camera.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*********************************************************************************
 * Imaging Helper
 *
 * This class manages creation of images
 *
 ********************************************************************************/
public class Image {
	public Bitmap		bitmap;
	public String		path;
	public File			file;

	/**
	 * Loads one or more images, crops each to the same region and scales them to a common width.
	 * The results are stacked vertically into one bitmap.
	 */
	public static class Builder {
		int 						mSourceWidth;
		int							mSourceHeight;
		int 						mOutputWidth;
		private int 				mOutputHeight;
		float						mCutPercentage;
		ArrayList<String>			mPaths = new ArrayList<>();
		String						mFilename;
		boolean						mIsGrayscale = false;
		
		private Context				mContext;
		
		private int					mRotate = 0;
		private Bitmap.CompressFormat	mFormat = Bitmap.CompressFormat.JPEG;
		
		private boolean				mDrawSeparator= false;
		private Paint				mSeparatorPaint;

		private Map<String, String>		mExifAttributes;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * The crop region, orientation and size come from the first loaded path only. Throws
		 * IndexOutOfBoundsException if load() was never called.
		 */
		public Image create() throws IOException {
			String path = mPaths.get(0);

			BitmapFactory.Options options = new BitmapFactory.Options();
			Matrix mtx = new Matrix();

			// Loading file
			ExifInterface exif = new ExifInterface(path);
			// The value is -1 when the tag is absent, which takes the default, unrotated branch.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			Rect region = new Rect();

			// Get source image dimensions
			options.inJustDecodeBounds = true;
			// Only outWidth and outHeight are filled; no pixels are decoded.
			BitmapFactory.decodeFile(path, options);

			// Get Screen dimensions
			Point screen = InterfaceUtils.getDisplaySize(mContext);

			// Preparing selection region
			int ratio;
			float percentage;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_ROTATE_270:
				// Rotation effects width and height
				mRotate = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 270;

				// Calculating the ratio for cut regions
				ratio = (int) (((float) (options.outWidth * screen.x) / (options.outHeight * screen.y)) * 100);

				// Calculate top and bottom percentage to be cut, then actual cut sizes
				percentage = ((100 - ratio) / 2) / 100.0f;
				// For a 4000x3000 source on a 1080x1920 screen, ratio is 75. Integer division
				// gives (100-75)/2 = 12, so 360 rows are cut from the top and from the bottom.
				region.top = (int)(options.outHeight * percentage);
				region.bottom = options.outHeight - region.top;
				region.left = 0;
				region.right = options.outWidth;

				// Apply user percentage cut ( after region calculations, to keep ratio )
				if (mCutPercentage != 0.0f) {
					// In both branches the cut trims the output horizontally. For example, 0.1 of
					// 2280 removes 228 from each side.
					ratio = (int)(region.height() * mCutPercentage);
					region.top += ratio;
					region.bottom -= ratio;
				}

				// Swapping width and height
				mSourceWidth = region.height();
				// Together with the line above, this swaps the dimensions because the crop is
				// drawn rotated 90 degrees.
				mSourceHeight = region.width();

				break;
			default:
				// Calculating the ratio for cut regions
				ratio = (int) (((float) (options.outHeight * screen.x) / (options.outWidth * screen.y) * 100));

				// Calculate left and top percentage to be cut, then actual cut sizes
				percentage = ((100 - ratio) / 2) / 100.0f;
				// For a 4000x3000 source on a 1080x1920 screen, ratio is 42 and percentage is
				// 0.29. That keeps columns 1160 to 2840, and 1680/3000 matches 1080/1920.
				region.left = (int)(options.outWidth * percentage);
				region.right = options.outWidth - region.left;
				region.top = 0;
				region.bottom = options.outHeight;

				// Apply user percentage cut ( after region calculations, to keep ratio )
				if (mCutPercentage != 0.0f) {
					ratio = (int)(region.width() * mCutPercentage);
					region.left += ratio;
					region.right -= ratio;
				}
				mSourceWidth = region.width();
				mSourceHeight = region.height();

				break;
			}

			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inScaled = false;
			// An inSampleSize of 0 is treated as 1, so regions decode at full resolution and the
			// matrix does the scaling.
			options.inSampleSize = 0;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// Checking output width against source, to keep the same if shorter or equal
			if ((mSourceWidth < mOutputWidth) || (mOutputWidth == 0))
				mOutputWidth = mSourceWidth;

			// Calculating output height based on source image ratio
			mOutputHeight = (int)(mOutputWidth * (mSourceHeight / (float)mSourceWidth));

			// Preparing resize
			float xResizeScale = 1.0f;
			// The image is never upscaled. For example, a 1680-wide source with width(840) gives a
			// scale of 0.5 and an output height of 1500.
			if (mOutputWidth < mSourceWidth)
				xResizeScale = mOutputWidth / (float)mSourceWidth;

			// Scaling bitmap
			mtx.postScale(xResizeScale, xResizeScale);

			// Rotating bitmap if required
			if (mRotate != 0) {
				mtx.postRotate(mRotate);
				// Rotating about the origin moves the image into negative x (90) or negative y
				// (270); translating by mOutputWidth or mOutputHeight brings it back onto the canvas.
				mtx.postTranslate(mRotate == 90 ? mOutputWidth : 0, mRotate == 90 ? 0 : mOutputHeight);
			}
			
			// Creating paint
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			
			// Grayscale
			if (mIsGrayscale) {
				// ! BLACK ! f(x) = Saturation * Color + (1 - Saturation) * By
				// Y = 0.3 * r + 0.59 * g + 0.11 * b;
				float bt = 0.5f;
				float values[] = new float[] {
						// Only dSaturation
						bt, bt, bt, 0, 0,
						bt, bt, bt, 0, 0,
						bt, bt, bt, 0, 0,
						0, 0, 0, 1, 0,
						0, 0, 0, 0, 1 };
				// Colormatrix for black and white photo
				ColorMatrix cm = new ColorMatrix(values);
				// Adjusts the saturation
				// 0.0 == black and white
				// 1.0 == original, full colour
				// 2.0 == high saturation
				cm.setSaturation(0);
				// ColorFilter created from specified ColorMatrix
				ColorMatrixColorFilter blackFilter = new ColorMatrixColorFilter(
						cm);
				// The filter applies only to the stacked images, not to the separator lines, which
				// use their own paint.
				paint.setColorFilter(blackFilter);
			}

			// Clearing memory
			System.gc();

			// Create canvas for images
			Bitmap bitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight * mPaths.size(), Bitmap.Config.RGB_565);
			// Each path gets a band of mOutputWidth by mOutputHeight; three 840x1500 images make
			// an 840x4500 bitmap.
			Canvas canvas = new Canvas(bitmap);
			canvas.save();

			// Merge all loaded files
			for (String curPath : mPaths) {
				// Every file is decoded with the region computed from the first file.
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(curPath, false);

				Bitmap sampleImage = decoder.decodeRegion(region, options);
				decoder.recycle();
				// Scaling image into own canvas
				canvas.drawBitmap(sampleImage, mtx, paint);
				// Shifts the canvas down one band for the next image while mtx stays unchanged.
				canvas.translate(0, mOutputHeight);

				// Recycling image!
				sampleImage.recycle();
			}
			// Restoring undoes the accumulated translations so that separators are drawn in bitmap
			// coordinates.
			canvas.restore();

			// Drawing divisor
			if (mDrawSeparator)
				for (int i = 1 ; i < mPaths.size() ; i++)
					canvas.drawLine(0, mOutputHeight * i, mOutputWidth, mOutputHeight * i, mSeparatorPaint);

			// Saving file
			String savedPath = null;
			File savedFile = null;
			if (mFilename != null) {
				// The extension is the lowercased format name, for example name.jpeg.
				savedPath = Storage.getSnapshotsDir(mContext) + mFilename + "." + mFormat.name().toLowerCase();
				savedFile = new File(savedPath);

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(savedFile);

					// Quality is 90. A failure to open or to write the file is thrown to the caller.
					if (!bitmap.compress(mFormat, 90, out))
						throw new IOException("Could not write " + savedPath);
				} finally {
					if (out != null)
						out.close();
				}

				if (mExifAttributes != null) {
					// EXIF is written after the stream is closed, by reopening the saved file by
					// path.
					ExifInterface newExif = new ExifInterface(savedPath);

					for (Map.Entry<String, String> entry : mExifAttributes.entrySet())
						newExif.setAttribute(entry.getKey(), entry.getValue());

					newExif.saveAttributes();
				}
			}

			Image ret = new Image();
			ret.bitmap = bitmap;
			// path and file stay null when save() was not called.
			if (mFilename != null) {
				ret.path = savedPath;
				ret.file = savedFile;
			}
			return ret;
		}

		public Builder load(String imagePath) {
			mPaths.add(imagePath);

			return this;
		}

		public Builder save(String fileName) {
			mFilename = fileName;

			return this;
		}

		/**
		 * A width of 0, or one larger than the cropped source, keeps the source width.
		 */
		public Builder width(int width) {
			mOutputWidth = width;

			return this;
		}

		/**
		 * The fraction removed from each horizontal side of the output; 0 disables it.
		 */
		public Builder cut(float percentage) {
			mCutPercentage = percentage;

			return this;
		}

		/**
		 * width is the stroke width. Lines are drawn only between stacked images, never above the
		 * first or below the last.
		 */
		public Builder separator(int color, int width) {
			mDrawSeparator = true;
			
			mSeparatorPaint = new Paint();
			mSeparatorPaint.setColor(color);
			mSeparatorPaint.setAntiAlias(false);
			mSeparatorPaint.setDither(true);
			mSeparatorPaint.setFilterBitmap(false);
			mSeparatorPaint.setStyle(Paint.Style.STROKE);
			mSeparatorPaint.setStrokeWidth(width);
			
			return this;
		}

		/**
		 * Tags are written only to the saved file, so they are ignored without save(). A repeated
		 * name replaces the earlier value.
		 */
		public Builder attribute(String name, String value) {
			if (mExifAttributes == null)
				mExifAttributes = new HashMap<>();

			mExifAttributes.put(name, value);
	
			return this;
		}
	}
}
