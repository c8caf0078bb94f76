/*
 * Renders a list of lawyers from a JSON array as rows of a table under an inflated header, all
 * inside the constructor. Each array element becomes one inflated row with four columns, each set
 * to a quarter of the physical screen width and filled with fields read from that element. Child
 * views are detached and re-appended, so each column's contents, and the columns within the row,
 * end up in the order the code adds them. The signed-in user, read from shared preferences,
 * supplies the client id used in profile image paths and in the review screen that each row's
 * review-count button opens.
 */
package com.example.gumastha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLawyer extends RelativeLayout {
    /**
     * Passed-in context, which is cast to Activity to read the display and used to start the
     * review screen, so it must be an Activity.
     */
    Context context;
    LayoutInflater mInflater;
    /**
     * Signed-in user whose client id goes into image paths and review intents.
     */
    User user;
    /**
     * Table from the header layout that receives one row per lawyer.
     */
    TableLayout lawyerLayout;

    /**
     * Throws JSONException if an element lacks any string field read below except userpic, and
     * construction fails at that row.
     */
    public ListLawyer(Context ctx, JSONArray lawyers) throws JSONException {
        super(ctx);
        this.context = ctx;
        this.mInflater = LayoutInflater.from(this.context);
        this.mInflater.inflate(R.layout.lawyer_header, this, true);
        user = SharedPrefManager.getInstance(LawyerList.getContext()).getUser();
        this.lawyerLayout = (TableLayout) this.findViewById(R.id.lawtablayout);
        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize counts the full physical screen; if the method is missing at runtime, the
        // size from getSize is used instead.
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError e) {
            // fall back when getRealSize is unavailable
            display.getSize(size);
        }
        int width = size.x;
        int n = lawyers.length();

        for (int i = 0; i < n; i++) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflated with no parent; the row is attached to the table only at the end of the
            // iteration.
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.lawyer_list, null);
            JSONObject jsonObject = lawyers.getJSONObject(i);


            LinearLayout linearLayout1 = (LinearLayout) tableRow.findViewById(R.id.ll_img);
            ViewGroup.LayoutParams params1 = linearLayout1.getLayoutParams();
            // Integer division gives every column the same width, e.g. 1080 px gives 270 px each,
            // with any remainder left unused.
            params1.width = width / 4;

            ImageView profileImageView = (ImageView) tableRow.findViewById(R.id.lawpic);
            // A failure to build or start the image load is only printed, so the row is still
            // built; userpic is the only field read with this tolerance.
            try {
                String imageUrl = "http://lawportal.example/admin/uploads/" + user.getClient() + "/profile/" + jsonObject.getString("userpic");
                new AppBaseActivity.ImageLoadTask(imageUrl, profileImageView).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView nameTextView = (TextView) tableRow.findViewById(R.id.lawername);
            nameTextView.setText(jsonObject.getString("fullname"));
            ((ViewGroup) nameTextView.getParent()).removeView(nameTextView);
            linearLayout1.addView(nameTextView);
            ((ViewGroup) profileImageView.getParent()).removeView(profileImageView);
            linearLayout1.addView(profileImageView);

            ((ViewGroup) linearLayout1.getParent()).removeView(linearLayout1);
            tableRow.addView(linearLayout1);

            LinearLayout linearLayout2 = (LinearLayout) tableRow.findViewById(R.id.ll_first);
            ViewGroup.LayoutParams params2 = linearLayout2.getLayoutParams();
            params2.width = width / 4;

            TextView stateTextView = (TextView) tableRow.findViewById(R.id.lawstate);
            stateTextView.setText("Residing: " + jsonObject.getString("state"));
            ((ViewGroup) stateTextView.getParent()).removeView(stateTextView);
            linearLayout2.addView(stateTextView);

            TextView distTextView = (TextView) tableRow.findViewById(R.id.lawdist);
            distTextView.setText(jsonObject.getString("district"));
            ((ViewGroup) distTextView.getParent()).removeView(distTextView);
            linearLayout2.addView(distTextView);

            TextView cityTextView = (TextView) tableRow.findViewById(R.id.lawcity);
            cityTextView.setText(jsonObject.getString("city"));
            ((ViewGroup) cityTextView.getParent()).removeView(cityTextView);
            linearLayout2.addView(cityTextView);

            ((ViewGroup) linearLayout2.getParent()).removeView(linearLayout2);
            tableRow.addView(linearLayout2);

            LinearLayout linearLayout3 = (LinearLayout) tableRow.findViewById(R.id.ll_second);
            ViewGroup.LayoutParams params3 = linearLayout3.getLayoutParams();
            params3.width = width / 4;

            TextView expTextView = (TextView) tableRow.findViewById(R.id.lawexp);
            expTextView.setText("Experiance: " + jsonObject.getString("experience") + "Years");
            ((ViewGroup) expTextView.getParent()).removeView(expTextView);
            linearLayout3.addView(expTextView);

            RatingBar lawStar = (RatingBar) tableRow.findViewById(R.id.lawstar);
            // Tints the third layer of the rating bar's progress drawable yellow; the cast needs a
            // LayerDrawable with at least three layers.
            LayerDrawable stars = (LayerDrawable) lawStar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            // star arrives as a string and is parsed as a float, e.g. "3.5" shows three and a half
            // stars.
            float star = Float.valueOf(jsonObject.getString("star"));
            lawStar.setRating(star);
            ((ViewGroup) lawStar.getParent()).removeView(lawStar);
            linearLayout3.addView(lawStar);

            TextView expertTextView = (TextView) tableRow.findViewById(R.id.lawexpert);
            expertTextView.setText(jsonObject.getString("expert"));
            ((ViewGroup) expertTextView.getParent()).removeView(expertTextView);
            linearLayout3.addView(expertTextView);

            ((ViewGroup) linearLayout3.getParent()).removeView(linearLayout3);
            tableRow.addView(linearLayout3);

            LinearLayout linearLayout4 = (LinearLayout) tableRow.findViewById(R.id.ll_third);
            ViewGroup.LayoutParams params4 = linearLayout4.getLayoutParams();
            params4.width = width / 4;

            TextView lawAbout = (TextView) tableRow.findViewById(R.id.lawabout);
            lawAbout.setText(jsonObject.getString("about"));
            ((ViewGroup) lawAbout.getParent()).removeView(lawAbout);
            linearLayout4.addView(lawAbout);

            TextView lawWork = (TextView) tableRow.findViewById(R.id.lawworkload);
            lawWork.setText("Workload: " + jsonObject.getString("workload"));
            ((ViewGroup) lawWork.getParent()).removeView(lawWork);
            linearLayout4.addView(lawWork);


            Button reviewCount = (Button) tableRow.findViewById(R.id.lawreviewcount);
            reviewCount.setText(jsonObject.getString("reviewcount"));
            // Exactly "0" disables the button, so lawyers with no reviews cannot open the review
            // screen; any other text, e.g. "12", enables it.
            if (jsonObject.getString("reviewcount").equals("0")) {
                reviewCount.setEnabled(false);
            } else {
                reviewCount.setEnabled(true);
            }
            // Copied into a final local so each row's listener keeps its own lawyer's username.
            final String lawyername = jsonObject.getString("username");
            reviewCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the review screen for this lawyer, passing the username and the
                    // signed-in user's client id as extras.
                    Intent intent = new Intent(context, UserReview.class);
                    intent.putExtra("username", lawyername);
                    intent.putExtra("clientid", user.getClient());
                    context.startActivity(intent);

                }
            });
            ((ViewGroup) reviewCount.getParent()).removeView(reviewCount);
            linearLayout4.addView(reviewCount);

            ((ViewGroup) linearLayout4.getParent()).removeView(linearLayout4);
            tableRow.addView(linearLayout4);

            // The row is added only once complete, so rows appear in the table in array order.
            this.lawyerLayout.addView(tableRow);


        }
    }
}
