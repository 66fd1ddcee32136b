/*
 * Runs work on a fixed thread pool and posts results back through a Handler.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolScheduler implements Scheduler
{

	public static final int POOL_SIZE = 10;
	public static final int MAX_POOL_SIZE = 12;
	public static final int TIMEOUT = 30;
	public static final int QUEUE_SIZE = 100;
	/**
	 * new Handler() binds to the Looper of the thread that creates this scheduler, and
	 * handleResult runs its Runnable on that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Runs 10 core threads and grows to 12 only once the 100-slot queue is full; the extra threads
	 * stop after 30 idle seconds.
	 */
	ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
			POOL_SIZE,
			MAX_POOL_SIZE,
			TIMEOUT,
			TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(QUEUE_SIZE));

	@Override
	public void execute(Runnable object)
	{
		mThreadPoolExecutor.execute(object);
	}

	@Override
	public Future<?> submit(Runnable object)
	{
		return mThreadPoolExecutor.submit(object);
	}

	@Override
	public void handleResult(Runnable object)
	{
		mHandler.post(object);
	}
}
