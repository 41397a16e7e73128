/*
 * Holds one mail account's settings and uses them to reach its IMAP and SMTP servers through
 * JavaMail. The constructor first tries restoreFromFile for the address. If no config file exists,
 * it guesses imap. and smtp. hosts and the login from the address. setNewEmailParams must run
 * before connectImap, getIncoming or the other folder methods, because it creates the shared store
 * they all read, and disconnect closes that store. saveToFile and restoreFromFile write and parse
 * the same key=value lines, and send builds a fresh SMTP session from the current fields on each
 * call.
 */
package transport;

import com.sun.mail.imap.IMAPFolder;

import d2e.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import mails.mail;

import utils.encrypt;
import utils.mailUtils;

public class paramInterface {

    private String IMAP_PORT = "143";
    private String IMAP_SSL_PORT = "993";
    private String SMTP_PORT = "25";
    private String SMTP_SSL_PORT = "465";
    
    /**
     * Index order is relied on: getSMTPSecure writes entry 1 for SSL and 2 for STARTTLS, and
     * restoreFromFile compares against the same indexes, so reordering breaks saved files.
     */
    public static final String[] SECURE_OPTIONS = { "NONE", "SSL", "STARTTLS" };
    public static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
    /**
     * Used as the MIME type of every plain-text body here and in sendMessage.
     */
    public static final String ENCODING = "text/plain;charset=\"UTF-8\"";
    
    private String emailValue = "";
    private String login = "";
    private String password = "";
    private String incomingServer = "";
    private String sendServer = "";
    
    private String smtpPort = SMTP_PORT;
    private boolean smtpAuth = true;//for smtp
    private boolean usingImap = true;
    
    private String imapIncServer = "";
    private String imapPort = IMAP_PORT;
    private boolean isUsingSSL = false; //for imap & pop
    private boolean isUsingSmtpSSL = false; //for smtp
    private boolean isUsingStartTLS = false; //for smtp
    /**
     * Created by setNewEmailParams and left null until then; connectImap, getIncoming and
     * disconnect check for null, getIncomingSpam does not.
     */
    protected Store store = null;
    private Folder folder = null;
    private Folder folder_spam = null;

    public paramInterface(String email) {
        setEmailValue(email);
        // restoreFromFile keys the config path on emailValue, so the address must be set before
        // this call.
        if (!restoreFromFile()) {
            String domain = takeDomain(email);
            setIncomingServer("imap." + domain);
            setSendServer("smtp." + domain);
            setLogin(takeLogin(email));
        }
    }

    /**
     * Returns the part after the first '@', so "a@b@c" gives "b". An address with no '@' gives "",
     * and the servers then become just "imap." and "smtp.".
     */
    private String takeDomain(String address) {
        String[] arr = address.split("@");
        if (arr.length > 1) return arr[1];
        return "";
    }
    
    /**
     * The length check matters because "@".split("@") yields an empty array, which this turns into
     * "".
     */
    private String takeLogin(String address) {
        String[] arr = address.split("@");
        if (arr.length > 0) return arr[0];
        return "";
    }

	public String getImapPort() {
	    return imapPort;
	}

	public void setImapPort(String imapPort) {
	    this.imapPort = imapPort;
	}

	public String getIncomingServer() {
	    return incomingServer;
	}

	public void setIncomingServer(String incomingServer) {
	    this.incomingServer = incomingServer;
	}

	public boolean isIsUsingSmtpSSL() {
	    return isUsingSmtpSSL;
	}

	public void setIsUsingSmtpSSL(boolean isUsingSmtpSSL) {
	    this.isUsingSmtpSSL = isUsingSmtpSSL;
	}

	public boolean isIsUsingStartTLS() {
	    return isUsingStartTLS;
	}

	public void setIsUsingStartTLS(boolean isUsingStartTLS) {
	    this.isUsingStartTLS = isUsingStartTLS;
	}

