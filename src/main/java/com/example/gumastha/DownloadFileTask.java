/*
 * Downloads one URL to a file under external storage, then asks the screen that started it to show
 * the file. startTask runs GetTask, which shows a non-cancelable spinner, copies the bytes in the
 * background, then hides the spinner. On failure it toasts the error text; otherwise it calls
 * displayFromSdcard on the caller. A null result means success.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AppBaseActivity {

    public static final String TAG="DownloadFileTask";
    private Context context;
    private GetTask contentTask;
    private String url;
    private String fileName;


    ProgressDialog mProgressBar;


    /**
     * The context is both the dialog's host and the object onPostExecute calls back into.
     */
    public DownloadFileTask(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName=fileName;
        mProgressBar = new ProgressDialog(context);

    }

    public void startTask() {
        doRequest();
    }




    private void doRequest() {
        contentTask = new GetTask();
        contentTask.execute();
    }



    private class GetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Used to get the visual feedback to user
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage("Wait while processing..");
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressBar.show();

        }


        @Override
        protected String doInBackground(String... args) {

            try {
                Log.d(TAG, "url = " + url);
                URL u = new URL(url);
                URLConnection conn = u.openConnection();

                conn.connect();

                // input stream to read file - with 8k buffer
                try (InputStream input = new BufferedInputStream(u.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()
                        + fileName)) {


                byte data[] = new byte[1024];

                int count;

                // read returns up to 1024 bytes, or -1 at end of stream. Writing exactly count
                // bytes keeps a short final read from adding stale buffer bytes.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                }

            }catch (Exception e) {
                Log.e("Error: ", String.valueOf(e));
                // Any exception while connecting, reading or writing yields this message instead
                // of null.
                return "Download failed";
            }

            return null;

        }


        protected void onPostExecute(String result) {

            //Dismiss the progress bar after completion
            mProgressBar.hide();
            // a failed download leaves nothing new to show
            if (result != null) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                return;
            }

            // The caller is matched by exact simple class name, so a subclass of one of these
            // screens, or any other context, gets no callback.
            String cls = context.getClass().getSimpleName();

            switch(cls)
            {
                case "PdfActivity":
                    ((PdfActivity)context).displayFromSdcard();
                    break;
                case "PrintCase":
                    ((PrintCase)context).displayFromSdcard();
                    break;
                case "ExpandTable":
                    ((ExpandTable)context).displayFromSdcard();
                    break;
            }
        }
    }
}
