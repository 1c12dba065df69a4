/*
 * Base camera screen that inflates the receipt layout, routes the help and close buttons to
 * overridable hooks, and, when the launching intent carries a "file" extra, shows that earlier
 * photo in a preview. The preview image is built by Image.Builder from the path, scaled to the
 * view's width and trimmed by mPreviewPaddingCut. onHelp and onImageSaved do nothing here; onClose
 * finishes the activity.
 */
package il.co.taldatro.infrastructure.acivities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import il.co.taldatro.infrastructure.R;
import il.co.taldatro.infrastructure.camera.CameraActivity;
import il.co.taldatro.infrastructure.utils.Image;

public abstract class ReceiptCameraActivity extends CameraActivity
{
    /**
     * Trim fraction handed to Image.Builder.cut; it is read when the posted preview load runs, so
     * subclasses can change it before then.
     */
    protected float mPreviewPaddingCut = 0.25f;

    /**
     * Filled in onCreate only after setContentView, since findViewById has no views to find before
     * the layout is inflated.
     */
    private final ViewHolder mViewHolder;
    private static class ViewHolder {
        public View help;
        public View close;
        public ImageView preview;
        public View frame;
	}

    public ReceiptCameraActivity() {
        mViewHolder = new ViewHolder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipt);

        mViewHolder.help = findViewById(R.id.btn_help);
        mViewHolder.close = findViewById(R.id.btn_close);
        mViewHolder.preview = (ImageView) findViewById(R.id.img_previous_preview);
        mViewHolder.frame = findViewById(R.id.lyt_frame);

        mViewHolder.help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHelp();
            }
        });

        mViewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });

        // A null path means no earlier photo, so the preview keeps the layout's own visibility and
        // nothing is loaded.
        final String path = getPath();
        if (path != null) {
            mViewHolder.preview.setVisibility(View.VISIBLE);
            // Load the previous photo once the preview has been laid out and its width is known
            mViewHolder.preview.post(new Runnable() {
                @Override
                public void run() {
                    // Any failure while loading or scaling is swallowed, leaving the preview
                    // visible but without an image.
                    try {
                        int width = mViewHolder.preview.getWidth();
                        Image preview = new Image.Builder(ReceiptCameraActivity.this)
                                .load(path)
                                .width(width)
                                .cut(mPreviewPaddingCut)
                                .create();
                        mViewHolder.preview.setImageBitmap(preview.bitmap);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Returns the "file" extra, or null; with no extras getExtras() is null, and the resulting
     * exception is caught and logged as the first photo.
     */
    protected String getPath() {
        String path = null;
        try {
            path = getIntent().getExtras().getString("file");
        } catch (Exception e) {
            Log.i("ReceiptCameraActivity", "This is the first photo.");
        }
        return path;
    }

    @Override
    protected void onImageSaved(Bundle results) {
    }

    protected void onHelp() {

    }

    /**
     * Default close only finishes this activity; subclasses may override it.
     */
    protected void onClose() {
        finish();
    }

}
