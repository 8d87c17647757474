// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: the
// cookie store switch; a disabled store keeps no cookie.
package com.a.a.c;

import android.content.Context;

public class d {
    public boolean enabled = true;

    public d(Context context) {
    }

    public d a(boolean enable) {
        enabled = enable;
        return this;
    }
}
