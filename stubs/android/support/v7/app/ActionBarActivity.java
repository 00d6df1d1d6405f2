/** Stand-in for the Android support library's ActionBarActivity: a plain framework Activity. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {
    public ActionBar getSupportActionBar() {
        // Returns the framework ActionBar, not the support library's own ActionBar type.
        return getActionBar();
    }
}
