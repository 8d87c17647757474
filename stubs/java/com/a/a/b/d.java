// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: the
// response cache switch; a disabled cache stores nothing.
package com.a.a.b;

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
