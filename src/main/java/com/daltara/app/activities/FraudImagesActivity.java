/*
 * Shows the images attached to a fraud message whose id arrives as an intent extra. setView loads
 * the FraudMessage, picks the product or receipt bucket URL and one or two image names, sets the
 * message as the title, and hands the names to the pager adapter. For each page, the adapter
 * builds an ImageView inside a ScrollView and loads the bitmap with Volley. Each request is tagged
 * with the activity so that onDestroy can cancel it, and the bitmap is scaled to fit the texture
 * limit. A load failure opens a dialog that can only close the screen. The prev and next buttons
 * move the pager and are hidden when there is only one image.
 */
package com.daltara.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.daltara.app.R;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.UrlUtils;

import il.co.taldatro.infrastructure.network.VolleySingleton;

public class FraudImagesActivity extends DaltaraActivity {

	/**
	 * When this extra is missing, setView looks up id -1.
	 */
	public static final String EXTRA_FRAUD_MESSAGE_ID = "EXTRA_FRAUD_MESSAGE_ID";
	private static final String PAGE_NAME = AnalyticsUtils.SCREEN_FRAUD_IMAGES;
	private ViewHolder mHolder = new ViewHolder();

	private static class ViewHolder {
		ViewPager viewPager;
		ImageButton nextBtn, prevBtn;
		TextView title;
		MyPagerAdapter myPagerAdapter;
		Toolbar toolbar;
	}

	private class MyPagerAdapter extends PagerAdapter implements
			Response.ErrorListener {

		private String mBaseUrl;
		private String[] mImagesNames;
		/**
		 * When image names are given, the page count comes from the array length; setView always
		 * passes one or two names.
		 */
		private int mNumberOfPages = 2;

		public MyPagerAdapter(String baseUrl, String[] images) {
			mBaseUrl = baseUrl;
			mImagesNames = images;

			if (mImagesNames != null) {
				mNumberOfPages = mImagesNames.length;
			}
		}

		@Override
		public int getCount() {
			return mNumberOfPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each name is appended directly to the bucket URL, with no separator added.
			String imageUrl = mBaseUrl + mImagesNames[position];

			final ImageView imageView = new ImageView(FraudImagesActivity.this);
			imageView.setAdjustViewBounds(true);

			// Each page shows the loading indicator and hides it when its own load ends, whether
			// it succeeds or fails.
			showLoading();
			VolleySingleton volleySingleton = VolleySingleton.getInstance(FraudImagesActivity.this);
			// A maximum width and height of 0 make Volley decode the full-size bitmap, and errors
			// go to this adapter's onErrorResponse.
			ImageRequest mainImageRequest = new ImageRequest(imageUrl,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							// An image taller than the maximum texture height is scaled down to it,
							// keeping its aspect ratio. For example, with a max of 4096 and a
							// 1000x8192 bitmap, the ratio is 0.5 and the new width is 500.
							int maxHeight = Math.min(GeneralUtils.getMaxTextureSize(), response.getHeight());
							double ratio = (double) maxHeight
									/ response.getHeight();
							int newWidth = (int) (response.getWidth() * ratio);
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(
									response, newWidth, maxHeight, true);
							hideLoading();
							imageView.setImageBitmap(scaledBitmap);
						}
					}, 0, 0, ImageView.ScaleType.FIT_START, null,
					MyPagerAdapter.this);
			// onDestroy cancels the requests of this screen by this tag.
			mainImageRequest.setTag(FraudImagesActivity.this);
			volleySingleton.addToRequestQueue(mainImageRequest);

			ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			imageView.setLayoutParams(imageParams);

			ScrollView scrollView = new ScrollView(FraudImagesActivity.this);
			scrollView.addView(imageView);		
			container.addView(scrollView);

			// The ScrollView serves as the page key: isViewFromObject matches it by identity, and
			// destroyItem removes it.
			return scrollView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ScrollView) object);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure on any page ends the whole screen through the dialog.
			hideLoading();
			showFraudDialog();
		}

		private void showFraudDialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					FraudImagesActivity.this);
			alertDialog.setTitle(R.string.image_error);
			// Because the dialog is not cancelable, only the Close button dismisses it, and that
			// button finishes the activity.
			alertDialog.setCancelable(false);
			alertDialog.setMessage(R.string.image_error_msg);
			alertDialog.setNeutralButton(R.string.close,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FraudImagesActivity.this.finish();
						}
					});

			alertDialog.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fraud_images);

		mHolder.toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mHolder.toolbar != null) {
			setSupportActionBar(mHolder.toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mHolder.viewPager = (ViewPager) findViewById(R.id.vpFraudImages);
		mHolder.nextBtn = (ImageButton) findViewById(R.id.ibFraudImagesNext);
		mHolder.prevBtn = (ImageButton) findViewById(R.id.ibFraudImagesPrev);
		mHolder.title = (TextView) findViewById(R.id.tvFraudImageMessage);

		setView();
	}

	private void setView() {
		long fraudMessageId = getIntent().getLongExtra(EXTRA_FRAUD_MESSAGE_ID,
				-1);
		FraudMessage fraudMessage = FraudMessage
				.findById(FraudMessage.class, fraudMessageId);

		// If no message is found, no title or adapter is set and both arrows stay visible.
		if (fraudMessage != null) {
			String fraudReason = fraudMessage.getFraudReason();
			String message = fraudMessage.getMessage();
			String urlBase;
			String[] images;
			boolean isOneImage = true;

			// Only the exact reason "Not a product" selects the product bucket with a single
			// snapshot. Any other reason is treated as a receipt, and the duplicate becomes a
			// second page when it exists.
			if ("Not a product".equals(fraudReason)) {
				// Product images
				urlBase = UrlUtils.getProductBucketFullUrl();
				images = new String[1];
				images[0] = fraudMessage.getSnapshotName();

			} else {
				// Receipt images
				urlBase = UrlUtils.getReceiptBucketFullUrl();

				if (fraudMessage.getDuplicateName() != null) {
					images = new String[2];
					images[0] = fraudMessage.getSnapshotName();
					images[1] = fraudMessage.getDuplicateName();
					isOneImage = false;
				} else {
					images = new String[1];
					images[0] = fraudMessage.getSnapshotName();
				}
			}

			// The arrows are hidden only when there is a single image; with two, both stay
			// visible.
			if (isOneImage) {
				mHolder.prevBtn.setVisibility(View.GONE);
				mHolder.nextBtn.setVisibility(View.GONE);
			}
			
			mHolder.title.setText(message);
			mHolder.myPagerAdapter = new MyPagerAdapter(urlBase, images);
			mHolder.viewPager.setAdapter(mHolder.myPagerAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		// This removes every request tagged with this activity in instantiateItem, so Volley
		// delivers no bitmap or error to a destroyed screen.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return PAGE_NAME;
	}
	
	public void onBackClickListener(View view) {
		int curPosition = mHolder.viewPager.getCurrentItem();

		// From the first page, nothing happens and no event is logged.
		if (curPosition - 1 >= 0) {
			AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "back");
			mHolder.viewPager.setCurrentItem(curPosition - 1);
		}
	}

	public void onNextClickListener(View view) {
		int curPosition = mHolder.viewPager.getCurrentItem();

		// The limit is the number of page views the pager currently holds, not the adapter count;
		// with two pages created, position 0 can move to 1.
		if (curPosition + 1 < mHolder.viewPager.getChildCount()) {
			AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "next");
			mHolder.viewPager.setCurrentItem(curPosition + 1);
		}
	}
}
