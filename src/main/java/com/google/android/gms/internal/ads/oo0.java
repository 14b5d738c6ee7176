/*
 * A binder proxy for the IMeasurementManager interface named in the constructor; o5 writes its two
 * arguments into a parcel from t0 and sends it as transaction code 2 through L0.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class oo0 extends cl implements qo0 {
    oo0(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    @Override
    public final void o5(u6.a_2 wrapper, no0 callback) {
        Parcel parcel = t0();
        // The wrapper must be written before the callback, because the receiving side reads the
        // parcel in the same order.
        el.f(parcel, wrapper);
        el.f(parcel, callback);
        L0(2, parcel);
    }
}
