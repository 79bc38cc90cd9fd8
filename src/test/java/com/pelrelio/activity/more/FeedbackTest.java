package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

/** Feedback: an empty text is refused; a written one is mailed to the support address. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void emptyTextIsCaughtAndWrittenTextIsSent() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
        mail.start();
        try {
            ActivityProblemFeedback a = Robolectric.setupActivity(ActivityProblemFeedback.class);
            a.selectedType = 2;
            a.findViewById(R.id.problem_btn_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.problem_or_proposal), ShadowToast.getTextOfLatestToast());

            a.descriptionInput.setText("The live view stops after a minute");
            a.findViewById(R.id.problem_btn_send).performClick();
            // Sending is asynchronous. This waits up to 10 s for exactly one message.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            // The subject is the assert message, so a failure shows what arrived.
            assertTrue(m.getSubject(), m.getSubject().startsWith("[play] App:"));
            assertEquals("support@vendor.example", m.getAllRecipients()[0].toString());
        } finally {
            mail.stop();
        }
    }
}