	public boolean isUsingSSL() {
	    return isUsingSSL;
	}

	public void setIsUsingSSL(boolean isUsingSSL) {
	    this.isUsingSSL = isUsingSSL;
	}

	public String getPassword() {
	    return password;
	}

	public void setPassword(String password) {
	    this.password = password;
	}

	public String getSendServer() {
	    return sendServer;
	}

	public void setSendServer(String sendServer) {
	    this.sendServer = sendServer;
	}

	public boolean isSmtpAuth() {
	    return smtpAuth;
	}

	public void setSmtpAuth(boolean smtpAuth) {
	    this.smtpAuth = smtpAuth;
	}

	public String getSmtpPort() {
	    return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
	    this.smtpPort = smtpPort;
	}

	public String getEmailValue() {
	    return emailValue;
	}

	public void setEmailValue(String userName) {
	    this.emailValue = userName;
	}

	public String getImapIncServer() {
	    return imapIncServer;
	}

	public void setImapIncServer(String imapIncServer) {
	    this.imapIncServer = imapIncServer;
	}

	public String getLogin() {
	    return login;
	}

	public void setLogin(String login) {
	    this.login = login;
	}

	public boolean isUsingImap() {
	    return usingImap;
	}

	public void setUsingImap(boolean usingImap) {
	    this.usingImap = usingImap;
	}

	/**
	 * Both branches write into the JVM-wide System properties, so the values are shared with every
	 * other Session built from them afterwards. The SSL branch still asks for the "imap" provider
	 * but enables mail.imap.ssl.enable on it. Any MessagingException from getStore is ignored,
	 * leaving store unchanged.
	 */
	public void setNewEmailParams() {
	    if (this.isUsingSSL()) {
            Properties props = System.getProperties();
            props.setProperty("mail.store.protocol", "imaps");
            props.setProperty("mail.imap.host", getIncomingServer());
            props.setProperty("mail.imap.port", getImapPort());
            // Connect and read timeouts are 5000 ms, so an unreachable host fails after about five
            // seconds instead of blocking.
            props.setProperty("mail.imap.connectiontimeout", "5000");
            props.setProperty("mail.imap.timeout", "5000");
            props.setProperty("mail.imap.ssl.enable", "true");
            props.setProperty("mail.imap.socketFactory.fallback", "false");
            props.setProperty("mail.imap.fetchsize", "256000");

            Authenticator auth = new D2EAuthenticator(getLogin(), getPassword());
            Session session = Session.getInstance(props, auth);

            try {
	            store = session.getStore("imap");
	        } catch (MessagingException ex) {
			}
	    } else {
            Properties props = System.getProperties();
            props.setProperty("mail.store.protocol", "imap");
            props.setProperty("mail.imap.host", getIncomingServer());
            props.setProperty("mail.imap.port", getImapPort());
            props.setProperty("mail.imap.connectiontimeout", "5000");
            props.setProperty("mail.imap.timeout", "5000");
            props.setProperty("mail.imap.fetchsize", "256000");
            Authenticator auth = new D2EAuthenticator(getLogin(), getPassword());

            Session session = Session.getInstance(props, auth);
            try {
	            store = session.getStore("imap");
	        } catch (MessagingException ex) {
			}
		}
	}

	public void disconnect() {
	    if (store != null) {
	        if (store.isConnected()) {
	            try {
	                store.close();
	            } catch (MessagingException ex) {
				}
			}
		}
	}

    /**
     * Returns true only when this call made the connection; a store that is already connected, or
     * a null store, gives false. An authentication failure is rethrown so the caller can report
     * bad credentials. Any other MessagingException, such as an unknown host, is printed and
     * results in false through isConnected.
     */
    public boolean connectImap() throws AuthenticationFailedException, MessagingException {
        boolean res = false;
        if (store != null) {
            if (!store.isConnected()) {
                try {
                    store.connect();
                } catch (MessagingException ex) {//exception for authetication & invalid domain
                    ex.printStackTrace();
                    if (ex instanceof AuthenticationFailedException) {
                        throw ex;
                    }
                }
                res = store.isConnected();
            }
        }
        return res;
    }
    
