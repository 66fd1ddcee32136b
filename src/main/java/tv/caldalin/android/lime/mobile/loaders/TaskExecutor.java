/*
 * Runs a batch of Callables either concurrently on a shared pool of 10 threads or one after
 * another, as chosen by Params, and logs the elapsed time. Instances come from initialize, which
 * keeps the first created instance.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class TaskExecutor {
    private static TaskExecutor instance = null;


    ExecutorService executor = null;

    private Params params;

    public TaskExecutor(Params params) {
        this.params = params;
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Later calls return the existing instance and ignore their params.
     */
    public static TaskExecutor initialize(Params params) {
        if (instance == null) {
            instance = new TaskExecutor(params);
        }
        return instance;
    }

    /**
     * Blocks until the batch ends. The log shows seconds and milliseconds, e.g. 1234 ms as
     * "1.234".
     */
    public void makeTasks(final String tag, Callable<Object>... tasks) {
        if (params == null) {
            throw new RuntimeException("params should be set");
        }
        long millis = System.currentTimeMillis();
        if (params.isParallel) {
            makeParallelTasks(tasks);
        } else {
            makeSequentialTasks(tasks);
        }
        millis = System.currentTimeMillis() - millis;
        Log.d("SplashLoaderCU",
                tag + ", "
                        + (params.isParallel ? "parallel" : "sequential") + ", elapsed: "
                        + (millis / 1000) + "." + (millis % 1000));
    }

    /**
     * The first task that throws stops the loop, so later tasks never run.
     */
    private void makeSequentialTasks(Callable<Object>... tasks) {
        try {
            for (Callable<Object> task : tasks) {
                task.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeParallelTasks(Callable<Object>... tasks) {
        try {
            List<Future<Object>> futures;
            // invokeAll waits for every task. get then rethrows the first failure, which is caught
            // and printed, and the remaining futures are not inspected.
            futures = executor.invokeAll(Arrays.asList(tasks));

            for (Future<Object> future : futures) {
                future.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class Params {

        public boolean isParallel = true;

        Params(boolean isParallel) {
            this.isParallel = isParallel;
        }
    }
}
