/*
 * Shows one image full screen, titled with the case number from the "caseobj" extra, while
 * ImageLoadTask loads the "fullurl" extra into the ImageView found after setContentView.
 */
package com.example.gumastha;

import android.os.Bundle;
import android.widget.ImageView;

public class ViewFullImage extends AppBaseActivity {

    ImageView imageViewFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaseObject caseObject = (CaseObject) getIntent().getSerializableExtra("caseobj");
        setTitle("View Image(" + caseObject.casenumber + ")");
        setContentView(R.layout.activity_view_full_image);
        imageViewFull = findViewById(R.id.imageViewFull);
        new ImageLoadTask(getIntent().getStringExtra("fullurl"), imageViewFull).execute();
    }
}
