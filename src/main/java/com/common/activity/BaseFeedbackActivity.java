/*
 * Subclasses supply the layout, the JSON to send and the gate that allows sending. The base finds
 * the three fields, sets the contact hint and posts when the submit button is pressed.
 * checkContent and checkContact are ready-made checks for canSubmit; each shows a toast and
 * returns false on its first failure. A successful post toasts and finishes the activity; a failed
 * one toasts and keeps the form filled.
 */
package com.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LogUtils;
import com.common.common.utils.PackageChecker;
import com.common.feedback.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The feedback screen: content, e-mail and a contact (QQ or Facebook), sent as JSON to the
 * feedback server when the subclass's rules let it through.
 */
public abstract class BaseFeedbackActivity extends Activity {

    static final String SUBMIT_URL = "https://feedback.example/feedback/submit";

    /**
     * Assigned in onCreate, so the layout must contain all three ids, and subclasses can use the
     * fields only after super.onCreate.
     */
    protected EditText contentEdit;
    protected EditText emailEdit;
    protected EditText contactEdit;

    protected abstract int getLayoutId();

    protected abstract JSONObject buildFeedbackJson();

    protected abstract boolean canSubmit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        contentEdit = findViewById(R.id.feedback_content);
        emailEdit = findViewById(R.id.feedback_email);
        contactEdit = findViewById(R.id.feedback_contact);
        // The QQ hint is shown in the cn region and also anywhere the Facebook app is not
        // installed; only outside cn with that app present does the Facebook hint show.
        contactEdit.setHint(useQqContact() || !isFacebookAvailable()
                ? R.string.feedback_hint_qq : R.string.feedback_hint_facebook);
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
    }

    /** QQ is the contact where the app is published in China. */
    protected boolean useQqContact() {
        return "cn".equalsIgnoreCase(ChannelUtil.getInstance().getRegion());
    }

    protected boolean isFacebookAvailable() {
        return PackageChecker.getInstance().isAppInstalled(this, "com.facebook.katana");
    }

    protected boolean checkContent() {
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.feedback_need_content, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** The e-mail, when given, must be one; a contact is needed only when required. */
    protected boolean checkContact(boolean required) {
        String email = emailEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.feedback_bad_email, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A valid e-mail alone or a contact alone meets the requirement; the contact's format is
        // never checked.
        if (required && email.isEmpty() && contact.isEmpty()) {
            Toast.makeText(this, R.string.feedback_need_contact, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submit() {
        // The gate runs first, so a rejected form never reaches buildFeedbackJson.
        if (!canSubmit()) {
            return;
        }
        String body = buildFeedbackJson().toString();
        LogUtils.logInfo("COM-Feedback", "submit " + body);
        VolleySingleton.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST, SUBMIT_URL,
                response -> {
                    Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                    finish();
                },
                error -> Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show()) {
            @Override
            public String getBizName() {
                return HostConstants.FEEDBACK.getBizName();
            }

            @Override
            public String getBodyContentType() {
                // Declares JSON instead of Volley's form default, to match the body built from
                // buildFeedbackJson.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
