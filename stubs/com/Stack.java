// Stand-in for a privacy wrapper library: reads system settings directly through the platform.
package com;

import android.content.ContentResolver;
import android.provider.Settings;

public class Stack {

    public static String secureGetString(ContentResolver cr, String name) {
        return Settings.Secure.getString(cr, name);
    }
}
