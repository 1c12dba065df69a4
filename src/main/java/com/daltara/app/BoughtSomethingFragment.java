/*
 * Shows the screen where the user picks between snapping a receipt or a product, opening with an
 * animation in which both buttons fly out of the cancel button while two drawn paths reveal
 * themselves toward it. onCreateView reads preferences, rotates a tooltip, fills coin counts from
 * Prefs, caches views and starts the animations. onResume and onPause add up visible time on the
 * application's NTP clock, and the receipt and product clicks hand that time to the camera flows.
 * Every handled click ends by popping the fragment back stack, and the host must be a
 * DaltaraActivity.
 */
package com.daltara.app;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.daltara.app.activities.ProductCameraActivity;
import com.daltara.app.activities.DaltaraActivity;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.ui.tutorial.SinglePageTutorialActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.CameraUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;
import com.daltara.app.views.PathView;

public class BoughtSomethingFragment extends Fragment implements View.OnClickListener {

    /**
     * Caches the views found in onCreateView so the animation initializers and onClick can reach
     * them; every field stays null until onCreateView has run.
     */
    private static class ViewHolder {
        private View receipt;
        private View product;
        private View cancel;
        private PathView left;
        private PathView right;
    }

    public static final String TAG = BoughtSomethingFragment.class.getSimpleName();

    private Preferences mPreferences;
    private Activity mCtx;
    private final ViewHolder mHolder = new ViewHolder();
    private String mScreenName;

