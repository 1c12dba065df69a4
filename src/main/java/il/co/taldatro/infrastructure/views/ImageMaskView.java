/*
 * An ImageView that draws its bitmap aligned to the bottom edge, then repeats a fixed mask bitmap
 * across the bottom using a CLEAR paint so the mask erases the image where it is drawn. The mask
 * and both paints are built once in the constructor, and onDraw only reads them.
 */
package il.co.taldatro.infrastructure.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import il.co.taldatro.infrastructure.R;

public class ImageMaskView extends ImageView {

    private final Paint mMaskPaint;
    private final Paint mImagePaint;
    private final Bitmap mMask;

    public ImageMaskView(Context context) {
        this(context, null);
    }

    public ImageMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Draw into a separate layer so the CLEAR mask can cut through the image
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mMaskPaint = new Paint();
        mMaskPaint.setColor(Color.BLACK);
        // CLEAR erases destination pixels where the mask is drawn, so the black color set above
        // never shows.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mImagePaint = new Paint();
        mImagePaint.setXfermode(null);

        // The cast requires this resource to load as a BitmapDrawable; it is loaded once per view.
        mMask = ((BitmapDrawable)getResources().getDrawable(R.drawable.img_camera_teeth)).getBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mMask == null) {
            return;
        }

        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // Zero width or height means the view is not laid out yet, so nothing is drawn.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        // A top offset of canvas height minus bitmap height puts both bottoms together; e.g. a
        // 400-high canvas and a 300-high bitmap draw at y=100, unscaled.
        canvas.drawBitmap(bitmap, 0, canvas.getHeight() - bitmap.getHeight(), mImagePaint);

        // Tile the mask along the bottom edge
        for (int i = 0; i < canvas.getWidth(); i += mMask.getWidth()) {
            // x steps by the mask width from 0, so a 100-wide mask on a 250-wide canvas draws at
            // 0, 100 and 200, and the last copy runs past the right edge.
            canvas.drawBitmap(mMask, i, canvas.getHeight() - mMask.getHeight(), mMaskPaint);
        }
    }
}
