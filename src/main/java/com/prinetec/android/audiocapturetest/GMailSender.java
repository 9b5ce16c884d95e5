/*
 * The Session is built once in the constructor, with this object as its Authenticator, so
 * Transport.send calls getPasswordAuthentication for the stored user and password when it logs in.
 * The system properties are read only there, so changing them later affects only senders built
 * afterwards.
 */
package com.prinetec.android.audiocapturetest;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP, logged in with the given user. The server is Gmail's over SSL
 * unless the system properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable say
 * otherwise.
 */
public class GMailSender extends Authenticator {
	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.setProperty("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		props.setProperty("mail.smtp.auth", "true");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Synchronized, so one instance sends one message at a time.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setText(body);
		// InternetAddress.parse accepts a comma-separated list, so recipients may name several
		// addresses; a malformed list throws before any connection is made.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
