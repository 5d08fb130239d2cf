package com.zalratec.laputa.client.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.zalratec.laputa.client.ui.BugReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Opens the bug report screen with the stack trace of an uncaught exception, then ends the
 * crashed process.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String KEY_STACK_TRACE = "laputa.starktrack";

    private final Context mContext;

    public UncaughtExceptionHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Intent intent = new Intent(mContext, BugReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_STACK_TRACE, trace.toString());
        mContext.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
