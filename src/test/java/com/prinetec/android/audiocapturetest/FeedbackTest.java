/*
 * Sends the Feedback form, reached through Settings, to a local GreenMail server, then checks both
 * the message and what the screen does next. Each test polls with waitFor for the thank-you dialog
 * or the failure toast before it checks anything else.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RatingBar;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.telmevia.voiceplus.R;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

import java.net.ServerSocket;

public class FeedbackTest extends AppTest {
	private GreenMail mail;

	@Before
	public void mailServer() {
		mail = Phone.mailServer();
	}

	@After
	public void stopMailServer() {
		mail.stop();
		// GMailSender reads these three properties, and the second test sets the port, so they are
		// cleared to keep one test's values out of the next.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.smtp.ssl.enable");
	}

	/** Fills the form as Settings opens it and sends it. */
	private static void send(Feedback feedback) {
		((EditText) feedback.findViewById(R.id.editText1)).setText("Ann");
		((EditText) feedback.findViewById(R.id.editText2)).setText("ann@mail.example");
		((EditText) feedback.findViewById(R.id.editText3)).setText("Clear sound");
		((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(4);
		feedback.findViewById(R.id.button1).performClick();
	}

	private static Feedback fromSettings() {
		// tr_More2 on Settings is the row that opens Feedback; next() gives the intent it started.
		start(Settings.class).findViewById(R.id.tr_More2).performClick();
		return start(Feedback.class, next());
	}

	@Test
	public void sendMailsTheFormThenThanksAndOkClosesTheScreen() throws Exception {
		Feedback feedback = fromSettings();
		send(feedback);
		waitFor(() -> "Thank You".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		// The subject carries the name, and the rating of 4 appears in the body as the float 4.0.
		assertEquals("Voice++ FeedBack: Ann", received[0].getSubject());
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body, body.contains("Name : Ann") && body.contains("E-mail : ann@mail.example")
				&& body.contains("Comments : Clear sound") && body.contains("Rating : 4.0"));
		// idle lets the OK click take effect before the test checks that the screen finishes.
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void withNoServerTheFormSaysNotSentAndStaysOpenWithItsText() throws Exception {
		// Binds a free port and closes it at once, so nothing listens there when the form sends;
		// the port is set before Feedback opens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
		}
		Feedback feedback = fromSettings();
		send(feedback);
		waitFor(() -> "Feedback not sent, please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, mail.getReceivedMessages().length);
		// On failure no thank-you dialog stays up, and the screen stays open with the typed text,
		// ready for another try.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(feedback.isFinishing());
		assertEquals("Clear sound", ((EditText) feedback.findViewById(R.id.editText3)).getText().toString());
	}
}
