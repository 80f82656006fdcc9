/*
 * Loads an image through Phenix and blocks the calling thread until the load succeeds or fails,
 * then returns the decoded bitmap or null. A latch of count one is released by whichever listener
 * fires first. An AtomicReference carries the bitmap from that listener back to the waiting
 * caller. Optional processors taken from PushImageOptions are attached before fetch is called.
 */
package com.taobao.live.pushsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.live.base.log.TaoLog;
import com.taobao.phenix.compat.effects.RoundedCornersBitmapProcessor;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.boot.BitmapProcessor;
import app.boot.FailPhenixEvent;
import app.boot.IPhenixListener;
import app.boot.PhenixEvent;
import app.boot.SuccPhenixEvent;

public class BitmapFetcher {

    public static Bitmap fetchBitmap(Context context, String pic, PushImageOptions options) {
        CountDownLatch latch = new CountDownLatch(1);
        // Lets the listener hand the bitmap to the waiting thread; it stays null on failure or
        // when the event has no drawable.
        AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
        PhenixCreator creator = Phenix.instance()
                .load(pic)
                .limitSize(null, options.getWidth(), options.getHeight())
                .succListener(new IPhenixListener() {
                    @Override
                    public boolean onHappen(PhenixEvent event) {
                        return handleSuccess((SuccPhenixEvent) event);
                    }

                    public boolean handleSuccess(SuccPhenixEvent event) {
                        try {
                            if (event != null) {
                                BitmapDrawable drawable = event.getDrawable();
                                if (drawable != null) {
                                    bitmapRef.set(drawable.getBitmap());
                                }
                            }
                        } finally {
                            // Counting down in finally releases the waiting caller even if reading
                            // the drawable throws.
                            latch.countDown();
                        }

                        return false;
                    }

                })
                .failListener(new IPhenixListener() {
                    @Override
                    public boolean onHappen(PhenixEvent event) {
                        return handleFailure((FailPhenixEvent) event);
                    }

                    public boolean handleFailure(FailPhenixEvent event) {
                        latch.countDown();
                        return false;
                    }

                });

        // Both processors can be added: when rounded is true and radius is positive, the list
        // holds two entries, rounded first.
        List<BitmapProcessor> processors = new ArrayList<>();
        if (options.isRounded()) {
            processors.add(new com.taobao.phenix.compat.effects.a_2(context));
        }
        if (options.getRadius() > 0) {
            processors.add(new RoundedCornersBitmapProcessor(
                    options.getWidth(), options.getHeight(), options.getRadius(), 0));
        }
        // Processors are set only when at least one applies, so options with rounded false and
        // radius 0 change the image by the size limit alone.
        if (!processors.isEmpty()) {
            creator.bitmapProcessors(processors.toArray(new BitmapProcessor[processors.size()]));
        }
        creator.fetch();
        try {
            // Waits with no timeout; an interrupt is logged and the method returns whatever
            // bitmapRef holds at that moment, possibly null.
            latch.await();
        } catch (Throwable e) {
            TaoLog.Loge("PushSdk", "", e);
        }
        return bitmapRef.get();
    }
}
