/*
 * Static entry point: start stores the context and posts message 1 to ServiceStartHandler, which
 * then starts CheckUpdateService.
 */
package com.telnotra.ads.util;

import android.content.Context;
import android.os.Handler;

public class ServicesHelper {

    static Context context;
    private static Handler handler = new ServiceStartHandler();

    public static void startServices(Context context) {
    }

    public static void start(Context context) {
        ServicesHelper.context = context;
        handler.sendEmptyMessage(1);
    }

}
