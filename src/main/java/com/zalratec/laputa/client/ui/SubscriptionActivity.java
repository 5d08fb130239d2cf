/*
 * Runs an email subscription screen. Confirm trims and validates the email, then a background
 * thread checks the network and asks SubscriptionServiceClient to subscribe it under the app's
 * package name. The worker reports only through message codes sent to a main-thread Handler. The
 * Handler shows or hides the progress dialog and toasts the outcome, then closes the screen one
 * second after any server answer. Skip closes at once. onDestroy unregisters the network watcher,
 * dismisses the dialog and drops queued messages.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.service.subscription.SubscriptionServiceClient;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;

public class SubscriptionActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SubscriptionActivity.class.getSimpleName();

    private EditText mSubscriptionEmailEditText;
    private Button mSubscriptionSkipButton;
    private Button mSubscriptionConfirmButton;
    private ProgressDialog mSubscriptionLoadingDialog;

    private NetworkStatusWatcher mNetworkStatusWatcher;

    private String mSubscriptionUserEmail;

    /**
     * Message codes are the only channel from the worker thread to the UI; every view and toast
     * change happens in handleMessage on the main thread.
     */
    private static final int MSG_START_SUBSCRIBING = 0;
    private static final int MSG_FINISH_SUBSCRIBING = 1;
    private static final int MSG_ADD_SUBCRIPTION_FAILED = 2;
    private static final int MSG_ADD_SUBCRIPTION_SUCCESS = 3;
    private static final int MSG_EMAIL_NOT_FORMAT = 4;
    private static final int MSG_NETWORK_NOT_AVAIBLE = 5;
    private static final int MSG_FINISH_ACTIVITY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.epub_website_subscription);
        initContentView();
    }

    private void initContentView() {
        // Registered here and unregistered in onDestroy; the worker thread queries it through
        // isNetWorkAvaible.
        mNetworkStatusWatcher = new NetworkStatusWatcher();
        mNetworkStatusWatcher.register(this);

        mSubscriptionEmailEditText = (EditText) findViewById(R.id.SubscriptionEmailEditText);

        mSubscriptionSkipButton = (Button) findViewById(R.id.SubscriptionSkipButton);
        mSubscriptionSkipButton.setOnClickListener(this);
        mSubscriptionConfirmButton = (Button) findViewById(R.id.SubscriptionConfirmButton);
        mSubscriptionConfirmButton.setOnClickListener(this);

        // Created once and reused: MSG_START_SUBSCRIBING shows it and MSG_FINISH_SUBSCRIBING hides
        // it.
        mSubscriptionLoadingDialog = new ProgressDialog(this);
        mSubscriptionLoadingDialog.setIndeterminate(true);
        mSubscriptionLoadingDialog
                .setMessage(getString(R.string.dialog_msg_subscribing));
    }

    @Override
    protected void onDestroy() {
        if (mNetworkStatusWatcher != null) {
            mNetworkStatusWatcher.unregister(this);
        }
        // The worker may still post; without the dialog its messages no longer touch this window.
        mSubscriptionLoadingDialog.dismiss();
        mSubscriptionLoadingDialog = null;
        // Also drops a pending delayed MSG_FINISH_ACTIVITY, so finish() is not called again on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.SubscriptionSkipButton:
            finish();

            break;
        case R.id.SubscriptionConfirmButton:
            // Stored in a field for the worker thread. Writing it before Thread.start guarantees
            // the new thread sees this value.
            mSubscriptionUserEmail = mSubscriptionEmailEditText.getText().toString().trim();

            if (StringUtil.isEmailValid(mSubscriptionUserEmail)) {
                new Thread(mAddSubscriptionRunnable).start();
            } else {
                // Sent through the handler even though this is already the main thread, so every
                // toast is produced in handleMessage.
                mHandler.sendEmptyMessage(MSG_EMAIL_NOT_FORMAT);
            }
            break;
        default:
            break;
        }
    }

    /**
     * MSG_START_SUBSCRIBING is sent before the blocking server call so the dialog is up while
     * waiting. When offline, that message is never sent, so no dialog appears.
     */
    private Runnable mAddSubscriptionRunnable = new Runnable() {

        @Override
        public void run() {
            if (isNetWorkAvaible()) {
                mHandler.sendEmptyMessage(MSG_START_SUBSCRIBING);

                boolean isSubscriptionAdded = addSubscriptionEmailToServer(mSubscriptionUserEmail);

                if (isSubscriptionAdded) {
                    mHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_FAILED);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAIBLE);
            }
        }
    };

    /**
     * Called on the worker thread and delegates to the watcher's scan of the current connection.
     */
    boolean isNetWorkAvaible() {
        return mNetworkStatusWatcher.scanNetwork(this);
    }

    /**
     * Sends the app's package name, the email and a null third argument; the returned flag selects
     * between the success and failure message.
     */
    private boolean addSubscriptionEmailToServer(String email) {
        return SubscriptionServiceClient.getInstance().subscribe(
                getPackageName(), email, null);
    }

    /**
     * Milliseconds between a server answer and MSG_FINISH_ACTIVITY, so the result toast appears
     * before the screen closes (1000 = one second).
     */
    private final int DELAY_TIME = 1000;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_SUBSCRIBING:
                // isShowing prevents a second show, and the null check covers a message arriving
                // after onDestroy has cleared the field.
                if (mSubscriptionLoadingDialog != null
                        && !mSubscriptionLoadingDialog.isShowing()) {
                    mSubscriptionLoadingDialog.show();
                }

                break;

            case MSG_FINISH_SUBSCRIBING:
                if (mSubscriptionLoadingDialog != null
                        && mSubscriptionLoadingDialog.isShowing()) {
                    mSubscriptionLoadingDialog.dismiss();
                }

                break;

            case MSG_EMAIL_NOT_FORMAT:
                Toast.makeText(SubscriptionActivity.this,
                        getString(R.string.toast_msg_email_not_formated),
                        Toast.LENGTH_LONG).show();
                break;

            case MSG_ADD_SUBCRIPTION_SUCCESS:
                // Enqueued rather than handled inline, so the dialog is dismissed on the next
                // message pass after this toast is shown.
                sendEmptyMessage(MSG_FINISH_SUBSCRIBING);
                Toast.makeText(SubscriptionActivity.this,
                        getString(R.string.toast_msg_subscrib_successfully),
                        Toast.LENGTH_LONG).show();
                // Success and failure both close the screen after the delay, while a bad email or
                // a missing network leaves it open for another attempt.
                sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
                break;

            case MSG_ADD_SUBCRIPTION_FAILED:
                sendEmptyMessage(MSG_FINISH_SUBSCRIBING);
                Toast.makeText(SubscriptionActivity.this,
                        getString(R.string.toast_msg_subscrib_unsuccessfully),
                        Toast.LENGTH_LONG).show();
                sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
                break;

            // No dialog needs dismissing here, because MSG_START_SUBSCRIBING is never sent when
            // the network check fails.
            case MSG_NETWORK_NOT_AVAIBLE:
                Toast.makeText(SubscriptionActivity.this,
                        getString(R.string.toast_network), Toast.LENGTH_LONG)
                        .show();
                break;
                
            case MSG_FINISH_ACTIVITY:
                finish();
                break;

            default:
                break;
            }
        }
    };
}
