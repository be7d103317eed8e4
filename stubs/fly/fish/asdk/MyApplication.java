// Stand-in for the 17wan channel SDK: its Application base class. The real one prepares the SDK
// process; this one only passes the base context on.
package fly.fish.asdk;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
