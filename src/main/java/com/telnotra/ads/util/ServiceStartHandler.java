/*
 * Handler that, on message code 1, starts the update check with the context stored in
 * ServicesHelper; other codes are ignored.
 */
package com.telnotra.ads.util;

import android.os.Handler;
import android.os.Message;

import com.telnotra.ads.services.CheckUpdateService;

final class ServiceStartHandler extends Handler {

    ServiceStartHandler() {
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                CheckUpdateService.checkUpdate(ServicesHelper.context);
            }
            break;
        }
        super.handleMessage(msg);
    }

}
