/*
 * Shows an image slot that switches between a progress indicator, a downloaded picture and an
 * empty placeholder, all inflated from one layout. The two-argument constructor inflates the
 * layout and reads the starting mode from XML; the show and hide methods then toggle the
 * visibility of the three child views. A weak reference ties the view to the ProgressWorker task
 * filling it: setProgressMode sets it, getProgressWorkerTask reads it and setStub drops it.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.ProgressWorker;

public class ImageProgressLayout extends RelativeLayout {

    private ImageView ivDownloaded;
    private ImageView ivEmpty;
    private View progressBar;

    /**
     * Held weakly so this view does not keep the task alive; it can read back as null once the
     * task is collected.
     */
    private WeakReference<ProgressWorker.ProgressWorkerTask> progressWorkerTaskReference;

    public ImageProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Only this constructor inflates the layout and finds the child views; the others leave
        // them unset, so the show, hide and set methods need a view built through this one.
        View view = layoutInflater.inflate(R.layout.layout_view_image_progress, this, true);
        initViews(view, context, attrs);
    }

    public ImageProgressLayout(Context context) {
        super(context);
    }

    public ImageProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews(View view, Context context, AttributeSet attrs) {
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomImageProgress, 0, 0);
        // Index 0 is read as a resource id; -1 means keep the layout's own background.
        int backgroundResId = typedAttributes.getResourceId(0, -1);
        // Index 1 picks the starting state; without it the view starts in progress mode.
        boolean isProgressMode = typedAttributes.getBoolean(1, true);
        typedAttributes.recycle();

        ViewGroup layout = (ViewGroup) view;
        ivDownloaded = view.findViewById(R.id.image_progress_image);
        ivEmpty = view.findViewById(R.id.image_progress_empty);
        progressBar = view.findViewById(R.id.image_progress_progress);

        if (backgroundResId != -1) {
            layout.setBackgroundResource(backgroundResId);
        }

        if (isProgressMode) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void setStub() {
        ivDownloaded.setImageDrawable(null);
        // Clears the picture and drops the task link but leaves visibility unchanged.
        progressWorkerTaskReference = null;
    }

    public void setProgressMode(ProgressWorker.ProgressWorkerTask progressWorkerTask) {
        progressWorkerTaskReference = new WeakReference<ProgressWorker.ProgressWorkerTask>(progressWorkerTask);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        this.ivDownloaded.setImageBitmap(bitmap);
    }

    public void setDownloadedImageViewScaleType(ImageView.ScaleType scaleType) {
        this.ivDownloaded.setScaleType(scaleType);
    }

    public ProgressWorker.ProgressWorkerTask getProgressWorkerTask() {
        try {
            // Returns null when no task was set, when setStub cleared it, or when the task was
            // collected.
            if (null != progressWorkerTaskReference) {
                ProgressWorker.ProgressWorkerTask progressWorkerTask = progressWorkerTaskReference.get();

                if (null != progressWorkerTask) {
                    return progressWorkerTask;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ImageView getIvDownloaded() {
        return ivDownloaded;
    }

    public void showProgress() {
        // Leaves only the progress indicator visible.
        ivDownloaded.setVisibility(GONE);
        ivEmpty.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showImageDownloaded() {
        ivDownloaded.setVisibility(VISIBLE);
        ivEmpty.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showImageEmpty() {
        // Sets the placeholder picture and shows it together with the downloaded-image view,
        // hiding the progress indicator.
        ivEmpty.setImageResource(R.drawable.ic_empty_view);
        ivDownloaded.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        ivEmpty.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        // Shows the downloaded image without touching the placeholder's visibility.
        ivDownloaded.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }
}
