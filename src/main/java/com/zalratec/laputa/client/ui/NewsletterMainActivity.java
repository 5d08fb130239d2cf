/*
 * Runs a newsletter sign-up screen with an email field, a cancel action, a privacy-policy line
 * whose label is a tappable link, and a text view that opens a web page about the feature. A valid
 * email goes to the subscription SDK's shared SubscriptionManager, with this activity's listener
 * attached first. That listener shows a progress dialog when the request begins. When it
 * completes, the listener dismisses the dialog and toasts the outcome, closing the screen only on
 * success. Done and cancel taps are logged through TrackerHelper, and TrackerHelper.dispatch is
 * called when the activity is destroyed.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobosquare.sdk.subscription.SubscriptionManager;
import com.mobosquare.sdk.subscription.util.StringUtil;
import com.zalratec.laputa.R;
import com.zalratec.laputa.model.subscription.SubscriptionConfiguration;
import com.zalratec.laputa.util.TrackerHelper;

public class NewsletterMainActivity extends Activity implements
        View.OnClickListener {
    private Button mCancelButton;
    private EditText mEmailEditText;
    private TextView mPrivacyPolicyView;

    private ProgressDialog mLoadProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newsletter_main);
        initContentView();
        // Runs before any click can reach the trackEvent calls in onClick; the returned instance
        // is not kept.
        TrackerHelper.getInstance(this);

        fillView();
    }

    private void initContentView() {
        mCancelButton = (Button) findViewById(R.id.newsletter_cancel);
        mPrivacyPolicyView = (TextView) findViewById(R.id.newsletter_policy);
        mEmailEditText = (EditText) findViewById(R.id.newsletter_email);

        // Taps on this text view are handled in onClick, where they launch an ACTION_VIEW intent
        // for a web page.
        findViewById(R.id.newletter_mobosquare_textview)
                .setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Builds the policy text as the content string, a space, then the policy label, and attaches a
     * URLSpan starting at the label so the sentence before it stays plain text.
     */
    private void fillView() {
        SpannableStringBuilder span = new SpannableStringBuilder();

        span.append(getString(R.string.newsletter_policy_content) + " ");
        // Taken after the trailing space is appended, so the link starts at the label: a
        // 20-character content string makes this 21.
        int spanStartPolicy = span.length();
        span.append(getString(R.string.newsletter_privacy_policy));
        int spanEndPolicy = span.length();
        URLSpan urlSpanPolicy = new URLSpan(
                "http://www.reader-app.example/service/privatepolicy.htm");
        span.setSpan(urlSpanPolicy, spanStartPolicy, spanEndPolicy - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPrivacyPolicyView.setText(span);
        mPrivacyPolicyView.setLinkTextColor(getResources().getColor(
                R.color.color_newsletter_orange));
        // Without LinkMovementMethod the URLSpan is drawn in the link colour but taps on it do
        // nothing.
        mPrivacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Receives the SDK's callbacks for the request started in subscribe(); it is registered on the
     * shared manager before each request, so the callbacks reach this activity.
     */
    private final SubscriptionManager.SubscriptionListener mLoadSubscriptionListener = new SubscriptionManager.SubscriptionListener() {
        @Override
        public void onSubscribeBegin() {
            mLoadProgressDialog = ProgressDialog.show(
                    NewsletterMainActivity.this,
                    null,
                    getString(com.zalratec.laputa.R.string.newsletter_loading));
            mLoadProgressDialog.show();
        }

        @Override
        public void onSubscribeCancel() {

        }

        @Override
        public void onSubscribeComplete(boolean isSuccess) {
            // Checked because completion can arrive without onSubscribeBegin having created a
            // dialog, and dismissing a dialog that is already hidden is skipped.
            if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                mLoadProgressDialog.dismiss();
            }

            if (isSuccess) {
                Toast.makeText(getBaseContext(),
                        R.string.toast_msg_subscrib_successfully,
                        Toast.LENGTH_SHORT).show();
                // Only success closes the screen; after a failure the user stays on the form and
                // can correct the email or try again.
                finish();
            } else {
                Toast.makeText(getBaseContext(),
                        R.string.toast_msg_subscrib_unsuccessfully,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.newsletter_done:
            TrackerHelper.trackEvent(TrackerHelper.Category.MoboSquare, TrackerHelper.Action.Done,
                    TrackerHelper.Label.Newsletter, 1);
            // The raw field text is passed without trimming, so the SDK's validator decides
            // whether surrounding spaces are acceptable.
            subscribe(mEmailEditText.getText().toString());
            break;

        case R.id.newsletter_cancel:
            TrackerHelper.trackEvent(TrackerHelper.Category.MoboSquare, TrackerHelper.Action.Cancel,
                    TrackerHelper.Label.Newsletter, 1);
            finish();
            break;

        case R.id.newletter_mobosquare_textview:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("http://www.sdk-provider.example/developer/features/newsletter"));
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Invalid input never reaches the SDK and only shows a toast. For valid input, the listener is
     * set before startSubscribe so the begin and complete callbacks of this request are delivered
     * here.
     */
    private void subscribe(String email) {
        if (StringUtil.isEmailValid(email)) {
            SubscriptionManager subscription = SubscriptionManager
                    .getInstance(this);
            subscription.setSubscribeListener(mLoadSubscriptionListener);
            subscription.startSubscribe(email,
                    SubscriptionConfiguration.LAPUTA_PRODUCT_KEY, null);
        } else {
            Toast.makeText(getBaseContext(),
                    R.string.toast_msg_email_not_formated, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so tracker events queued by earlier clicks are handed on
        // while the activity still exists.
        TrackerHelper.dispatch();
        super.onDestroy();
    }
}
