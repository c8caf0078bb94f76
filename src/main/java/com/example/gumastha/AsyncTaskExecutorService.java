/*
 * Runs one job in the style of AsyncTask. execute posts to the main looper, calls onPreExecute
 * there, hands doInBackground to a worker thread, then posts the result back to the main thread
 * for onPostExecute. publishProgress routes values to onProgressUpdate on the main thread the same
 * way.
 */
package com.example.gumastha;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    private ExecutorService executor;
    private Handler handler;


    protected AsyncTaskExecutorService() {
        // There is one daemon worker per instance, so jobs on the same instance run one at a time
        // in submission order. The thread never keeps the process alive.
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
    }


    public ExecutorService getExecutor(){
        return this.executor;
    }


    public Handler getHandler() {
        if (this.handler == null) {
            synchronized (AsyncTaskExecutorService.class) {
                // The Handler is bound to the main looper, so everything posted through it runs on
                // the UI thread.
                this.handler = new Handler(Looper.getMainLooper());
            }
        }
        return this.handler;
    }

    public void publishProgress(Progress progress) {
        this.getHandler().post(() -> onProgressUpdate(progress));
    }

    public void execute() {
        this.execute(null);
    }

    public void execute(Params params) {

        this.getHandler().post(() -> {

            onPreExecute();

            // After shutDown the executor rejects new work, so an execute posted afterwards fails
            // here on the main thread.
            this.executor.execute(() -> {

                Result result = doInBackground(params);

                this.getHandler().post(() -> onPostExecute(result));

            });

        });

    }

    public void shutDown(){

        if(this.executor != null){
            this.executor.shutdownNow();
        }

    }

    public boolean isCancelled(){

        return this.executor == null || this.executor.isTerminated() || this.executor.isShutdown();

    }

    protected Result doInBackground(Params params) {
        // By default the input is handed back unchanged as the result.
        return (Result) params;
    }

    protected void onProgressUpdate(Progress progress) {}

    protected void onPreExecute() {}

    protected void onPostExecute(Result result) {}


}
