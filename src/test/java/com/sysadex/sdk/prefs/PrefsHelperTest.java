/*
 * Checks PrefsHelper's read-back under Robolectric. A stored string comes back, and a missing key
 * gives "" for strings and 0 for ints. Reading a key that holds a string as an int also gives 0
 * rather than throwing the ClassCastException that SharedPreferences.getInt would.
 */
package com.sysadex.sdk.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void storedStringsReadBackAndMissingOrWrongTypesGiveDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = PrefsHelper.getInstance();
        prefs.putString(context, "fission", "token", "abc");
        assertEquals("abc", prefs.getString2(context, "fission", "token"));
        assertEquals("", prefs.getString2(context, "fission", "missing"));
        assertEquals(0, prefs.getInt2(context, "fission", "missing"));
        assertEquals(0, prefs.getInt2(context, "fission", "token"));
    }
}
