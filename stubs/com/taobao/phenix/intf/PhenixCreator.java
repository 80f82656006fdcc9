// Stand-in for the image loader's request: reads a file, content or http(s) URL on a worker thread,
// decodes it within the size limit, applies the processors and calls the success or failure listener
// on that worker thread.
package com.taobao.phenix.intf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.boot.AppContext;
import app.boot.BitmapProcessor;
import app.boot.FailPhenixEvent;
import app.boot.IPhenixListener;
import app.boot.SuccPhenixEvent;

public class PhenixCreator {

    private final Phenix phenix;
    private final String url;
    private View view;
    private int maxWidth;
    private int maxHeight;
    private BitmapProcessor[] processors;
    private IPhenixListener succListener;
    private IPhenixListener failListener;

    PhenixCreator(Phenix phenix, String url) {
        this.phenix = phenix;
        this.url = url;
    }

    /** Decoded images are scaled down by powers of two while still at least twice this size. */
    public PhenixCreator limitSize(View view, int width, int height) {
        this.view = view;
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    public PhenixCreator bitmapProcessors(BitmapProcessor... processors) {
        this.processors = processors;
        return this;
    }

    public PhenixCreator succListener(IPhenixListener listener) {
        this.succListener = listener;
        return this;
    }

    public PhenixCreator failListener(IPhenixListener listener) {
        this.failListener = listener;
        return this;
    }

    public void fetch() {
        phenix.workers.execute(this::run);
    }

    private void run() {
        Bitmap bitmap = null;
        try {
            bitmap = decode(read());
            if (bitmap != null && processors != null) {
                for (BitmapProcessor processor : processors) {
                    if (processor != null && bitmap != null) {
                        bitmap = processor.process(bitmap);
                    }
                }
            }
        } catch (Throwable e) {
            bitmap = null;
        }
        if (bitmap == null) {
            if (failListener != null) {
                failListener.onHappen(new FailPhenixEvent());
            }
            return;
        }
        if (succListener != null) {
            succListener.onHappen(new SuccPhenixEvent(new BitmapDrawable(resources(), bitmap)));
        }
    }

    private Context context() {
        if (view != null) {
            return view.getContext();
        }
        return AppContext.getInstance().getContext();
    }

    private Resources resources() {
        Context context = context();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private byte[] read() throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                return null;
            }
            in = conn.getInputStream();
        } else if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else {
            Context context = context();
            if (context == null) {
                return null;
            }
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
