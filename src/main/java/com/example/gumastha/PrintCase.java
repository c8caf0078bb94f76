/*
 * Reuses PdfActivity to download and show a case print-out, overriding only the title, the local
 * path and the address.
 */
package com.example.gumastha;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrintCase extends PdfActivity {

    // Downloads the case print-out; PdfActivity shows it
    @Override
    protected void downloadFile() {
        Intent i = getIntent();
        setTitle("Print Case(" + i.getStringExtra("case") + ")");
        fileName = "/download/printcase.pdf";
        try {
            // Each extra is URL-encoded, so a case number "OS 45/7" is sent as "OS+45%2F7".
            startDownload("http://lawdesk.example/mob/PrintCase.php?clientid=" + URLEncoder.encode(i.getStringExtra("client"), "UTF-8")
                    + "&username=" + URLEncoder.encode(i.getStringExtra("userid"), "UTF-8")
                    + "&casenum=" + URLEncoder.encode(i.getStringExtra("case"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
