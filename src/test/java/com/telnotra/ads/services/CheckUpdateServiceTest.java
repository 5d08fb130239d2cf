/*
 * Robolectric tests of CheckUpdateService. start makes AdServer serve a named answer, starts the
 * services through ServicesHelper, runs the service and waits for its update thread, then opens
 * every PromoteActivity it asked for and returns the dialogs that appeared. The cases are an
 * update whose cancel kills the process, a promotion that returns until its box is ticked, an
 * answer with nothing to show and the answer "0".
 */
package com.telnotra.ads.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.telnotra.ads.promote.PromoteActivity;
import com.telnotra.ads.util.ServicesHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import standin.AdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateServiceTest {

    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; every answer comes from it.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets a fixed device id, so the code under test reads the same id every time.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("358240051111110");
    }

    /** Starts the check as the launcher does, with the server giving the named answer; returns the dialogs it showed. */
    private List<Dialog> start(String answer) throws Exception {
        AdServer.serve(answer);
        // ShadowDialog keeps every dialog shown so far; this count lets only this call's dialogs
        // be returned.
        int before = ShadowDialog.getShownDialogs().size();
        ServicesHelper.start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        Thread worker = service.updateThread;
        if (worker != null) {
            // Waits at most 20 s for the worker; idling the looper again afterwards runs what it
            // posted to the main thread.
            worker.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent window;
        while ((window = shadowOf(activity).getNextStartedActivity()) != null) {
            // Drains every queued activity start, opening each as PromoteActivity so that dialogs
            // shown by those windows are counted.
            Robolectric.buildActivity(PromoteActivity.class, window).setup();
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return new ArrayList<Dialog>(shown.subList(before, shown.size()));
    }

    private static String text(Dialog dialog) {
        ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
        // The tests compare dialogs as "title: message".
        return shadow.getTitle() + ": " + shadow.getMessage();
    }

    @Test
    public void anUpdateShowsItsDialogAndCancelEndsTheApp() throws Exception {
        List<Dialog> shown = start("update");
        assertEquals(1, shown.size());
        assertEquals("Version 2.3: A new version is ready: faster shelves.", text(shown.get(0)));
        ((AlertDialog) shown.get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aPromotionShowsUntilItsBoxIsTickedAndConfirmed() throws Exception {
        List<Dialog> shown = start("promotion");
        assertEquals("Try the dictionary: Look up words while you read.", text(shown.get(0)));
        AlertDialog dialog = (AlertDialog) shown.get(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming without ticking the box leaves the promotion to show again on the next check.
        assertEquals(1, start("promotion").size());

        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, start("promotion").size());
    }

    @Test
    public void anAnswerWithNeitherShowsNothing() throws Exception {
        assertEquals(0, start("neither").size());
    }

    /** "0" shows the stored update again; a fresh promotion in the same answer is read with the new key. */
    @Test
    public void zeroReusesTheStoredUpdate() throws Exception {
        start("update");
        List<String> texts = new ArrayList<String>();
        for (Dialog dialog : start("0")) {
            texts.add(text(dialog));
        }
        // The stored update and a new promotion both show; their order is not asserted.
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Version 2.3: A new version is ready: faster shelves."));
        assertTrue(texts.contains("Night reading: Read in the dark with the night theme."));
    }
}