    /**
     * Milliseconds of visible time summed over resume and pause cycles; the product click also
     * adds the running span before starting the camera.
     */
    private long mTotalElapsedTime = 0;
    /**
     * Start of the current visible span, set in onResume; onPause and the product click subtract
     * it from the same NTP clock reading.
     */
    private long mActivityResumeTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_bought_something, container, false);
        // Assumes the host is a DaltaraActivity; any other host throws ClassCastException. It
        // must be set before showTooltip, which reads it.
        mPreferences = ((DaltaraActivity)getActivity()).getPreferences();

        mCtx = getActivity();
        mScreenName = "snap_a_purchase";

        showTooltip(view);

        TextView txtReceiptCoins = (TextView) view.findViewById(R.id.tvfBoughtRctCoin);
        // String concatenation turns the stored count into text; passing a plain int to setText
        // would make it look up a string resource id instead.
        txtReceiptCoins.setText("" + Prefs.getIntProperty(mCtx, R.string.key_settings_receipt_coins));
        txtReceiptCoins.setOnClickListener(this);

        TextView txtProductCoins = (TextView) view.findViewById(R.id.tvfBoughtProductCoin);
        txtProductCoins.setText("" + Prefs.getIntProperty(mCtx, R.string.key_settings_product_coins));
        txtProductCoins.setOnClickListener(this);

        mHolder.receipt = view.findViewById(R.id.rlfBoughtReceiptBtn);
        mHolder.product = view.findViewById(R.id.rlfBoughtProductBtn);
        mHolder.cancel = view.findViewById(R.id.bfBoughtCancelBtn);
        mHolder.left = (PathView) view.findViewById(R.id.pth_left);
        mHolder.right = (PathView) view.findViewById(R.id.pth_right);

        mHolder.cancel.setOnClickListener(this);
        mHolder.product.setOnClickListener(this);
        mHolder.receipt.setOnClickListener(this);

        // The animations are started before layout, but their initialize methods run only when the
        // views are first drawn, so the view bounds they read are already measured.
        animate();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPreferences = ((DaltaraActivity)getActivity()).getPreferences();
        // Only an AppCompat host is expected to hold a toolbar view; its title is the stored first
        // name, or the app name when none is saved.
        if (getActivity() instanceof AppCompatActivity) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(mPreferences.get(R.string.key_first_name, getString(R.string.app_name)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of a visible span; onPause and the product click must read this same
        // clock for their subtraction to make sense.
        mActivityResumeTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the span that just ended, for example resume at 10000 ms and pause at 14500 ms adds
        // 4500.
        mTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
    }

    /**
     * Starts four animations together: two path reveals that draw lines from the product and
     * receipt buttons down to the cancel button, and two flights that move each button from the
     * cancel button's centre to its own place.
     */
    private void animate() {

        mHolder.left.startAnimation(new RevealPathAnimation(mHolder.left) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);

                Rect productRect = new Rect();
                Rect cancelRect = new Rect();

                mHolder.product.getGlobalVisibleRect(productRect);
                mHolder.cancel.getGlobalVisibleRect(cancelRect);

                // The left line starts at the product button's right edge, four fifths down
                // (integer math, so height 100 gives 100/5*4 = 80), and ends on the cancel
                // button's top edge one third across; the control point sits above the end at half
                // height, for example from.y 500 and to.y 900 give control.y 700, so the curve
                // meets the cancel button vertically.
                Point from = new Point(productRect.right, productRect.top + productRect.height() / 5 * 4);
                Point to = new Point(cancelRect.left + cancelRect.width() / 3, cancelRect.top);
                Point control = new Point(to.x, from.y + (to.y - from.y) / 2);

                mHolder.left.setStartPoint(from.x, from.y);
                mHolder.left.setEndPoint(control.x, control.y, to.x, to.y);
            }
        });
        mHolder.right.startAnimation(new RevealPathAnimation(mHolder.right) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);

                Rect receiptRect = new Rect();
                Rect cancelRect = new Rect();

                mHolder.receipt.getGlobalVisibleRect(receiptRect);
                mHolder.cancel.getGlobalVisibleRect(cancelRect);

                // The right line mirrors the left one: it starts one eighth into the receipt
                // button and ends two thirds across the cancel button's top edge.
                Point from = new Point(receiptRect.left + receiptRect.width() / 8, receiptRect.top + receiptRect.height() / 5 * 4);
                Point to = new Point(cancelRect.left + cancelRect.width() / 3 * 2, cancelRect.top);
                Point control = new Point(to.x, from.y + (to.y - from.y) / 2);

                mHolder.right.setStartPoint(from.x, from.y);
                mHolder.right.setEndPoint(control.x, control.y, to.x, to.y);
            }
        });

        // Buttons fly out from the cancel button along a curved path
        PathAnimation animation = new PathAnimation(mHolder.cancel, mHolder.product, 300);
        // Control points are offsets from the cancel button's centre, the origin of the flight
        // path; the negative y bows the curve upward, and the opposite x signs bend the product
        // and receipt flights to opposite sides.
        animation.setControlPoint(new float[] {50, -400});
        mHolder.product.startAnimation(animation);

        animation = new PathAnimation(mHolder.cancel, mHolder.receipt, 300);
        animation.setControlPoint(new float[] {-50, -400});
        mHolder.receipt.startAnimation(animation);
    }

    /**
     * Feeds the interpolated time, 0 to 1 over 400 ms, into PathView.setPhase; the anonymous
     * subclasses in animate set the path end points in initialize, after the base setup.
     */
    private static class RevealPathAnimation extends Animation {
        private final PathView mView;

        public RevealPathAnimation(PathView view) {
            mView = view;
            setDuration(400);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.setPhase(interpolatedTime);
        }
    }

    private static class PathAnimation extends Animation {
        private final int[] mToPosition = { 0, 0 };
        private final int[] mFromPosition = { 0, 0 };

        /**
         * Defaults to (0, 0), which turns the quadratic into a straight line from the origin.
         */
        private float[] mControlPoint = new float[2];

        private final View mFromView;
        private final View mToView;

        private PointF mDelta;
        private PathMeasure mMeasure;

        public PathAnimation(View fromView, View toView, int duration) {
            mFromView = fromView;
            mToView = toView;

            setDuration(duration);
        }

        /**
         * Must be called before the animation starts, since initialize reads the array; it is
         * stored as given and needs at least two entries.
         */
        public void setControlPoint(float[] controlPoint) { mControlPoint = controlPoint; }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mFromView.getLocationInWindow(mFromPosition);
            mToView.getLocationInWindow(mToPosition);

            mDelta = new PointF();
            // Centre-to-centre offset from the source view to the target view; for example, a
            // source at x 400 and a target at x 100, both 200 wide, give 100 + 100 - 400 - 100 =
            // -300.
            mDelta.x = mToPosition[0] + mToView.getWidth() / 2 - mFromPosition[0] - mFromView.getWidth() / 2;
            mDelta.y = mToPosition[1] + mToView.getHeight() / 2 - mFromPosition[1] - mFromView.getHeight() / 2;

            Path path = new Path();

            path.moveTo(0,0);
            path.quadTo(mControlPoint[0], mControlPoint[1], mDelta.x, mDelta.y);

            mMeasure = new PathMeasure(path, false);

            // Moves the target onto the source's centre before the first frame, so it does not
            // flash at its final spot.
            mToView.setTranslationX(-mDelta.x);
            mToView.setTranslationY(-mDelta.y);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float[] coordinates = { 0, 0 };

            // Positions by arc length along the curve; at time 1 the point equals mDelta, so the
            // translation returns to 0 and the view lands in its layout position.
            mMeasure.getPosTan(mMeasure.getLength()*interpolatedTime, coordinates, null);

            mToView.setTranslationX(-mDelta.x + coordinates[0]);
            mToView.setTranslationY(-mDelta.y + coordinates[1]);

            // The view grows from nothing to full size as it travels.
            mToView.setScaleX(interpolatedTime);
            mToView.setScaleY(interpolatedTime);
        }
    }

    private void showTooltip(View view) {
        String[] toolTips = getResources().getStringArray(R.array.bought_something_tips);
        TextView txtTooltip = (TextView) view.findViewById(R.id.tvfBoughtTooltip);
        // Advances the stored index and wraps it around the tip count, so with 3 tips a stored 2
        // becomes 0; the default of 0 means the first visit shows the tip at index 1.
        int newTip = mPreferences.get(R.string.key_bought_tooltip, 0);
        newTip = (++newTip) % toolTips.length;

        txtTooltip.setText(toolTips[newTip]);
        mPreferences.set( R.string.key_bought_tooltip, newTip);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity actCtx = getActivity();
        switch (v.getId()) {
            // The button and its coin label start the same receipt flow, passing along the elapsed
            // and resume times.
            case R.id.rlfBoughtReceiptBtn:
            case R.id.tvfBoughtRctCoin:
                CameraUtils.takeReceipt(getActivity(), mScreenName, mTotalElapsedTime, mActivityResumeTime);
                break;
            case R.id.rlfBoughtProductBtn:
            case R.id.tvfBoughtProductCoin:
                AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "snap_product");
                ((ITaggable) getActivity()).tagEvent("Snap product clicked");
                if(getResources().getBoolean(R.bool.survey_enabled)) {
                    APIFacade.getInstance().getSurvey(mCtx, false);
                }
                // The current span is added before launching so the camera activity gets the full
                // time spent on this screen.
                mTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
                ProductCameraActivity.startActivity(actCtx, mTotalElapsedTime);

                // Check if the tutorial for snapping a product needs to be shown
                if (!Prefs.getBooleanProperty(actCtx, R.string.key_product_tutorial, false)) {
                    Prefs.setBooleanProperty(actCtx, R.string.key_product_tutorial, true);

                    SinglePageTutorialActivity.startActivity(mCtx, R.drawable.product_tutorial, R.string.product_tutorial_msg, true);
                    // Report the product tutorial screen
                    AnalyticsUtils.createScreenEvent("product_photo_tutorial");
                } else {
                    // After the tutorial has been seen, the reminder warning is shown on product
                    // clicks while the stored count is 0, 1 or 2, raising it to 1, 2 and 3 in
                    // turn.
                    int counter = Prefs.getIntProperty(actCtx, R.string.key_product_remember_warning);
                    // Present the warning only while it has been shown fewer than 3 times
                    if (counter < 3) {
                        counter++;
                        Prefs.setIntProperty(actCtx, R.string.key_product_remember_warning, counter);
                        GeneralFragmentContainerActivity.startActivity(actCtx, GeneralFragmentContainerActivity.WarningType.REMEMBER_WARNING);
                    }
                }

                break;
            case R.id.bfBoughtCancelBtn:
                AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "cancel");
                break;
        }
        // Runs for every click, closing this screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
