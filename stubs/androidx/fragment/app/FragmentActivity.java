// Stand-in for androidx.fragment's FragmentActivity: Maven Central serves that library only as an
// AAR that needs R classes of the Android Gradle build. No fragment is used here, so it is an Activity.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Empty here, unlike androidx's class, which adds fragment hosting such as
 * getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
