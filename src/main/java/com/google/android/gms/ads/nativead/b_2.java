/*
 * An abstract type with two string accessors, a v_2 accessor, a protected object accessor, two
 * empty nested abstract classes, and a callback interface c_2 that receives a b_2.
 */
package com.google.android.gms.ads.nativead;

import n5.v_2;

public abstract class b_2 {
    public abstract String a();

    public abstract String b();

    public abstract v_2 c();

    protected abstract Object d();

    public static abstract class a_2 {
    }

    public static abstract class b_3 {
    }

    public interface c_2 {
        void a(b_2 ad);
    }
}
