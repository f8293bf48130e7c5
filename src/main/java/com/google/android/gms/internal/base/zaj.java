/*
 * Binds BoundedCache to Object keys and Drawable values, passing 10 to its constructor.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.BoundedCache;

public final class zaj extends BoundedCache<Object, Drawable> {


    public zaj() {
        super(10);
    }




}
