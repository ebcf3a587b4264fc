/*
 * Checks that a Persistence table keeps its keys per table name and that any Context can read them
 * back. A value set through an activity is read through the application, and a second table name
 * does not see it. Removing the key empties the table for both contexts.
 */
package com.telnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    @Test
    public void storesKeysPerTableForEveryContext() {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Persistence table = new Persistence("settings");

        assertTrue(table.SetString(activity, "name", "telnebex"));
        assertEquals("telnebex", table.GetString(app, "name"));
        assertTrue(table.ContainsKey(app, "name"));
        assertArrayEquals(new String[]{"name"}, table.GetAllKey(app));
        // A table named "other" sees nothing written to "settings".
        assertFalse(new Persistence("other").ContainsKey(app, "name"));

        assertTrue(table.RemoveKey(app, "name"));
        assertNull(table.GetString(activity, "name"));
        // After RemoveKey, GetAllKey gives an empty array, not null.
        assertEquals(0, table.GetAllKey(activity).length);
    }
}
