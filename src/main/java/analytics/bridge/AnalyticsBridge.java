/*
 * Adapts a t2_2 instance to the l7_2 interface. Every overridden method passes its arguments
 * unchanged to one method of the held delegate and returns that method's result, if any. It adds
 * no checks or state of its own.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;
import com.google.android.gms.measurement.internal.l7_2;

import java.util.List;
import java.util.Map;

public final class AnalyticsBridge implements l7_2 {
    /**
     * This is the only target of every call. It is fixed at construction and not checked for null,
     * so a null delegate throws NullPointerException on the first call.
     */
    public final t2_2 delegate;

    public AnalyticsBridge(t2_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int a(String str) {
        return this.delegate.m(str);
    }

    @Override
    public final long b() {
        return this.delegate.n();
    }

    /**
     * The override letters do not match the delegate's method names (d goes to y, c goes to x, k
     * goes to C), so read each override by its body.
     */
    @Override
    public final Map d(String str, String str2, boolean z) {
        return this.delegate.y(str, str2, z);
    }

    @Override
    public final List c(String str, String str2) {
        return this.delegate.x(str, str2);
    }

    @Override
    public final void e(Bundle bundle) {
        this.delegate.c(bundle);
    }

    @Override
    public final String f() {
        return this.delegate.t();
    }

    @Override
    public final String g() {
        return this.delegate.u();
    }

    @Override
    public final String h() {
        return this.delegate.w();
    }

    @Override
    public final void i(String str, String str2, Bundle bundle) {
        this.delegate.G(str, str2, bundle);
    }

    @Override
    public final String j() {
        return this.delegate.v();
    }

    @Override
    public final void k(String str) {
        this.delegate.C(str);
    }

    @Override
    public final void l(String str, String str2, Bundle bundle) {
        this.delegate.D(str, str2, bundle);
    }

    @Override
    public final void m(String str) {
        this.delegate.E(str);
    }
}
