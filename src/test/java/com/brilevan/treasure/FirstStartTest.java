package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brilevan.treasure.base.app.ProvisionState;
import com.brilevan.treasure.home.HomeActivity;
import com.brilevan.treasure.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A first start: the splash asks for consent; accepting provisions the app, boots it through
 * DtApplication.onProvisioned and opens Home; the next start goes straight to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @After
    public void finish() {
        BootRun.finishAll();
    }

    @Test
    public void consentProvisionsBootsAndOpensHome() throws Exception {
        SplashActivity splash = BootRun.start(SplashActivity.class);
        BootRun.advance(3000);
        assertNull(BootRun.followNext());
        assertEquals(-1, BootRun.indexOf(BootRun.tasks(), "kt"));
        View accept = splash.findViewById(R.id.dt_provision_accept);
        assertNotNull(accept);

        accept.performClick();
        assertTrue(ProvisionState.isProvisioned());
        assertTrue(BootRun.tasks().contains("kt@" + Thread.currentThread().getName()));
        BootRun.advance(2000);
        Activity home = BootRun.followNext();
        assertTrue(home instanceof HomeActivity);
        // The idle groups follow once Home is idle, as on a provisioned start.
        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kl") >= 0, 20000));

        SplashActivity next = BootRun.start(SplashActivity.class);
        assertNull(next.findViewById(R.id.dt_provision_accept));
        BootRun.advance(1000);
        assertTrue(BootRun.followNext() instanceof HomeActivity);
    }
}
