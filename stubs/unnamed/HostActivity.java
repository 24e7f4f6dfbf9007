// Stand-in for AndroidX activity's ComponentActivity: MainActivity uses only what Activity has.
package unnamed;

import android.app.Activity;

public class HostActivity extends Activity {
}
