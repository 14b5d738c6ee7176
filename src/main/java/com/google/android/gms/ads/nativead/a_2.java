/*
 * A FrameLayout that keeps media content and an image scale type and passes each on to a holder
 * object. The holder may be attached before or after the value is set. Each setter stores its
 * value, raises a flag and forwards the value if a holder is present. The a and b methods attach a
 * holder and replay a value only if its flag shows it was set, so the order of set and attach does
 * not matter. setMediaContent also offers this view, wrapped, to the content's adapter, which may
 * take over the view.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c6.d_2;
import c6.e_2;

import com.google.android.gms.internal.ads.hh0;
import com.google.android.gms.internal.ads.hx;

import n5.n_2;

public class a_2 extends FrameLayout {
    private n_2 n;
    /**
     * Records that setMediaContent has run, even with null, so that a later holder is given the
     * null as well.
     */
    private boolean o;
    private ImageView.ScaleType p;
    private boolean q;
    private d_2 r;
    private e_2 s;

    public void setMediaContent(n_2 content) {
        this.o = true;
        this.n = content;
        // The holder is told before the null check, so clearing the content also reaches it.
        d_2 holder = this.r;
        if (holder != null) {
            holder.a.b(content);
        }
        if (content == null) {
            return;
        }
        try {
            hx adapter = content.a();
            if (adapter == null) {
                return;
            }
            // views are cleared unless the adapter took over the media view
            boolean handled;
            // c is tested first, so when both c and b are true only H0 is called.
            if (content.c()) {
                handled = adapter.H0(u6.b_2.w2(this));
            } else if (content.b()) {
                handled = adapter.Z(u6.b_2.w2(this));
            } else {
                handled = false;
            }
            if (handled) {
                return;
            }
            removeAllViews();
        } catch (RemoteException e) {
            removeAllViews();
            hh0.e("", e);
        }
    }

    public a_2(Context context) {
        super(context);
    }

    protected final synchronized void a(d_2 holder) {
        this.r = holder;
        // Without this flag check, a holder attached before any content was set would receive
        // null.
        if (this.o) {
            n_2 content = this.n;
            holder.a.b(content);
        }
    }

    protected final synchronized void b(e_2 holder) {
        this.s = holder;
        // Replays the scale type only if setImageScaleType has already run.
        if (this.q) {
            ImageView.ScaleType scaleType = this.p;
            holder.a.c(scaleType);
        }
    }

    public n_2 getMediaContent() {
        return this.n;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.q = true;
        this.p = scaleType;
        e_2 holder = this.s;
        if (holder != null) {
            holder.a.c(scaleType);
        }
    }
}
