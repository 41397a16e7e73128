/*
 * Runs the receive loop for one mail account on its own thread, while a SendMailQueue sends
 * outgoing mail on another. Each pass connects over IMAP through the paramInterface, opens the
 * incoming folder and saves through Hibernate every message whose UID is not yet in the uidStore.
 * It then waits in IMAP IDLE, where the count listener saves newly arrived messages, or falls back
 * to one more scan and a sleep. Saved mails go to the dispatcher, and unseen mails that are not
 * discussions trigger a notifier on the FX thread. The folder field is shared with getMailContent
 * and downloadAttachmentFile, which load a body or an attachment by UID on demand.
 */
package transport;

import com.sun.mail.imap.IMAPFolder;

import d2e.Constants;
import d2e.mainFrameFX;

import data.DAOImpl;
import data.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.UIDFolder;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.MimeBodyPart;

import logics.dispatcher;
import logics.uidStore;

import mails.mail;

import org.hibernate.Session;
import org.hibernate.Transaction;

import utils.NotifierClass;

public class MailCheckSendClass implements Runnable {
    private SendMailQueue   sendQueue = null;
    /**
     * Pause between passes in milliseconds (20 seconds); it is also the wait after an error before
     * reconnecting.
     */
    private static int timeToWait = 20*1000;
    /**
     * Checked by both the outer loop and the inner IDLE loop; volatile so that the write made by
     * stop on another thread is seen.
     */
    private volatile boolean fStop = false;
    /**
     * Set of processed UIDs for this account, keyed by the account address; processNewMessage
     * consults it to skip messages already saved.
     */
    private uidStore    uids_store = null;
    private Thread currentThread = null;
    private paramInterface interf = null;
    /**
     * Removed and re-added on every pass, so the folder never holds this listener twice.
     */
    private MessageCountAdapter messageCountAdapter = null;
    /**
     * Asks for UID, envelope, flags and content info in one batch fetch, so the getters in
     * processNewMessage can use the prefetched data.
     */
    private FetchProfile fetchProfile = null;
    private Folder folder = null;
    /**
     * Set by run after the IDLE attempt; getMailContent reads it to decide whether to reconnect
     * and reopen the folder itself.
     */
    private boolean supportsIdle;
    private DAOImpl dao = new DAOImpl();


     private boolean isUIDexist(String uid){
        return uids_store.isUIDexist(uid);
    }
    
    private void addUID(String uid){
        uids_store.addUID(uid, "1");
    }   
       
    public paramInterface getInterf(){
        return interf;
    }
   
   public MailCheckSendClass(paramInterface p){
        interf = p;
        // UID store and send queue are both created for the account given here; start must be
        // called before anything runs.
        uids_store = new uidStore(p.getEmailValue());
        sendQueue = new SendMailQueue(p);
        fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        fetchProfile.add(FetchProfile.Item.ENVELOPE);
        fetchProfile.add(UIDFolder.FetchProfileItem.FLAGS);
        fetchProfile.add(UIDFolder.FetchProfileItem.CONTENT_INFO);
 
        // Fires while in IDLE when the server reports new messages. Each batch is saved in its own
        // Hibernate transaction, which is rolled back on a runtime error. The UIDs the batch recorded
        // are then dropped again, so a later scan stores its mails.
        messageCountAdapter = new MessageCountAdapter() {
            @Override
            public void messagesAdded(MessageCountEvent ev) {
                Message[] msgs = ev.getMessages();
                Session session = HibernateUtil.getSession();
                ArrayList<String> storedUids = new ArrayList<>();
                try {
                    session.beginTransaction();
                    for (int i = 0, n = msgs.length; i < n; i++) {
                        processNewMessage(dao, msgs[i], session, storedUids);
                    }
                    session.getTransaction().commit();
                } catch (RuntimeException e) {
                    System.err.println("Hibernate error: " + e.getMessage());
                    Transaction tx = session.getTransaction();
                    if (tx.isActive()) {
                        tx.rollback();
                    }
                    uids_store.getStore().keySet().removeAll(storedUids);
                } finally {
                    session.close();
                }
            }
        };   
    }
   
   /**
    * Starting sending and receiving threads
    */
   public void start(){
        // Receive thread runs run(); the send queue starts its own thread.
        currentThread = new Thread(this);
        currentThread.start();
        sendQueue.start();
   }
   
   /**
    * Stops the sender first, then sets the flag and interrupts. The interrupt cuts the sleep
    * short, and closing the folder ends a running IDLE. Must be called only after start, since
    * currentThread is null before that.
    */
   public void stop() {
       sendQueue.stop();
       fStop = true;
       currentThread.interrupt();
       try {
           if (folder != null && folder.isOpen())
               folder.close(false);
       } catch (MessagingException ex) {
       }
   }
   
