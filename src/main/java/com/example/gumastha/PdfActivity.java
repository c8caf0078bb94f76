/*
 * Downloads a PDF into external storage and renders each of its pages as a bitmap in a vertical
 * layout. onCreate calls downloadFile, which subclasses override to choose the address and the
 * local path. startDownload creates the folder and starts DownloadFileTask. The state shared by
 * these steps is fileName, a path under external storage that the download writes and
 * displayFromSdcard reads.
 */
package com.example.gumastha;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class PdfActivity extends AppBaseActivity {

    ImageView pdfView;
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView = findViewById(R.id.pdfView);
        downloadFile();
    }

    // Downloads the document sent by ListChildTable
    protected void downloadFile() {
        // The case object only supplies the title; the "filename" extra is the address that gets
        // downloaded.
        CaseObject caseObject = (CaseObject) getIntent().getSerializableExtra("caseobj");
        setTitle("View Document(" + caseObject.casenumber + ")");
        fileName = "/download/sample_file.pdf";
        startDownload(getIntent().getStringExtra("filename"));
    }

    void startDownload(String url) {
        // DownloadFileTask writes into the download folder, so it has to exist
        new File(Environment.getExternalStorageDirectory() + "/download").mkdirs();
        new DownloadFileTask(this, url, fileName).startTask();
    }

    // Called by DownloadFileTask: renders every page, the first in pdfView, the others below it
    public void displayFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory() + fileName);
        // pdfView's parent must be a LinearLayout, because every page after the first is appended
        // to it.
        LinearLayout pages = (LinearLayout) pdfView.getParent();
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Keeps the page's aspect ratio at screen width. For example, a 612×792 page on a
                // 1080-pixel-wide screen gives a height of 1080*792/612 = 1397 pixels after
                // integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // render draws only the page content, so the white fill stops transparent areas
                // from showing through.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage call.
                page.close();
                ImageView imageView = pdfView;
                if (i > 0) {
                    imageView = new ImageView(this);
                    imageView.setAdjustViewBounds(true);
                    pages.addView(imageView);
                }
                imageView.setImageBitmap(bitmap);
            }
            renderer.close();
            fd.close();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to open the document", Toast.LENGTH_SHORT).show();
        }
    }
}