    /**
     * Returns messages whose subject contains Constants.discussionSubject, or null if the search
     * fails.
     */
    public Message[] getDiscusionusMessages(Folder f) {
        Message[] messages = null;
        try {
            SearchTerm subjectTerm = new SubjectTerm(Constants.discussionSubject);
            messages = f.search(subjectTerm);
        } catch (MessagingException ex) {
        }
        return messages;
     }
    
    /**
     * Searches for messages with the IMAP RECENT flag set; returns null on failure, so callers
     * must check before iterating.
     */
    public Message[] getNewIncomingMessages(Folder f) {
        Message[] messages = null;
        try {
            Flags recent = new Flags(Flags.Flag.RECENT);
            FlagTerm recentFlagTerm = new FlagTerm(recent, true);
            messages = f.search(recentFlagTerm);
        } catch (MessagingException ex) {
        }
        return messages;
    }

    /**
     * INBOX is opened READ_WRITE so flags can be changed. On a MessagingException or a null store,
     * the folder from an earlier call (or null) is returned.
     */
    public Folder getIncoming() {
        if (store != null) {
            try {
                folder = store.getFolder("INBOX");
                if (!folder.isOpen()) {
                    folder.open(Folder.READ_WRITE);
                }
            } catch (MessagingException ex) {
                System.out.println(ex.getMessage());
            }
        }
        return folder;
    }

	/**
	 * Opens the Gmail spam folder read-only. A failure to find or open it is ignored and the
	 * previous folder_spam value is returned.
	 */
	public Folder getIncomingSpam() {
        try {
	        folder_spam = store.getFolder("[Gmail]/Spam");
	        if (!folder_spam.isOpen()) {
	            folder_spam.open(Folder.READ_ONLY);
	        }
	    } catch (MessagingException ex) {
	        }
	    return folder_spam;
	}

	/**
	 * Returns the message's IMAP UID as a decimal string, or "" when the folder is not an
	 * IMAPFolder or the lookup fails.
	 */
	public String getUID(Message message) {//for POP is useless
	    String uid = "";
	    if (message.getFolder() instanceof IMAPFolder) {
	        IMAPFolder imf = (IMAPFolder) message.getFolder();
	        try {
	            uid = Long.toString(imf.getUID(message));
	        } catch (MessagingException ex) {

			}
		}
	    return uid;
	}

	/**
	 * Returns null when the folder is not an IMAPFolder, when the UID lookup fails, or when no
	 * message has that UID.
	 */
	public Message getMessageByUID(Folder targetFolder, long uid) {//for POP is useless
	    Message mes = null;
	    if (targetFolder instanceof IMAPFolder) {
	        IMAPFolder imf = (IMAPFolder) targetFolder;
	        try {
	            mes = imf.getMessageByUID(uid);
	        } catch (MessagingException ex) {

			}
		}
	    return mes;
	}

	/**
	 * The config file is deleted before the directory because File.delete removes a directory only
	 * when it is empty. Any other files left in it keep the directory in place.
	 */
	public void deleteAccountFile() {
	    String baseDir = Constants.getBaseUserDir(getEmailValue());
	    File dir = new File(baseDir);
	    if (dir != null) {
	        if (dir.exists()) {
	            File f = new File(Constants.getConfigPath(getEmailValue()));
	            if (f != null) {
	                if (f.exists()) {
	                    f.delete();
					}
				}
	            dir.delete();
			}
		}
	}

