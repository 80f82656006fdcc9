// Stand-in for the image loader's entry point: load(url) gives a request that is fetched on a
// worker thread (see PhenixCreator).
package com.taobao.phenix.intf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Phenix {

    private static final Phenix INSTANCE = new Phenix();

    final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "phenix-worker");
        t.setDaemon(true);
        return t;
    });

    public static Phenix instance() {
        return INSTANCE;
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(this, url);
    }
}
