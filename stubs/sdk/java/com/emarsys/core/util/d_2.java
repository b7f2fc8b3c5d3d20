// Stand-in for an Emarsys SDK core utility (com.emarsys.core.util, obfuscated as d_2; the SDK is not
// served by any Maven registry). SafeProxyHandler reports a failed proxied call through a(): the
// error the target itself threw, unwrapped from its InvocationTargetException.
package com.emarsys.core.util;

import java.lang.reflect.InvocationTargetException;

public final class d_2 {

    private d_2() {
    }

    public static Throwable a(InvocationTargetException e) {
        return e.getCause() != null ? e.getCause() : e;
    }
}
