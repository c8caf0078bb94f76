/*
 * Lists the reviews of the user named in the starting intent. onCreate reads the username and
 * client id extras, and getReviews shows a spinner and posts both from a background task. On
 * success, showReviews inflates one table row per review, sizes its columns to the screen, and
 * fills in the reviewer's name, picture, star rating, date, case, category and comments. Each
 * reviewer's picture is fetched by its own ImageLoadTask from the client's profile folder.
 */
package com.example.gumastha;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReview extends AppBaseActivity {

    ProgressDialog mProgressBar;
    TableLayout reviewLayout;
    /**
     * Taken from the "username" extra, so it names the reviewed user, not the signed-in one.
     */
    String lawyerName;
    String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = new ProgressDialog(this);
        setContentView(R.layout.review_header);
        setTitle("Reviews");
        reviewLayout = (TableLayout) findViewById(R.id.revtablayout);
        lawyerName = getIntent().getStringExtra("username");
        clientId = getIntent().getStringExtra("clientid");

        getReviews();
    }

    // One row of review_details for each review, its three columns a third of the screen each
    private void showReviews(JSONArray reviews) throws JSONException {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The full display width in pixels: 1080 gives three 360-pixel columns, and 1000 gives 333
        // each after integer division.
        int width = size.x;

        for (int i = 0; i < reviews.length(); i++) {
            JSONObject jsonObject = reviews.getJSONObject(i);
            // Inflated without a parent, so the row's own layout params from the XML are dropped
            // and the table's defaults apply once it is added.
            TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.review_details, null);

            int[] columns = {R.id.ll_reviewimg, R.id.ll_reviewfirst, R.id.ll_reviewsecond};
            for (int column : columns) {
                ViewGroup.LayoutParams params = ((LinearLayout) tableRow.findViewById(column)).getLayoutParams();
                // Changes the params object the column already holds; the new width takes effect
                // when the row is first laid out.
                params.width = width / 3;
            }

            ((TextView) tableRow.findViewById(R.id.reviewername)).setText(jsonObject.getString("reviewer"));
            ImageView reviewerPic = (ImageView) tableRow.findViewById(R.id.reviewerpic);
            // An empty picture name falls back to "default.png".
            String picpath = jsonObject.getString("reviewerpic").equals("") ? "default.png" : jsonObject.getString("reviewerpic");
            try {
                String imageUrl = "http://lawoffice.example/admin/uploads/" + clientId + "/profile/" + picpath;
                new ImageLoadTask(imageUrl, reviewerPic).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((RatingBar) tableRow.findViewById(R.id.reviewstar)).setRating((float) jsonObject.getDouble("star"));
            ((TextView) tableRow.findViewById(R.id.reviewdate)).setText(jsonObject.getString("date"));
            ((TextView) tableRow.findViewById(R.id.reviewcase)).setText("Case: " + jsonObject.getString("casenum"));
            ((TextView) tableRow.findViewById(R.id.reviewcat)).setText(jsonObject.getString("category"));
            ((TextView) tableRow.findViewById(R.id.revcomments)).setText(jsonObject.getString("comments"));

            // A missing key in any review throws out of the loop. Rows added before it stay, and
            // the exception is caught in onPostExecute.
            reviewLayout.addView(tableRow);
        }
    }

    private void getReviews() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Reviews..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        class GetReviews extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so the dialog closes even when the reply can't be read.
                mProgressBar.hide();
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        showReviews(obj.getJSONArray("review"));
                    } else {
                        Toast.makeText(getApplicationContext(), "Review Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", clientId);
                params.put("username", lawyerName);
                return requestHandler.sendPostRequest("http://lawoffice.example/mob/GetReview.php?", params);
            }
        }
        GetReviews getReviews = new GetReviews();
        // The thread pool lets this task run alongside other AsyncTasks instead of queuing behind
        // them.
        getReviews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
