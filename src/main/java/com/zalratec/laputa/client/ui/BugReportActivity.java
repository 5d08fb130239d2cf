/*
 * Lets the user send a crash report by e-mail. onCreate keeps the text passed in the launching
 * intent, and the confirm button joins it with the app version, platform version and device name
 * into a plain-text ACTION_SEND intent. That intent is addressed to the recipients in a string
 * array resource. Cancel closes the screen, and so does a successful hand-off to a mail app.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalratec.laputa.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BugReportActivity extends Activity
{
    /**
     * Bug text taken from the launching intent's string extra. If the extra is absent it stays
     * null, and string concatenation puts the word null on the report's last line.
     */
    private String mReceiveBugInfo;
    private View.OnClickListener mConfirmClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // If no app can handle ACTION_SEND, startActivity throws ActivityNotFoundException.
            // The toast is then shown and finish is skipped, so the screen stays open for another
            // try or for cancel.
            try
            {
                String reportString = buildReportString();
                BugReportActivity.this.startActivity(buildReportIntent(reportString));
                BugReportActivity.this.finish();
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(BugReportActivity.this, R.string.toast_not_find_any_emial_client, Toast.LENGTH_LONG).show();
                return;
            }
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            BugReportActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.bug_report);
        super.onCreate(savedInstanceState);
        mReceiveBugInfo = getIntent().getStringExtra("laputa.starktrack");

        initContentView();
    }

    private void initContentView()
    {
        Button confirmButton = (Button) findViewById(R.id.btn_cconfirm);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(mConfirmClickListener);
        cancelButton.setOnClickListener(mCancelClickListener);
    }

    private int getVersionCode()
    {
        PackageManager manager = this.getPackageManager();
        String name = this.getPackageName();
        // -1 is returned when the app's own package cannot be found; the catch leaves this default
        // in place.
        int versionCode = -1;
        try
        {
            PackageInfo info = manager.getPackageInfo(name, 0);
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        return versionCode;
    }

    private String getVersionName()
    {
        PackageManager manager = this.getPackageManager();
        String name = this.getPackageName();
        String versionName = "";
        try
        {
            PackageInfo info = manager.getPackageInfo(name, 0);
            versionName = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        return versionName;
    }

    private String buildReportString()
    {
        String statement = null;
        int versionCode = getVersionCode();
        String versionName = getVersionName();

        String sdkName = Build.VERSION.RELEASE;
        String sdkCode = Build.VERSION.SDK;
        String device = Build.DEVICE;
        // The result is five labelled lines, such as "SDK version code: " followed by
        // Build.VERSION.SDK, with the received bug text as the last line.
        statement = "Laputa version code: " + versionCode
                + "\n" + "Laputa version name: " + versionName
                + "\n" + "SDK version code: " + sdkCode
                + "\n" + "SDK version name: " + sdkName
                + "\n" + "Device name: " + device
                + "\n" + mReceiveBugInfo;
        return statement;
    }

    private Intent buildReportIntent(String reportString)
    {
        String[] emails = getResources().getStringArray(R.array.bug_report_emails);
        // The subject gets a local timestamp in this pattern; hh is the 12-hour field, so 2:05:09
        // pm prints as 02:05:09. setType text/plain lets apps that accept plain-text shares offer
        // themselves.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd,hh:mm:ss");
        final Intent reportIntent = new Intent(Intent.ACTION_SEND);
        reportIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        reportIntent.putExtra(Intent.EXTRA_SUBJECT, "Laputa bug at:" + dateFormat.format(new Date(System.currentTimeMillis())));
        reportIntent.putExtra(Intent.EXTRA_TEXT, reportString);
        reportIntent.setType("text/plain");
        return reportIntent;
    }
}
