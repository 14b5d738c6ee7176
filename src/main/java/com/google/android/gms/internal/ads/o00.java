/*
 * A callback that captures a handler, a manager, a map and a string. On success it casts the
 * result to String and passes it, with the captured values, to s00.e. On failure it reports the
 * throwable through t_2.q().w under the "OpenGmsgHandler.attributionReportingManager" label.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

import u5.t_2;

final class o00 implements xg3 {
    final s00 d;
    final v5.a_2 a;
    final Map b;
    final String c;

    o00(s00 handler, v5.a_2 manager, Map params, String value) {
        this.d = handler;
        this.a = manager;
        this.b = params;
        this.c = value;
    }

    @Override
    public final void a(Throwable th) {
        t_2.q().w(th, "OpenGmsgHandler.attributionReportingManager");
    }

    @Override
    public final void b(Object obj) {
        s00.e(this.d, (String) obj, this.a, this.b, this.c);
    }
}
