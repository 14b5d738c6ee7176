/*
 * A callback for its owner: on success, whatever the result, it calls E(true) on what m11.b
 * returns for the owner, and on failure it calls E(false).
 */
package com.google.android.gms.internal.ads;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

final class l11 implements xg3 {
    final m11 a;

    l11(m11 owner) {
        this.a = owner;
    }

    @Override
    public final void b(@NullableDecl Object result) {
        m11.b(this.a).E(true);
    }

    @Override
    public final void a(Throwable th) {
        m11.b(this.a).E(false);
    }
}
