/*
 * Runs the app as one long Robolectric session. start restores the saved card and app data, opens
 * the launcher activity, applies each tap from the tap property with a settle after it, then
 * captures the screen and saves the data back. settle keeps the app moving: it advances the main
 * looper, opens every activity or service the app queued and returns only after enough quiet
 * rounds. show keeps mShown on the newest activity, which doTap and the capture use.
 */
package com.zalratec.laputa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start command (README): runs the app in Robolectric as a device would. The SD card is
 * mounted, the local stand-in server is up, and the launcher Activity that the manifest names is
 * started; each Activity or service the app starts is started in turn. The device keeps its state
 * (SD card, settings, database) in target/laputa-device between runs. The property tap lists what
 * the user then does, in order: a view id taps that view, id=text types the text into it. At the
 * end the screen is saved to target/laputa-start.png and its texts are printed.
 * Not part of the normal test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaputaStart {
    private static final Path DEVICE = Paths.get("target", "laputa-device");
    /**
     * Only these folders of the app's data dir are saved after a run; target/laputa-device/data
     * restores them before the next one.
     */
    private static final String[] DATA_DIRS = {"shared_prefs", "databases"};

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> mShown;

    @Test
    public void start() throws Exception {
        Path sdcard = Files.createDirectories(DEVICE.resolve("sdcard")).toAbsolutePath();
        // Set before the app starts, so the app finds the card left by earlier runs.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        RobolectricHost.prepare();
        // The saved settings and database go in before the launcher runs; on a first run the
        // folder is missing and nothing is copied.
        copyTree(DEVICE.resolve("data"), mApp.getDataDir().toPath());
        StandInServer.start();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        ResolveInfo main = mApp.getPackageManager().resolveActivity(launcher, 0);
        // The class name from the manifest's MAIN/LAUNCHER entry is set explicitly, so show opens
        // exactly that activity.
        launcher.setClassName(mApp.getPackageName(), main.activityInfo.name);
        show(launcher);
        settle();
        String taps = System.getProperty("tap", "");
        // Taps are split on commas and trimmed, so typed text cannot hold a comma. For example,
        // -Dtap=LicenseNextStepButton,SubscriptionEmailEditText=abc taps a button, then types into
        // the field.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            doTap(tap.trim());
            settle();
        }
        Activity screen = mShown.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it is dropped here.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        saveScreen(screen, dialog, new File("target/laputa-start.png"));
        System.out.println("Screen: " + screen.getClass().getName() + " (target/laputa-start.png)");
        printTexts(screen.getWindow().getDecorView());
        if (dialog != null) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Copied back last, so everything the taps wrote is kept.
        for (String dir : DATA_DIRS) {
            copyTree(mApp.getDataDir().toPath().resolve(dir), DEVICE.resolve("data").resolve(dir));
        }
    }

    /** Taps the view with the id name, or types the text after '=' into it. */
    private void doTap(String tap) {
        // The limit of 2 keeps any later '=' in the text: "name=a=b" types "a=b".
        String[] parts = tap.split("=", 2);
        int id = mApp.getResources().getIdentifier(parts[0], "id", mApp.getPackageName());
        Activity screen = mShown.get();
        // getIdentifier gives 0 for an unknown name, which ends in the exception below.
        View view = id == 0 ? null : screen.findViewById(id);
        if (view == null && screen instanceof ActivityGroup) {
            // Tab screens hold their content in a child activity, so a view missing from the group
            // is looked up there.
            view = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + parts[0] + " on " + screen.getClass().getName());
        }
        System.out.println("Tap: " + tap);
        if (parts.length == 2) {
            ((EditText) view).setText(parts[1]);
        } else {
            view.performClick();
        }
    }

    /** Lets the app work: its messages run, its threads finish, what it starts is started. */
    private void settle() {
        // Each round calls RobolectricHost.idleFor(100), then sleeps 50 ms of real time so
        // background threads can progress. Any start resets the count, so settling ends only after
        // about 40 rounds in a row with nothing new, which is at least 2 s.
        for (int quiet = 0; quiet < 40; quiet++) {
            RobolectricHost.idleFor(100);
            Intent activity = shadowOf(mApp).getNextStartedActivity();
            Intent service = shadowOf(mApp).getNextStartedService();
            if (activity != null) {
                show(activity);
                quiet = 0;
            }
            if (service != null) {
                startService(service);
                quiet = 0;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The Activity class of this app that the intent starts; null when it goes to another app. */
    private Class<?> appClass(Intent intent) {
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        try {
            // An intent that resolves to nothing, to another package, or to a class that cannot
            // load counts as leaving the app.
            return info == null || !mApp.getPackageName().equals(info.activityInfo.packageName) ? null
                    : Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) {
        Class<?> type = appClass(intent);
        if (type == null) {
            System.out.println("Handed to another app: " + intent);
            return;
        }
        System.out.println("Start: " + type.getName());
        ActivityController<? extends Activity> previous = mShown;
        mShown = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        // The new activity is set up before the old one pauses and stops; only a finishing one is
        // destroyed, and the others stay stopped as in a back stack.
        if (previous != null) {
            previous.pause().stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            System.out.println("Service: " + type.getName());
            // An intent without a component fails with NullPointerException, which is caught like
            // any other RuntimeException and printed, so such failures do not stop the run.
            Robolectric.buildService((Class<? extends android.app.Service>) type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("Service not started: " + intent + ": " + e);
        }
    }

    /** Draws the screen, and a dialog that shows over it, into a PNG file. */
    private static void saveScreen(Activity activity, Dialog dialog, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is centred by shifting the canvas by half the size difference: a 480 x
            // 800 screen and a 400 x 300 dialog give a shift of 40, 250.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2, (bitmap.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The texts of the views that are on the screen, in order. */
    private static void printTexts(View view) {
        // A view that is hidden or clipped off screen is skipped together with its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; blank results print nothing, and
            // multi-line text is indented on each line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) {
                System.out.println("  " + shown.trim().replace("\n", "\n  "));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk lists the root first and parents before children, so the root (an
                // empty relative path, which resolves to to) and each folder exist before their
                // files. Existing targets are overwritten, and files found only in the target are
                // kept.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
