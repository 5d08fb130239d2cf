/*
 * Handler that turns message codes from CheckUpdateService into calls back on that service, on the
 * handler's thread: 0 stops the service, 1 shows an update and 2 shows a promotion from msg.obj.
 */
package com.telnotra.ads.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telnotra.ads.util.LogHelper;

final class CheckUpdateHandler extends Handler {
    private CheckUpdateService service;

    CheckUpdateHandler(CheckUpdateService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Log.i(CheckUpdateService.logTag, "MSg:" + msg);

        // Any other code only logs; both show methods expect msg.obj to hold a JSONObject.
        switch (msg.what) {
            case 0: {
                service.stopSelf();
            }
            break;

            case 1: {
                LogHelper.i(CheckUpdateService.logTag, "Show Update");
                service.showUpdate(msg.obj);
            }
            break;

            case 2: {
                LogHelper.i(CheckUpdateService.logTag, "Show Promote");
                service.showPromote(msg.obj);
            }
            break;
        }
        super.handleMessage(msg);
    }
}
