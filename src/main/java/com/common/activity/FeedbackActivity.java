/*
 * Feedback screen that sends the content, the email and one contact field as JSON. Submission is
 * allowed only when the content and contact checks both pass.
 */
package com.common.activity;

import com.common.feedback.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseFeedbackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.view_common_feedback;
    }

    @Override
    protected JSONObject buildFeedbackJson() {
        JSONObject json = new JSONObject();
        String content = contentEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        try {
            json.put("content", content);
            json.put("email", email);
            // The contact goes under qq when QQ contact is in use or Facebook is unavailable, and
            // under facebook otherwise. Exactly one of the two keys is set.
            if (useQqContact() || !isFacebookAvailable()) {
                json.put("qq", contact);
            } else {
                json.put("facebook", contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected boolean canSubmit() {
        // checkContent runs first, and when it fails, checkContact is skipped by short-circuit.
        return checkContent() && checkContact(false);
    }
}
