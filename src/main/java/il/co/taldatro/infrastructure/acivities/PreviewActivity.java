/*
 * Abstract screen that shows a captured image whose path comes in the "file" intent extra, with
 * done, next and retake buttons. onCreate wires each button to an overridable hook and, once the
 * preview ImageView has been laid out, loads the image scaled to that width with
 * mPreviewPaddingCut passed to Image.Builder.cut. onRetake deletes the image file; onDone and
 * onNext do nothing unless a subclass overrides them.
 */
package il.co.taldatro.infrastructure.acivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import il.co.taldatro.infrastructure.R;
import il.co.taldatro.infrastructure.camera.Storage;
import il.co.taldatro.infrastructure.utils.Image;

import java.io.IOException;

public abstract class PreviewActivity extends BaseActivity {

    public static class ViewHolder {
        public View done, retake, next;
        public ImageView preview;

        protected ViewHolder() {
        }
    }

    /**
     * Filled in onCreate after setContentView; subclasses reach the buttons and preview through
     * it.
     */
    protected final ViewHolder mViewHolder = new ViewHolder();
    /**
     * Fraction passed to Image.Builder.cut for the preview; a subclass can change it before the
     * posted load runs.
     */
    protected float mPreviewPaddingCut = 0.25f;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        // Setup view holders
        mViewHolder.done = findViewById(R.id.btn_done);
        mViewHolder.next = findViewById(R.id.btn_next);
        mViewHolder.retake = findViewById(R.id.btn_retake);
        mViewHolder.preview = (ImageView) findViewById(R.id.img_preview);

        // Listen to clicks
        mViewHolder.done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onDone();
            }
        });
        mViewHolder.next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Hands the launching intent's extras to onNext.
                onNext(getIntent().getExtras());
            }
        });
        mViewHolder.retake.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRetake();
            }
        });

        // Setup preview
        mViewHolder.preview.setAdjustViewBounds(true);
        // Posting waits until the ImageView is laid out, so getWidth returns its measured width
        // instead of 0.
        mViewHolder.preview.post(new Runnable() {
            @Override public void run() {
                try {
                    int width = mViewHolder.preview.getWidth();
                    Image preview = new Image.Builder(PreviewActivity.this)
                            .load(getPath()).cut(mPreviewPaddingCut).width(width).create();
                    mViewHolder.preview.setImageBitmap(preview.bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getPath() {
        String path = null;
        try {
            // Missing extras throw here; the exception is printed and the path stays null.
            path = getIntent().getExtras().getString("file");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public void onDone() {
        // Do nothing
    }

    public void onRetake() {
        // Remove image file
        String path = getIntent().getExtras().getString("file");
        Storage.deleteFile(path);
    }

    public void onNext(Bundle bundle) {
        // Do nothing
    }
}
