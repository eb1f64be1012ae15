/*
 * Declares a final class holding only fields: raw untyped maps, a context, handler and executor,
 * plus two static fields.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.l;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
	
    Map h;
    l g;
    Context c;
    Map i;
    Handler d;
    b f;
    ExecutorService e;
    Map j; 
    /**
     * Created once at class load and shared by every instance; final, so it never changes.
     */
    static final Object a = new Object();
    static HashSet b = new HashSet();
}
