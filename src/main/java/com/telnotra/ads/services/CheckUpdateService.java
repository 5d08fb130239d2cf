/*
 * Started service that runs one update-and-promotion check per start. checkUpdate(Context) keeps
 * the context in a static field and starts the service; onStart launches CheckUpdateRunnable on a
 * new thread unless one is running. On that thread, checkUpdate and checkPromote decrypt a config
 * with the reply key and device ID and post its first JSON object to the handler; on the handler's
 * thread showUpdate or showPromote opens the dialog and then posts the stop message.
 */
package com.telnotra.ads.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telnotra.ads.AlpDeviceContext;
import com.telnotra.ads.AlpSecurityUtil;
import com.telnotra.ads.promote.PromoteShow;
import com.telnotra.ads.promote.UpdateShow;
import com.telnotra.ads.util.LogHelper;
import com.telnotra.ads.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdateService extends Service {

    /**
     * Set in onStart and cleared by the runnable when it finishes; non-null means a check is in
     * progress.
     */
    Thread updateThread;
    static String logTag = "Service";

    private static boolean started = false;

    /**
     * Static so the runnable and the show methods can reach the context given to
     * checkUpdate(Context); it must be set before the service starts.
     */
    static Context appContext;

    private Runnable updateTask = new CheckUpdateRunnable(this);

    /**
     * Bound to the looper of the thread that constructs the service, so messages sent from the
     * worker thread are handled there.
     */
    private Handler handler = new CheckUpdateHandler(this);

    /**
     * Returns null for a missing key or a JSON null, otherwise the value as a string, e.g. {"a":5}
     * gives "5" for name a.
     */
    static String getStringOrNull(JSONObject json, String name, String encoding) {
        String ret = null;
        if (!json.isNull(name)) {
            ret = json.optString(name, null);
        }
        return ret;
    }

    public static void checkUpdate(Context context) {
        LogHelper.i(logTag, "Start Check Update");
        appContext = context;
        Intent i = new Intent(context, CheckUpdateService.class);
        context.startService(i);
    }

    public CheckUpdateService() {
        super();
    }

    public void checkPromote(String promoteConfig, long currentKey, Context context) {
        if (promoteConfig != null) {
            JSONArray updateArray;
            try {
                AlpDeviceContext deviceContext = new AlpDeviceContext(context);
                LogHelper.i(logTag, "promoteConfig:" + promoteConfig);
                String decryptString = AlpSecurityUtil.decrypt(promoteConfig, currentKey,
                        deviceContext.getDeviceId());
                // An empty decrypt result, text that is not a JSON array, or an empty array ends
                // the check without any message.
                if (StringUtil.isNullOrEmpty(decryptString)) {
                    return;
                }
                updateArray = new JSONArray(decryptString);
                if (updateArray == null || updateArray.length() <= 0)
                    return;

            } catch (Exception e) {
                LogHelper.e(logTag, "Check Promote Exception:" + e);
                return;
            }

            try {
                // Only the first element of the array is shown; the rest are ignored.
                JSONObject jObject = updateArray.getJSONObject(0);
                LogHelper.i(logTag, "Send Message");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = jObject;
                handler.sendMessage(msg);
            } catch (Exception e) {

            }
        }
    }

    public void checkUpdate(String updateConfig, long currentKey, Context context) {

        if (updateConfig != null) {
            LogHelper.i(logTag, "updateConfig:" + updateConfig);
            JSONArray updateArray;

            try {
                AlpDeviceContext deviceContext = new AlpDeviceContext(context);
                String decryptString;

                // Decryption uses the key from the reply, or the stored one, together with this
                // device's ID.
                decryptString = AlpSecurityUtil.decrypt(updateConfig, currentKey,
                        deviceContext.getDeviceId());

                LogHelper.i(logTag, "updateConfig:" + decryptString);

                if (StringUtil.isNullOrEmpty(decryptString)) {
                    return;
                }
                updateArray = new JSONArray(decryptString);
                if (updateArray == null || updateArray.length() <= 0)
                    return;
            } catch (Exception e) {
                LogHelper.e(logTag, "Check Update Exception:" + e);
                return;
            }

            try {
                JSONObject jObject = updateArray.getJSONObject(0);
                LogHelper.i(logTag, "Send Message");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = jObject;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateThread = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A second start while a check is running stops the service instead of launching a
        // parallel thread.
        if (updateThread == null) {
            updateThread = new Thread(updateTask);
            updateThread.start();
        } else {
            stopSelf();
        }
    }

    public void showPromote(Object obj) {
        try {
            LogHelper.i(logTag, "Object:" + obj);
            if (obj != null) {
                PromoteShow promoteShow = new PromoteShow();
                JSONObject jObject = (JSONObject) obj;
                LogHelper.i(logTag, "jObject:" + jObject.toString());
                promoteShow.showPromote(appContext, jObject.toString());
                // The stop message is only sent when no other promote message is waiting, so a
                // queued promotion is still shown first.
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessage(0);
                }

            }
        } catch (Exception e) {
            LogHelper.e(logTag, "Show Promote Exception:" + e);
        }

    }

    public void showUpdate(Object obj) {
        if (obj != null) {
            try {

                UpdateShow updateShow = new UpdateShow();
                JSONObject jObject = (JSONObject) obj;
                updateShow.showUpdate(appContext, jObject.toString());
                // Only pending update messages (code 1) are checked here, not promote ones.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                LogHelper.e(logTag, "Show Update Exception:" + e);
            }
        }
    }
}