	/**
	 * Returns true once Transport.send completes and false on any MessagingException, including a
	 * malformed sender or recipient address.
	 */
	public boolean send(mail mailData) {

	    Properties props = new Properties();
	    props.put("mail.smtp.host", sendServer);
	    props.put("mail.smtp.auth", isSmtpAuth());
	    props.put("mail.smtp.port", smtpPort);

	    // STARTTLS is checked first, so if both flags are set the SSL socket factory is not
	    // configured.
	    if (isUsingStartTLS) {
	        props.put("mail.smtp.starttls.enable", "true");
	    } else if (isUsingSmtpSSL) {
	        // In SSL mode the connection is wrapped in SSL from the start on the same port, and
	        // fallback is disabled so a failed handshake does not retry in plain text.
	        props.put("mail.smtp.socketFactory.port", smtpPort);
	        props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
	        props.put("mail.smtp.socketFactory.fallback", "false");

		}

	    Session session = Session.getInstance(props, new D2EAuthenticator(login, password));

	    //email message
	    Message msg = new MimeMessage(session);

	    try {
	        InternetAddress addressFrom = new InternetAddress(emailValue);
	        msg.setFrom(addressFrom);

	        // The To field is split into separate addresses by mailUtils, and each one becomes its
	        // own InternetAddress recipient.
	        String[] rcs = mailUtils.parseMailAdresses(mailData.getTo());
	        InternetAddress[] addressTo = new InternetAddress[rcs.length];
	        for (int i = 0; i < rcs.length; i++) {
	            addressTo[i] = new InternetAddress(rcs[i]);
			}
	        msg.setRecipients(Message.RecipientType.TO, addressTo);

	        // With attachments the body becomes the first part of a multipart message, followed by
	        // one part per file path. Without attachments the plain-text body is set directly.
	        if (!mailData.getAttachments().isEmpty()) {
	            Multipart mp = new MimeMultipart();
	            MimeBodyPart mbpText = new MimeBodyPart();
	            mbpText.setContent(mailData.getBody(), ENCODING);
	            mp.addBodyPart(mbpText);
	            for (String path : mailData.getAttachments()) {
	                MimeBodyPart itemPart = new MimeBodyPart();
	                try {
	                    itemPart.attachFile(path);
	                } catch (IOException ex) {
                    // A file that cannot be read is logged, and its empty part is still added to
                    // the message.
                    Logger.getLogger(paramInterface.class.getName()).log(Level.SEVERE, null, ex);
                }

	                mp.addBodyPart(itemPart);
				}
	            msg.setContent(mp);
	        } else {
                msg.setContent(mailData.getBody(), ENCODING);
            }

	        msg.setSubject(mailData.getSubject());
	        Transport.send(msg);
	        return true;
	    } catch (MessagingException ex) {
	        ex.printStackTrace();
		}

	    return false;
	}

    /**
     * SSL is checked before STARTTLS, so a config with both flags set is saved as "SSL".
     */
    private String getSMTPSecure() {
        if (isIsUsingSmtpSSL()) {
            return SECURE_OPTIONS[1];
        }
        else if (isIsUsingStartTLS()) {
            return SECURE_OPTIONS[2];
        }
        else {
            return SECURE_OPTIONS[0];
        }
    }

