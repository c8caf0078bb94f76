/*
 * Changes or removes the user's profile picture. onCreate shows the current picture and wires
 * three buttons. Choose opens a picker, and onActivityResult reads the result into imageBytes and
 * previews it. Upload sends those bytes through sendPic, Base64-encoded and with the file's name.
 * Delete sends the request without an image. imageBytes and filePath are the state shared between
 * the picker result and the upload. On success the stored User is rebuilt with the picture name
 * from the reply, and the app restarts at ProfileActivity.
 */
package com.example.gumastha;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdProfilePic extends AppBaseActivity {

    /**
     * The request code onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    ImageView imageView;
    Uri filePath;
    byte[] imageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upd_profpic);
        setTitle("Change DP");

        imageView = findViewById(R.id.imageView);
        // An empty stored name falls back to "default.png" in the same client folder.
        String picpath = user.getProfPic().equals("") ? "default.png" : user.getProfPic();
        try {
            String url = "http://casetracker.example/admin/uploads/" + user.getClient() + "/profile/" + picpath;
            new ImageLoadTask(url, imageView).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.buttonChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

        findViewById(R.id.buttonUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageBytes stays null until a picked image has been read in onActivityResult.
                if (imageBytes == null) {
                    Toast.makeText(getApplicationContext(), "Please choose a picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendPic("upload");
            }
        });

        findViewById(R.id.buttonDelImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs no picked image; only the client, the username and the action are
                // sent.
                sendPic("delete");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a uri, leaves the previous choice in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                imageBytes = readImage(filePath);
                // The preview is decoded from the same bytes that will be uploaded, so it matches
                // what is sent.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The picked file's name: its display name, else the last segment of its uri
    private String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // index is -1 when the provider has no display-name column, and moveToFirst is false
            // for an empty result; either way the method falls back to the uri's last path
            // segment.
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst() && index >= 0) name = cursor.getString(index);
            cursor.close();
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    private byte[] readImage(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream in 8 KB chunks until read returns -1, so the whole file ends up held
        // in memory.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        in.close();
        return out.toByteArray();
    }

    private void sendPic(final String aedit) {

        class UploadPic extends AsyncTask<Void, Void, String> {

            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the spinner is visible for the
                // whole request.
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!obj.getBoolean("error")) {
                        // User only has a setter for prof, so a new User is built with every other
                        // field copied and only the picture name taken from the reply.
                        User newUser = new User(user.getClient(), user.getId(), user.getName(), user.getPhone(),
                                user.getLang(), user.getUsername(), user.getEmail(), user.getRole(), user.getProf(),
                                obj.getString("profpic"), user.getUserRating(), user.getEnabledon(),
                                user.getPassword(), user.getProfexist(), user.getRegfees());
                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(newUser);
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                        // Clears the task, so pressing back doesn't return here or to screens
                        // still showing the old picture.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        // On error the server's message is shown and the stored user is left
                        // unchanged.
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String, String> params = new HashMap<>();
                params.put("clientid", user.getClient());
                params.put("username", user.getUsername());
                params.put("aedit", aedit);
                if (aedit.equals("upload")) {
                    // Base64 grows the data by a third, so 300 bytes become 400 characters, and
                    // DEFAULT also inserts line breaks. The form encoding then escapes those
                    // breaks along with any '+' and '/'.
                    params.put("image", Base64.encodeToString(imageBytes, Base64.DEFAULT));
                    // getFileName queries the content resolver here, on the background thread.
                    params.put("imagename", getFileName(filePath));
                }
                return requestHandler.sendPostRequest("http://casetracker.example/mob/UpdProfilePic.php", params);
            }
        }
        UploadPic uploadPic = new UploadPic();
        uploadPic.execute();
    }
}
