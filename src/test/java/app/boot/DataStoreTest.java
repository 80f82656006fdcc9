package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Before
    public void attach() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsValuesPerSegmentInPreferences() {
        DataStore.putString("seg_a", "key", "one");
        DataStore.putInt("seg_a", "count", 7);
        DataStore.putLong("seg_b", "key", 9L);

        SharedPreferences fresh = RuntimeEnvironment.getApplication()
                .getSharedPreferences("seg_a", Context.MODE_PRIVATE);
        assertEquals("one", fresh.getString("key", null));
        assertEquals(7, fresh.getInt("count", 0));
        assertEquals("one", DataStore.getString("seg_a", "key"));
        // The same key in another segment is a separate value.
        assertNull(DataStore.getString("seg_c", "key"));
        assertEquals(9L, DataStore.getLong("seg_b", "key", 0L));
        assertEquals(3, DataStore.getInt("seg_b", "count", 3));
    }
}
