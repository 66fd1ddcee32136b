/*
 * Contract for running Runnables, with or without a Future, and for handing results back.
 */
package tv.caldalin.android.lime.mobile.utils;

import java.util.concurrent.Future;

public interface Scheduler
{
	void execute(Runnable runnable);

	Future<?> submit(Runnable runnable);

	void handleResult(Runnable runnable);
}
