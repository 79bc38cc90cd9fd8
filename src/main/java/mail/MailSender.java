package mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.R;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import logging.Logger2;

/**
 * Sends a mail with its attachments through the SMTP server that the settings "smtp_host" and
 * "smtp_port" (preferences "api_settings") name, by default one on this machine. Blocks until the
 * server has taken the mail; attachments that don't exist are left out.
 */
public class MailSender {

    /**
     * Returns false, after logging, on any failure to build or send. Returns true once the
     * transport has accepted the message.
     */
    public static boolean send(Context context, String subject, String content, String to, String[] attachments) {
        SharedPreferences settings = context.getSharedPreferences("api_settings", Context.MODE_PRIVATE);
        Properties props = new Properties();
        // Saved settings take precedence over the host and port from the resources.
        props.put("mail.smtp.host", settings.getString("smtp_host", context.getString(R.string.feedback_smtp_host)));
        props.put("mail.smtp.port", settings.getString("smtp_port", context.getString(R.string.feedback_smtp_port)));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(context.getString(R.string.feedback_mail_from)));
            // The string form parses to as an address list, so several comma-separated recipients
            // are allowed.
            message.setRecipients(Message.RecipientType.TO, to);
            // Subject and body are UTF-8 so non-ASCII text survives.
            message.setSubject(subject, "UTF-8");
            MimeMultipart parts = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(content, "UTF-8");
            parts.addBodyPart(text);
            // A null attachments array throws here and ends in the catch, returning false. Null or
            // non-file paths are skipped rather than failing the mail.
            for (String path : attachments) {
                if (path != null && new File(path).isFile()) {
                    MimeBodyPart file = new MimeBodyPart();
                    file.attachFile(path);
                    parts.addBodyPart(file);
                }
            }
            message.setContent(parts);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Logger2.e("[MailSender]send() failed, to=[" + to + "].", e);
            return false;
        }
    }
}
