/*
 * Attaches a document to a case: it reads the case from the launching intent, loads document types
 * from the server into a spinner in the background, lets the user pick a file through the system
 * chooser, and sends the file with the case fields as a multipart upload. onActivityResult keeps
 * the picked content URI in filePath, and getPath turns it into a filesystem path for both the
 * preview WebView and the upload. uploadMultipart needs a loaded document type and a picked file,
 * so the type request must have finished and a file been chosen before Add does anything. After
 * starting the upload it opens ExpandTable for the same case and closes itself.
 */
package com.example.gumastha;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDocs extends AppBaseActivity {

    Button addButton;
    Button cancelButton;
    TextView userName;
    TextView caseNum;
    Spinner docType;
    Spinner docDisplay;
    CaseObject caseObject;
    User user;
    /**
     * Content URI from the last successful pick; it stays null until then, and uploadMultipart
     * treats null as no file chosen.
     */
    private Uri filePath;
    ProgressDialog mProgressBar;
    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private int PICK_FILE_REQUEST = 1;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Document type names from the server, filled by the background request; it stays null until a
     * successful response arrives.
     */
    String[] typeArray;
    /**
     * Choices for the show-to-client spinner; the selected value is sent as adisplay.
     */
    String[] clientdisplay={"Y","N"};
    private Bitmap bitmap;
    /**
     * WebView that previews the picked file through an HTML img tag.
     */
    private WebView imageView;
    EditText docDescr;
    EditText docFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar=new ProgressDialog(this);
        // Logged-in user whose username is sent as awho with each upload.
        user = SharedPrefManager.getInstance(this).getUser();

        // The answer to this request arrives later in onRequestPermissionsResult, so onCreate
        // carries on whether or not access is granted.
        requestStoragePermission();

        // The case must be passed as the serializable extra caseobject, because its casenumber is
        // read just below and its fields fill the views and upload parameters.
        caseObject = (CaseObject)getIntent().getSerializableExtra("caseobject");
        // Starting the request before setContentView works because the spinner is only touched in
        // onPostExecute, which runs on the main thread and so cannot run until onCreate has
        // returned and docType is assigned.
        getDocType();
        setTitle("Add Docs(" + caseObject.casenumber + ")");
        setContentView(R.layout.add_docs);

        userName = (TextView)findViewById(R.id.tvUsername);
        caseNum = (TextView)findViewById(R.id.tvTextCase);
        docType = (Spinner)findViewById(R.id.evDocType);
        docDisplay = (Spinner)findViewById(R.id.evDocDisplay);

        addButton = (Button)findViewById(R.id.bAddDoc);
        cancelButton = (Button)findViewById(R.id.bCancelDoc);

        // The display spinner is filled from the fixed Y/N array, so it always has a selection,
        // unlike docType, which depends on the server.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,clientdisplay);
        docDisplay.setPrompt("Show to client(Y/N)");
        docDisplay.setAdapter(adapter);

        docDescr = (EditText) findViewById(R.id.evDocMessage);
        imageView = (WebView) findViewById(R.id.imageView);

        userName.setText(caseObject.username);
        caseNum.setText(caseObject.casenumber);

        // Add starts the upload and Cancel closes the screen without sending anything.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMultipart();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bDocFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

    }
    /**
     * Fetches the document types for this case's client and fills the docType spinner with them.
     */
    private void getDocType() {
        class GetDocType extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    int index=0;
                    //converting response to json object
                    JSONObject obj = new JSONObject(s);

                    // The response is a JSON object with a boolean error flag and, when false, a
                    // doctypes array of objects that each hold a doctype string; for example, two
                    // entries give a two-item spinner.
                    if (!obj.getBoolean("error")) {

                        JSONArray myjsonarray = obj.getJSONArray("doctypes");

                        // Sized to the JSON array so each index matches its position; an entry
                        // that fails to parse is logged and left null.
                        typeArray = new String[myjsonarray.length()];

                        for (index = 0; index < myjsonarray.length(); index++) {
                            try {
                                JSONObject jsonObject = myjsonarray.getJSONObject(index);
                                typeArray[index]= jsonObject.getString("doctype");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddDocs.this,
                                android.R.layout.simple_spinner_dropdown_item, typeArray);
                        docType.setAdapter(adapter);
                        docType.setPrompt("Document Type:");
                    }
                    else {
                        // When the server reports an error or the reply is not valid JSON, the
                        // spinner gets no adapter, so its selection stays null and uploadMultipart
                        // refuses to run.
                        Toast.makeText(getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Doctype Retrieve failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... v) {
                try {
                    // Waits two seconds before the request is sent; an interruption is only logged
                    // and the request still goes out.
                    Thread.sleep(2000);
                }
                catch (InterruptedException ie){
                    ie.printStackTrace();
                }

                RequestHandler rh = new RequestHandler();

                HashMap<String, String> params = new HashMap<>();
                // The server selects the types by the case's client id.
                params.put("clientid", String.valueOf(caseObject.client));

                String res = rh.sendPostRequest("http://portal.example/mob/GetDocType.php?", params);

                return res;
            }
        }

        GetDocType docTypes = new GetDocType();
        // Running on the thread pool executor keeps this request from queueing behind tasks on
        // AsyncTask's default serial executor.
        docTypes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Checks the inputs, queues a multipart upload of the picked file with the case fields, and
     * moves to the case's ExpandTable screen.
     */
    public void uploadMultipart() {
        // A null type means the type list has not loaded or came back empty; a null filePath means
        // no file was picked.
        if (docType.getSelectedItem() == null || filePath == null) {
            Toast.makeText(getApplicationContext(), "Please choose the document type and file", Toast.LENGTH_SHORT).show();
            return;
        }
        String atype = docType.getSelectedItem().toString().trim();
        String adisplay = docDisplay.getSelectedItem().toString().trim();
        String asubject = docDescr.getText().toString().trim();

        //getting the actual path of the file
        String path = getPath(filePath);
        // Both buttons are disabled before the request is built, so a second upload cannot start
        // and the screen cannot be left midway; the catch below enables them again.
        addButton.setEnabled(false);
        addButton.setBackgroundColor(Color.LTGRAY);
        cancelButton.setEnabled(false);
        cancelButton.setBackgroundColor(Color.LTGRAY);

        try {
            // The random id names this upload to the upload service. The request sends the file
            // under the field afile with the client, user name, type, case number, description,
            // uploader and display flag, shows the library's default notification and allows up to
            // two retries.
            String uploadId = UUID.randomUUID().toString();

            //Creating a multi part request
            new MultipartUploadRequest(this, uploadId, "https://portal.example/sendattach.php?")
                    .addFileToUpload(path, "afile") //Adding file
                    .addParameter("aclient", String.valueOf(caseObject.client))
                    .addParameter("aname", caseObject.username)
                    .addParameter("atype", atype)
                    .addParameter("acase", caseObject.casenumber)
                    .addParameter("asubject", asubject)
                    .addParameter("awho", user.getUsername())
                    .addParameter("adisplay", adisplay)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .startUpload(); //Starting the upload
            // startUpload hands the request to the upload service and returns, so this toast and
            // the navigation follow at once rather than after the server replies.
            Toast.makeText(getApplicationContext(), "Document uploaded", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(), ExpandTable.class);
            intent.putExtra("caseobject", caseObject);
            startActivity(intent);
            finish();
        } catch (Exception exc) {
            // Any error while building or starting the request shows its message and enables the
            // buttons again so the user can try again.
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            addButton.setEnabled(true);
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Opens the system chooser for openable content. The type is set to any so that
     * EXTRA_MIME_TYPES does the filtering, limiting the choice to images, PDF, Word, PowerPoint,
     * Excel and plain text.
     */
    private void showFileChooser() {

        String[] mimeTypes =
                {"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint",
                        "application/vnd.ms-excel", "text/plain"
                };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The chosen file comes back to onActivityResult under PICK_FILE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), PICK_FILE_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this chooser that carries a URI is accepted; a cancelled
        // pick leaves the earlier filePath as it was.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            String path = getPath(filePath);
            // decodeFile returns null for files that are not images, such as a PDF.
            bitmap = BitmapFactory.decodeFile(path);


            String picturePath= "file://"+path;
            String tableStyleTag= "height=\"130px\"width=\"100%\"";

            String imgt="<tr><td> File content : </td><img src=\""+picturePath+"\""+tableStyleTag+"></tr>";
             imageView.loadDataWithBaseURL("", imgt, "text/html", "utf-8", "");
        }
    }

    // Finds the file path by matching the picked file's display name against MediaStore files, else copies the picked file
    public String getPath(Uri uri) {

        String displName="";
        // Reads the picked URI's display name from its first row, which is later compared against
        // MediaStore paths.
        Cursor cursor = getContentResolver().query( uri, null, null, null, null);
        cursor.moveToFirst();

        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        displName = cursor.getString(column_index);

        String with = cursor.getString( 0 );

        // Keeps the text after the last colon of the first column, for example 42 from image:42.
        String displayName=with.substring(with.lastIndexOf( ":" ) + 1);

        cursor.close();

        // MIME types for the fifteen accepted extensions, looked up in the platform's extension
        // table; each fills one placeholder of the selection below.
        String mimepdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String mimedoc = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String mimedocx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String mimexls = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String mimexlsx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String mimeppt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String mimepptx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String mimetxt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        String mimertx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("rtx");
        String mimertf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("rtf");
        String mimehtml = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
        String mimepng = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
        String mimebmp = MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp");
        String mimejpg = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        String mimegif = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");

        String path="";
        // Queries the external MediaStore files table and reads each file's path (DATA) and
        // display name.
        Uri filesUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME
        };
        // Return only files with one of the supported mime types
        String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        // The arguments match the fifteen placeholders one for one, so adding a type needs both
        // another OR clause and another argument here.
        String[] selectionArgsMimeType = new String[]{
                mimepdf, mimedoc, mimedocx,
                mimexls, mimexlsx, mimeppt,
                mimepptx, mimetxt, mimertx,
                mimertf, mimehtml, mimepng,
                mimebmp, mimejpg, mimegif};

        Cursor filesCursor = getContentResolver().query(
                filesUri,
                projection,
                selectionMimeType,
                selectionArgsMimeType,
                null);

        // Counts the MediaStore files whose last path segment equals the picked display name; for
        // example, /sdcard/Download/a.pdf matches a.pdf. When exactly one matches, its path is the
        // result.
        int found = 0;
        while (filesCursor.moveToNext()) {
            String doc = filesCursor.getString(filesCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

            if(doc != null && doc.length() > 0) {
                int lastIndex = doc.lastIndexOf("/");
                if(lastIndex != -1) {
                    if (doc.substring(lastIndex + 1, doc.length()).equals(displName)) {
                        path = doc;
                        found++;
                    }
                }
            }
        }
        filesCursor.close();
        // Another provider's file, or several files of that name: upload a copy of the picked file itself
        if (found != 1) {
            // The copy goes in the app cache under the display name's last segment and replaces
            // any earlier copy with that name; if reading or writing fails, the result is the
            // empty string.
            File copy = new File(getCacheDir(), new File(displName).getName());
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                path = copy.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                path = "";
            }
        }

        // Returns the MediaStore path when exactly one file matched, otherwise the cache copy's
        // path, or the empty string if copying failed.
        return path;
    }


    private void requestStoragePermission(){
        // Stops early when read access is already granted. Otherwise the rationale check's return
        // value is not used, so the request is made whenever the permission is missing.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Permission already granted
            return;
        }

        //If the app has not the permission then asking for the permission
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only reports the user's answer in a toast; a denial neither retries nor blocks the
        // screen.
        if(requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Checks the form fields in order, then posts the case fields without any file to the
     * attachment endpoint in the background and shows the server's reply in a toast.
     */
    private void addDocument(){
        final String clientid = caseObject.client;
        final String username = userName.getText().toString();
        final String casenum = caseNum.getText().toString();
        final String doctype = docType.getSelectedItem().toString();
        final String docdisp = docDisplay.getSelectedItem().toString();
        final String docdescr = docDescr.getText().toString();
        final String fileName = docFilename.getText().toString();

        // For an empty spinner value, the selected item's view gets an error mark, red text and
        // replaced text, the spinner takes focus, and nothing is sent.
        if (TextUtils.isEmpty(doctype)) {
            TextView errorText = (TextView) docType.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this
            // is an error
            errorText.setText("my actual error text");//changes the selected
            // item text to this
            docType.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(docdisp)) {
            TextView errorText = (TextView) docDisplay.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this
            // is an error
            errorText.setText("my actual error text");//changes the selected
            // item text to this
            docDisplay.requestFocus();
            return;
        }
        // The description and the file name must be non-empty; the first empty field gets the
        // error and focus.
        if (TextUtils.isEmpty(docdescr)) {
            docDescr.setError("Please enter Document Description");
            docDescr.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(fileName)) {
            docFilename.setError("Please enter File Name");
            docFilename.requestFocus();
            return;
        }

        class NewDocs extends AsyncTask<Void, Void, String> {
            ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar is looked up when the task starts and hidden again in
                // onPostExecute.
                progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                // The server's raw response text is shown as it is.
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                RequestHandler rh = new RequestHandler();

                HashMap<String, String> params = new HashMap<>();
                params.put("aclient", String.valueOf(clientid));
                params.put("aname", username);
                params.put("atype", doctype);
                params.put("acase", casenum);
                params.put("asubject", docdescr);
                params.put("awho", user.getUsername());
                params.put("adisplay", docdisp);

                String result = rh.sendPostRequest("https://portal.example/sendattach.php?", params);

                return result;
            }
        }

        NewDocs new_docs = new NewDocs();
        // execute runs this task on AsyncTask's default serial executor.
        new_docs.execute();
    }
}
