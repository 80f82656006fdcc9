package com.brilevan.treasure.settings;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;

import com.brilevan.treasure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuFragmentTest {

    @Test
    public void inflatesTheProfileLayout() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DrawerMenuFragment fragment = new DrawerMenuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.findViewById(R.id.personal_login_container));
    }
}