   public void addMessToSend(mail m){
        sendQueue.addMessage(m);
   }
   
   /**
    * Fetches all messages with the prefetch profile and saves the new ones in one transaction. If
    * the fetch fails, messages stays null and the pass does nothing. On a runtime error the
    * transaction is rolled back and this batch's UIDs are removed from the store, so a later scan
    * retries them; other exceptions are only printed.
    */
   private void checkFolderForIncoming(Folder folder) {
        Message[] messages = null;
        try {
            messages = folder.getMessages(); 
            folder.fetch(messages, fetchProfile);
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }                        
        if (messages != null) {
            // Status line names the account, so several accounts can be told apart.
            mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("cheking_inbox")+" | "+interf.getEmailValue());
            Session session = HibernateUtil.getSession();
            ArrayList<String> storedUids = new ArrayList<>();
            try {
                session.beginTransaction();
                for (int i = 0, n = messages.length; i < n; i++) {
                    processNewMessage(dao, messages[i], session, storedUids);
                }
                // Commit comes after the whole batch, so UIDs are already in the store before the
                // mails are durable; the rollback branch below undoes that.
                session.getTransaction().commit();
            } catch (RuntimeException e) {
                System.err.println("Hibernate error: " + e.getMessage());
                Transaction tx = session.getTransaction();
                if (tx.isActive()) {
                    tx.rollback();
                }
                uids_store.getStore().keySet().removeAll(storedUids);
            } catch (Exception ee) {
                System.err.println("checkFolderForIncoming error: " + ee.getMessage());
            } finally {
                session.close();
            }
            // Status cleared once the batch is over, whatever its outcome.
            mainFrameFX.setStatusText("");
        }   
    }

    /**
     * Handles one message whose UID is new. It builds a mail from the sender, subject, recipients,
     * date (now, when no sent date is given) and SEEN flag. A subject exactly equal to
     * Constants.discussionSubject marks a discussion mail, whose body is read at once. The mail is
     * then saved in the caller's session, its UID is recorded in the store and in storedUids, and
     * it is passed to the dispatcher.
     */
    private void processNewMessage(DAOImpl dao, Message newMail, Session session, ArrayList<String> storedUids) {
        try {
            String uid = interf.getUID(newMail);
            // The UID is recorded once the mail is saved, so a mail that failed on the way is read
            // again on the next scan.
            if (!isUIDexist(uid)) {
                String subject;
                mail ma = new mail();
                ma.setAccountName(interf.getEmailValue());
                ma.setFrom(getWholeFrom(newMail.getFrom()));
                subject = newMail.getSubject();
                // A missing subject is stored as an empty string.
                ma.setSubject(subject == null ? "" : newMail.getSubject());
                ma.setTo(getWholeFrom(newMail.getRecipients(Message.RecipientType.TO)));
                if (newMail.getSentDate() != null) {
                    ma.setDate(newMail.getSentDate());
                } else {
                    ma.setDate(new Date(System.currentTimeMillis()));
                }
                ma.setUid(uid);
                boolean isSEEN = newMail.isSet(Flags.Flag.SEEN);
                boolean isDisc = false;
                if (subject != null && subject.length() != 0) {
                    // Exact, case-sensitive comparison with the discussion subject.
                    if (subject.compareTo(Constants.discussionSubject) == 0)
                        isDisc = true;
                }
                if (!isSEEN && !isDisc)
                    Platform.runLater(new Runnable(){
                        @Override
                        public void run() {
                            NotifierClass.INSTANCE.notifyMessage();
                        }
                    });
                if (isDisc) {
                    ma.setMailType(mail.discussionMail);
                    // If the folder closed while the body was read, the mail is neither saved nor
                    // dispatched, and its UID is not recorded.
                    if(!setBody(newMail, ma, interf.getEmailValue()))
                        return;
                }
                ma.setMailRead(isSEEN);
                dao.saveMailBulk(ma, session);
                addUID(uid);
                // storedUids lets the caller remove exactly this batch's UIDs from the store on
                // rollback.
                storedUids.add(uid);
                dispatcher.getInstance().processMessage(interf.getEmailValue(), ma);
            }
        } catch (MessagingException messagingException) {
            // Other MessagingExceptions are printed.
            if (messagingException instanceof FolderClosedException) {
                // Closed folder: give up quietly; the UID is not recorded, so the next pass
                // retries this mail.
                return;
            }
            messagingException.printStackTrace();
        }
    }
    
    /**
     * Saves each top-level attachment part whose file name equals downloadItem, ignoring case. It
     * saves to path, or to the user home folder when path is null or empty. Returns true when at
     * least one part was saved; nested multiparts and non-multipart messages give false, and so
     * does an IO error.
     */
    private boolean downloadBody(Message mess, String downloadItem, String path) {
        boolean res = false;
        Object o = null;
        try {
            o = mess.getContent();
            if (o instanceof Multipart) {
                Multipart mp = (Multipart) o;
                int count = mp.getCount();

                for (int j = 0; j < count ; j++) {
                    BodyPart b = mp.getBodyPart(j);
                    Object o2 = b.getContent();
                    if (!(o2 instanceof Multipart)) {
                        if (b instanceof MimeBodyPart) {
                            MimeBodyPart part = (MimeBodyPart) b;
                            if ("attachment".equalsIgnoreCase(part.getDisposition())) {
                                String name = part.getFileName();
                                if (downloadItem.equalsIgnoreCase(name)) {
                                    if (path == null || path.isEmpty()) {
                                        // A file name that resolves outside the home folder, such
                                        // as "../x", is skipped by the canonical-path check.
                                        File baseDir = new File(Constants.userHomeDir + File.separator);
                                        File target = new File(Constants.userHomeDir + File.separator + part.getFileName());
                                        if (!isInsideFolder(baseDir, target))
                                            continue;
                                        part.saveFile(target);
                                    } else
                                        part.saveFile(path);
                                    res = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (MessagingException messagingException) {
            if (messagingException instanceof FolderClosedException) {
                res = false;
            }
        } catch (java.io.IOException iOException) {
            res = false;
        }
        return res;
    }
    
    /**
     * Takes text from up to three nesting levels, and the last text part found wins. With a plain
     * and an HTML alternative, the later one remains. Attachment parts, text files too, are listed
     * by file name only. Returns false when the folder closed or the content could not be read.
     */
    private boolean setBody(Message mess, mail ma, String account) {
        boolean res = true;
        Object o = null;
        try {
            o=mess.getContent();
            String mimeType;
            if (o instanceof String) {
                ma.setBody((String)o);
                // For a single-part message, the content type of the whole message is used as the
                // body type.
                ma.setBodyReaded(true);
                ma.setBodyType(mess.getContentType()); 
            } else if (o instanceof Multipart){
                Multipart mp=(Multipart) o;
                int count = mp.getCount();

                for (int j = 0; j < count ; j++){
                    BodyPart b=mp.getBodyPart(j);
                    mimeType=b.getContentType();
                    Object o2 = b.getContent();
                    if (o2 instanceof String && !"attachment".equalsIgnoreCase(b.getDisposition())) {
                        ma.setBody((String)o2);
                        ma.setBodyType(mimeType); 
                        ma.setBodyReaded(true);
                    } else if (o2 instanceof Multipart) {
                        Multipart mp2 = (Multipart) o2;
                        mp2.getCount();                                    
                        for (int k =0; k< mp2.getCount(); k++){
                            BodyPart bo = mp2.getBodyPart(k);
                            if (bo.getContent() instanceof String) {
                                ma.setBody((String)bo.getContent());
                                ma.setBodyType(bo.getContentType());
                            } else if (bo.getContent() instanceof Multipart) {
                                Multipart mp3 = (Multipart) bo.getContent();
                                for (int i = 0; i < mp3.getCount(); i++) {
                                    BodyPart bo3 = mp3.getBodyPart(i);
                                    if (bo3.getContent() instanceof String) {
                                        ma.setBody((String)bo3.getContent());
                                        ma.setBodyType(bo3.getContentType()); 
                                    }
                                }
                            }
                            ma.setBodyReaded(true);
                        }
                    } else if (b instanceof MimeBodyPart) {
                        MimeBodyPart part = (MimeBodyPart) b;
                        // Attachment parts are recorded by file name only; their content is not
                        // read here.
                        if ("attachment".equalsIgnoreCase(part.getDisposition()))
                            ma.addAttachment(part.getFileName());
                    }
                }
            }
        } catch (MessagingException messagingException) {
            if (messagingException instanceof FolderClosedException) {
                res = false;
            }
        } catch (java.io.IOException iOException) {
            res = false;
        }
        return res;
    }
    
    @Override
    public void run() {
            // Each pass reconnects, reopens the folder if it is closed, scans, and then blocks in
            // IDLE. An exception ends the pass, and the loop sleeps for timeToWait before trying
            // again.
            while (!fStop) {
                if (interf != null) {
                    boolean firstCheck = false;
                    try {
                        try {
                            // Retrieve the contents of the INBOX.
                            mainFrameFX.setStatusText("");
                            interf.connectImap();
                            
                            // An open folder is reused across passes; one closed by the server or
                            // by stop is opened again.
                            if (folder == null || !folder.isOpen()) {
                                folder = interf.getIncoming();
                            }
                            if ((folder != null) && (folder.isOpen())) {                   
                               
                                folder.removeMessageCountListener(messageCountAdapter);
                                folder.addMessageCountListener(messageCountAdapter);

                                // This first scan picks up messages that arrived while
                                // disconnected.
                                checkFolderForIncoming(folder);
                                supportsIdle = false;
                                try {
                                    if (folder instanceof IMAPFolder) {
                                        IMAPFolder f = (IMAPFolder) folder;
                                        // First idle call works as a probe: if the server rejects
                                        // IDLE it throws, and polling is used instead.
                                        f.idle();
                                        supportsIdle = true;
                                        firstCheck = true;
                                    }
                                } catch (MessagingException mex) {
                                // IDLE may not be supported by the server
                                // Drop down to the polling method
                                    supportsIdle = false;
                                }
                                if (supportsIdle && folder instanceof IMAPFolder) {
                                    // Each idle call blocks until the server reports a change, and
                                    // the listener runs then; the loop re-enters IDLE until fStop
                                    // is set.
                                    while (!fStop) {
                                        IMAPFolder f = (IMAPFolder) folder;
                                        f.idle();
                                    }
                                } else {
                                    // Old fashion.
                                    checkFolderForIncoming(folder);
                                }
                            }
                        } catch (javax.mail.FolderClosedException fex) {
                        } catch (Exception exception) {
                            mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("connection_lost")+" | "+interf.getEmailValue());
                            // An authentication failure replaces the generic connection-lost
                            // status with a wrong-password message.
                            if (exception instanceof AuthenticationFailedException) {
                                mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("wrong_password")+" | "+interf.getEmailValue());
                            } else if (firstCheck) {
                                mainFrameFX.setStatusText(ResourceBundle.getBundle("resources/strings").getString("connection_lost")+" | "+interf.getEmailValue());                                
                            }
                            exception.printStackTrace();
                            
                        }
                    } finally {
                        
                    }
                }
                try {
                     // After stop, the interrupted sleep is printed, and the loop then exits on
                     // fStop.
                     Thread.sleep(timeToWait);
                } catch (InterruptedException interruptedException) {
                     interruptedException.printStackTrace();
                }
            }
            // Leaving the loop closes the folder without expunging, then disconnects the account.
            if (folder != null && folder.isOpen()) {
                try {
                    folder.close(false);
                } catch (MessagingException ex) {
                    Logger.getLogger(MailCheckSendClass.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        interf.disconnect();
    }
    
    /**
     * Synchronized among its own callers only; the receive thread does not take this lock.
     */
    public synchronized void getMailContent(mail ma, String downloadItem, String path) {
        try {
            // While IDLE is active, the receive loop keeps the folder open and it is reused here.
            // Otherwise a new connection and folder are obtained and stored in the shared field.
            if (!supportsIdle) {
                interf.connectImap();
                folder = interf.getIncoming();
            }
            if ((folder != null) && (folder.isOpen())) {
                Message mm = null;
                try {
                    // The stored UID must be a decimal number; otherwise mm stays null and nothing
                    // is loaded.
                    mm = interf.getMessageByUID(folder, Long.parseLong(ma.getUid()));
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
                if (mm != null) {
                    // A null downloadItem means the body is loaded into ma; otherwise the named
                    // attachment is saved.
                    if (downloadItem == null)
                        setBody(mm, ma, ma.getAccountName());
                    else 
                        downloadBody(mm, downloadItem, path);
                }
            }
        } catch (Exception exception) {
                exception.printStackTrace();
        }
    }
    
    /**
     * Unlike getMailContent, uses only the current folder and does nothing if it is closed; the
     * result of downloadBody is discarded.
     */
    public void downloadAttachmentFile(String uid, String downloadItem, String path){
        try {
            if ((folder != null) && (folder.isOpen())) {
                Message mm = null;
                try {
                    mm = interf.getMessageByUID(folder, Long.parseLong(uid));
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
                if (mm != null) {
                    downloadBody(mm, downloadItem, path);
                }
            }
        } catch (Exception exception) {
                exception.printStackTrace();
        }
    }
    
    /**
     * A trailing separator is added before the prefix test, so a sibling such as "/home/u2" does
     * not count as inside "/home/u".
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }
    
    /**
     * Joins addresses with ", ": two addresses give "a, b", and a null array gives "".
     */
    private String getWholeFrom(Address[] addr) {
        String res = "";
        if (addr == null)
            return res;
        for (int i = 0; i < addr.length; i++) {
            res +=  addr[i].toString();
            if  (i != addr.length - 1)
                res += ", ";
        }
        return res;
    }
}
