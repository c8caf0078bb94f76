/*
 * Opens a local file in another app through a content URI from this app's FileProvider, typed by
 * the file's extension.
 */
package com.example.gumastha;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileOpen {

    // Hands a downloaded file to a viewer app chosen by the file's type
    public static void openFile(Context context, File url) throws IOException {
        if (!url.exists()) {
            throw new FileNotFoundException(url.getPath());
        }
        // The authority must match a provider declared as the package name plus ".provider";
        // FileProvider rejects files outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", url);
        String name = url.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
