/*
 * Sends a plain-text message over SMTP from settings gathered in a builder. A sendBuilder takes
 * the sender address, login, password and server, optional setters change auth, STARTTLS and port,
 * and buildAndSend copies those values into a new sendMessage and sends. Unlike
 * paramInterface.send, it has no attachments and no SSL socket option.
 */
package transport;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import mails.mail;

import utils.mailUtils;

public class sendMessage {

    private String sendServer = "";
    private boolean isSmtpAuth = false;
    private boolean isUsingSTARTTLS = false;
    private String smtpPort = "";
    private String login = "";
    private String password = "";
    private String emailValue = "";

    
    public sendMessage(sendBuilder builder) {
        this.sendServer = builder.sendServer;
        this.isSmtpAuth = builder.isSmtpAuth;
        this.isUsingSTARTTLS = builder.isUsingSTARTTLS;
        this.smtpPort = builder.smtpPort;
        this.login = builder.login;
        this.password = builder.password;
        this.emailValue = builder.emailValue;
    }
    
    public static class sendBuilder { 

        public String sendServer = "";
        public boolean isSmtpAuth = false;
        public boolean isUsingSTARTTLS = false;
        /**
         * The port defaults to 25 unless smtpPort is called.
         */
        public String smtpPort = "25";
        public String login = "";
        public String password = "";
        public String emailValue = "";
        
        public sendBuilder(String EmailValue, String Login, String Password, String SendServer) {
            this.emailValue = EmailValue;
            this.login = Login;
            this.password = Password;
            this.sendServer = SendServer;
        }
        
        /**
         * Each setter returns the builder so calls can be chained before buildAndSend.
         */
        public sendBuilder isSmtpAuth(boolean IsSmtpAuth) {
            this.isSmtpAuth = IsSmtpAuth;
            return this;
        }
        
        public sendBuilder isUsingSTARTTLS(boolean IsUsingSTARTTLS) {
            this.isUsingSTARTTLS = IsUsingSTARTTLS;
            return this;
        }
        
        public sendBuilder smtpPort(String SmtpPort) {
            this.smtpPort = SmtpPort;
            return this;
        }
        
        /**
         * A new sendMessage is built for each call, so later builder changes do not affect a send
         * already made.
         */
        public boolean buildAndSend(mail mailData) {
            sendMessage sendObj = new sendMessage(this);
            return sendObj.send(mailData);
        }
        
    }

    /**
     * Both branches build the same message; they differ only in whether starttls.enable is set.
     * Returns true after Transport.send and false on a MessagingException.
     */
    private boolean send(mail mailData) {

        Properties props = new Properties();
        props.put("mail.smtp.host", sendServer);
        props.put("mail.smtp.auth", isSmtpAuth);
        // mail.debug makes JavaMail print the SMTP exchange to standard output on every send.
        props.put("mail.debug", "true");

        if (isUsingSTARTTLS) {
            props.put("mail.smtp.port", smtpPort);
            props.put("mail.smtp.starttls.enable", "true");

            Session session = Session.getInstance(props, new D2EAuthenticator(login, password));

            //email message
            Message msg = new MimeMessage(session);

            try {
                InternetAddress addressFrom = new InternetAddress(emailValue);
                msg.setFrom(addressFrom);

                String[] rcs = mailUtils.parseMailAdresses(mailData.getTo());
                InternetAddress[] addressTo = new InternetAddress[rcs.length];
                for (int i = 0; i < rcs.length; i++) {
                    addressTo[i] = new InternetAddress(rcs[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, addressTo);
                msg.setSubject(mailData.getSubject());
                msg.setContent(mailData.getBody(), paramInterface.ENCODING);
                Transport.send(msg);
                return true;
            } catch (MessagingException ex) {
                ex.printStackTrace();
            }
        } else {
            // Without STARTTLS the connection to the given port is plain SMTP.
            props.put("mail.smtp.port", smtpPort);
            Session session = Session.getInstance(props, new D2EAuthenticator(login, password));

            //email message
            Message msg = new MimeMessage(session);

            try {
                InternetAddress addressFrom = new InternetAddress(emailValue);
                msg.setFrom(addressFrom);

                String[] rcs = mailUtils.parseMailAdresses(mailData.getTo());
                InternetAddress[] addressTo = new InternetAddress[rcs.length];
                for (int i = 0; i < rcs.length; i++) {
                    addressTo[i] = new InternetAddress(rcs[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, addressTo);

                msg.setSubject(mailData.getSubject());
                msg.setContent(mailData.getBody(), paramInterface.ENCODING);
                Transport.send(msg);
                return true;
            } catch (MessagingException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
}
