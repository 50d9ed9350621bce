/*
 * Submits the feedback screen three times: with no content, with a malformed email, and with valid
 * fields. The first two attempts are refused with toasts. The third finishes the activity, and the
 * server records the content, the email and the contact.
 */
package com.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.feedback.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ConfigServices;
import testing.Pump;
import testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void emptyContentIsRefusedThenFeedbackIsSent() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.feedback_submit).performClick();
        assertEquals(screen.getString(R.string.feedback_need_content), ShadowToast.getTextOfLatestToast());

        // Content alone passes the first check, so the malformed email is the next refusal.
        screen.contentEdit.setText("Level 12 freezes");
        screen.emailEdit.setText("not-an-email");
        screen.findViewById(R.id.feedback_submit).performClick();
        assertEquals(screen.getString(R.string.feedback_bad_email), ShadowToast.getTextOfLatestToast());

        screen.emailEdit.setText("player@example.com");
        screen.contactEdit.setText("12345");
        screen.findViewById(R.id.feedback_submit).performClick();
        // The send is asynchronous; the activity finishing marks it done, and only then are the
        // stored body and the toast checked.
        Pump.until(screen::isFinishing);
        // The recorded JSON keeps the order content, email, qq, and the contact field's value is
        // stored under qq.
        assertEquals("{\"content\":\"Level 12 freezes\",\"email\":\"player@example.com\",\"qq\":\"12345\"}",
                ConfigServices.feedback.get(0).toString());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.feedback_sent)));
    }
}
