package tv.caldalin.android.lime.mobile.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import tv.caldalin.android.lime.mobile.views.ImageProgressLayout;
import tv.caldalin.android.smartplayer.utils.UIUtils;

/**
 * Loads a bitmap for an ImageProgressLayout. It tries the memory cache, then the disk cache, then
 * processBitmap. The layout keeps a link to its current task, and only that task may update it.
 */
public abstract class ProgressWorker
{
	private static final String TAG = "ProgressWorker";

	protected int cornerRadius;
	protected boolean roundedCorners;

	private ImageCache imageCache;
	private boolean exitTasksEarly = false;

	protected ProgressWorker()
	{
	}

	public static void cancelWork(ImageProgressLayout progressLayout)
	{
		final ProgressWorkerTask progressWorkerTask = getProgressWorkerTask(progressLayout);
		if (progressWorkerTask != null)
		{
			progressWorkerTask.cancel(true);
		}
	}

	/**
	 * Returns false when the layout is already loading the same data, so no duplicate task is
	 * started. Otherwise any running task is cancelled and true tells the caller to start a new
	 * one.
	 */
	public static boolean cancelPotentialWork(Object data, ImageProgressLayout progressLayout)
	{
		final ProgressWorkerTask progressWorkerTask = getProgressWorkerTask(progressLayout);

		if (progressWorkerTask != null)
		{
			final Object progressWorkerData = progressWorkerTask.data;
			// A task whose data is still null has not reached doInBackground yet. It is treated as
			// different data and cancelled.
			if (progressWorkerData == null || !progressWorkerData.equals(data))
			{
				progressWorkerTask.cancel(true);
			}
			else
			{
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the progress, or an existing task should be cancelled
		return true;
	}

	private static ProgressWorkerTask getProgressWorkerTask(ImageProgressLayout progressLayout)
	{
		if (progressLayout != null)
		{
			return progressLayout.getProgressWorkerTask();
		}
		return null;
	}

	public ImageCache getImageCache()
	{
		return imageCache;
	}

	public void setImageCache(ImageCache cacheCallback)
	{
		imageCache = cacheCallback;
	}

	protected abstract Bitmap processBitmap(Object data);

	public void setExitTasksEarly(boolean exitTasksEarly)
	{
		this.exitTasksEarly = exitTasksEarly;
	}

	public void closeCache()
	{
		if (imageCache != null)
		{
			imageCache.close();
		}
	}

	/**
	 * The memory cache is checked on the calling thread, so a cached image is shown without
	 * starting a task.
	 */
	protected void execute(Object data, ImageProgressLayout imageProgressLayout)
	{
		try
		{
			Bitmap memCachedBitmap = null;
			if (imageCache != null)
			{
				final String dataStringId = String.valueOf(data);
				memCachedBitmap = imageCache.getBitmapFromMemCache(dataStringId);
			}

			if (memCachedBitmap != null)
			{
				imageProgressLayout.setCoverBitmap(memCachedBitmap);
				imageProgressLayout.showImageDownloaded();
			}
			else if (cancelPotentialWork(data, imageProgressLayout))
			{
				final ProgressWorkerTask task = new ProgressWorkerTask(imageProgressLayout);
				// The layout must point at the task before it runs. Otherwise
				// getAttachedProgressLayout would return null and the task would skip all work.
				imageProgressLayout.setProgressMode(task);
				executeTaskInParallel(data, task);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Starts the task on the thread pool executor where available.
	 */
	private void executeTaskInParallel(Object data, ProgressWorkerTask workerTask)
	{
		if (UIUtils.hasHoneycomb())
		{
			workerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
		else
		{
			try
			{
				workerTask.execute(data);
			}
			catch (RejectedExecutionException e)
			{
				Logger.e(TAG, "Error in progress - " + e, e);
			}
		}
	}

	public class ProgressWorkerTask extends AsyncTask<Object, Void, Bitmap>
	{
		private final WeakReference<ImageProgressLayout> layoutReference;
		private Object data;

		public ProgressWorkerTask(ImageProgressLayout progressLayout)
		{
			layoutReference = new WeakReference<>(progressLayout);
		}

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			// data is set here, on the worker thread. Until then cancelPotentialWork sees null for
			// this task.
			data = params[0];
			final String dataStringId = String.valueOf(data);

			// If the image cache is available and this task has not been cancelled by another
			// thread and the layout that was originally bound to this task is still bound back
			// to this task and our "exit early" flag is not set, then try and fetch the bitmap from
			// the cache
			Bitmap bitmap = null;
			// The checks are repeated before each costly step, so a cancelled or rebound task
			// stops early.
			if (imageCache != null && !isCancelled() && getAttachedProgressLayout() != null && !exitTasksEarly)
			{
				bitmap = imageCache.getBitmapFromDiskCache(dataStringId);
			}

			// If the bitmap was not found in the cache
			// then start processing work
			if (bitmap == null && !isCancelled() && getAttachedProgressLayout() != null && !exitTasksEarly)
			{
				bitmap = processBitmap(params[0]);
			}

			// If the bitmap was processed add the processed bitmap to the cache for future use
			if (bitmap != null)
			{
				// A bitmap read from the disk cache is also passed to addBitmapToCache.
				if (imageCache != null)
				{
					imageCache.addBitmapToCache(dataStringId, bitmap);
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// If the task was cancelled or should exit early, discard the result
			if (isCancelled() || exitTasksEarly)
			{
				bitmap = null;
			}

			final ImageProgressLayout imageProgressLayout = getAttachedProgressLayout();
			// A layout that has been collected, or rebound to a newer task, is not touched.
			if (imageProgressLayout != null)
			{
				if (bitmap != null)
				{
					imageProgressLayout.setCoverBitmap(bitmap);
					imageProgressLayout.showImageDownloaded();
				}
				else
				{
					imageProgressLayout.showImageEmpty();
				}
			}
		}

		/**
		 * Returns the layout associated with this task as long as the layout's task still
		 * points to this task as well. Returns null otherwise.
		 */
		private ImageProgressLayout getAttachedProgressLayout()
		{
			final ImageProgressLayout progressLayout = layoutReference.get();

			final ProgressWorkerTask progressWorkerTask = getProgressWorkerTask(progressLayout);

			if (this == progressWorkerTask)
			{
				return progressLayout;
			}
			return null;
		}
	}
}
