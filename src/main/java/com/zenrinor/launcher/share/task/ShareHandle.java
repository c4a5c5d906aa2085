/*
 * start sends 1, then either uses url directly when it names an existing file, or queues a Volley
 * image request tagged with this handle. A response is saved to a file and sent, while an error
 * sends null, which shows a failure toast. send always ends by sending 2. cancel sets a flag that
 * turns any later send into a no-op, drops queued requests with this tag, and sends 2.
 */
package com.zenrinor.launcher.share.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.theme.clash_of_kings.R;

import java.io.File;

/**
 * one share under way: the image is downloaded (or taken from the device when url is a file),
 * saved under ZenriNor/share and sent with the text to the app's activity; the handler, when
 * given, gets 1 as it starts and 2 when it is over
 */
public class ShareHandle {

    private final Context context;
    private final String packageName;
    private final String className;
    private final String text;
    private final String url;
    private final Handler handler;
    /**
     * Set by cancel and checked only in send, so a cancel after send has run does not undo the
     * share.
     */
    private boolean cancelled;

    public ShareHandle(Context context, String packageName, String className, String text, String url, Handler handler) {
        this.context = context;
        this.packageName = packageName;
        this.className = className;
        this.text = text;
        this.url = url;
        this.handler = handler;
    }

    public void start() {
        notifyHandler(1);
        // A local path skips the download, and that file is shared as it is.
        if (new File(url).isFile()) {
            send(new File(url));
            return;
        }
        // Max width and height of 0 let the bitmap decode at full size.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Always written as share.jpg in the same folder, so each download overwrites the
                // last. A null result from saving leads to the failure toast.
                send(FileUtils.saveBitmap(response, "ZenriNor/share", "share.jpg"));
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                send(null);
            }
        });
        // The tag is what lets cancel remove this request from the queue.
        request.setTag(this);
        ImageLoaderHelper.getInstance(context).addToRequestQueue(request);
    }

    private void send(File image) {
        // A response that arrives after cancel is ignored, so the handler gets no second 2 from
        // here.
        if (cancelled) {
            return;
        }
        if (image == null) {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The file is exposed through a FileProvider whose authority is the app's package name
            // plus ".share". The read permission flag lets the receiving app open the uri.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", image);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A named target gets an explicit intent; an empty target goes through the system
            // chooser with no title.
            if (packageName != null) {
                intent.setClassName(packageName, className);
            } else {
                intent = Intent.createChooser(intent, null);
            }
            BitmapUtils.startActivitySafely(context, intent);
        }
        notifyHandler(2);
    }

    public void cancel(String reason) {
        Log.d("ShareHandle", "cancel: " + reason);
        cancelled = true;
        ImageLoaderHelper.cancelAll(this, context);
        notifyHandler(2);
    }

    private void notifyHandler(int what) {
        // A null handler, which is what ShareDialog passes, means no progress messages are sent.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