    /**
     * Writes the settings as key=value lines that restoreFromFile parses back. The file is written
     * with the platform default charset, which restoreFromFile also uses to read it.
     */
    public void saveToFile() {
        File f = new File(Constants.getConfigPath(getEmailValue()));

        if (f.exists() == true) {
            f.delete();
        }

        String content = "";
        content += "emailValue=" + getEmailValue() + "\n";
        content += "login=" + getLogin() + "\n";
        // The password goes through utils.encrypt with the same key string that restoreFromFile
        // passes to decryptStringEx, so the two must be changed together.
        content += "password=" + new encrypt("three_discus").cryptStringEx(getPassword()) + "\n";
        content += "incomingServer=" + getIncomingServer() + "\n";
        content += "sendServer=" + getSendServer() + "\n";
        content += "imapPort=" + getImapPort() + "\n";
        content += "smtpPort=" + getSmtpPort() + "\n";
        content += "smtpSecure=" + getSMTPSecure() + "\n";
        content += (isSmtpAuth()) ? "smtpAuth=true" + "\n" : "smtpAuth=false" + "\n";
        // The last line has no trailing newline; split("\n") on reading handles that.
        content += (isUsingSSL()) ? "isUsingSSL=true" : "isUsingSSL=false";

        FileOutputStream fileOut = null;
        try {
            File dir = null;
            dir = new File(Constants.getBaseUserDir(getEmailValue()));
            if (!dir.exists()) {
                // mkdir creates only this last directory level. Exceptions from creating or
                // writing the file are ignored, so the caller cannot tell whether the save
                // succeeded.
                dir.mkdir();
            }
            fileOut = new FileOutputStream(Constants.getConfigPath(getEmailValue()));
            fileOut.write(content.getBytes());
            fileOut.close();
        } catch (Exception ex) {
		}
    }

    /**
     * Returns true when the config file exists and was read, even if some keys are absent. Missing
     * keys keep their current values.
     */
    public boolean restoreFromFile() {
        boolean res = false;
        String toParse = null;
        File f = new File(Constants.getConfigPath(getEmailValue()));
        if (f.exists() == true) {
            // The whole file is read into a buffer sized from its length, using a single read
            // call.
            byte[] bytes = new byte[(int) f.length()];
            try {
                FileInputStream fileIn = new FileInputStream(f);
                fileIn.read(bytes);
                fileIn.close();
                toParse = new String(bytes);
            } catch (IOException ex) {
                return res;
            }
            String[] lines = toParse.split("\n");
            // Keys are matched by line prefix, and the value is the text between the first and
            // second '='. For example "smtpPort=465" calls setSmtpPort("465"), and lines with no
            // known prefix are skipped.
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("emailValue")) {
                    setEmailValue(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("login")) {
                    setLogin(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("password")) {
                    setPassword(lines[i].split("=")[1]);
                    // The stored text is decrypted right after being set, so the field ends up
                    // holding the plain password.
                    String pass = new encrypt("three_discus").decryptStringEx(getPassword());
                    setPassword(pass);
                } else if (lines[i].startsWith("incomingServer")) {
                    setIncomingServer(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("sendServer")) {
                    setSendServer(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("imapPort")) {
                    setImapPort(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("smtpPort")) {
                    setSmtpPort(lines[i].split("=")[1]);
                } else if (lines[i].startsWith("smtpAuth")) {
                    String sSmtpAuth = lines[i].split("=")[1];
                    if (sSmtpAuth.compareTo("true") == 0) {
                        setSmtpAuth(true);
                    } else {
                        setSmtpAuth(false);
                    }
                } else if (lines[i].startsWith("isUsingSSL")) {
                    String sUsingSSL = lines[i].split("=")[1];
                    if (sUsingSSL.compareTo("true") == 0) {
                        setIsUsingSSL(true);
                    } else {
                        setIsUsingSSL(false);
                    }
                } else if (lines[i].startsWith("smtpSecure")) {
                    String sSmtpSec = lines[i].split("=")[1];
                    // An "SSL" or "STARTTLS" value only sets its own flag, which relies on both
                    // flags starting false. "NONE" or any other value clears both.
                    if (sSmtpSec.compareTo(paramInterface.SECURE_OPTIONS[1]) == 0) {
                        setIsUsingSmtpSSL(true);
                    }
                    else if (sSmtpSec.compareTo(paramInterface.SECURE_OPTIONS[2]) == 0) {
                        setIsUsingStartTLS(true);
                    }
                    else {
                        setIsUsingSmtpSSL(false);
                        setIsUsingStartTLS(false);
                    }
                }
            }
            res = true;
        }
        return res;
    }
}
