/*
 * JPA entity for one message of an account. It holds addresses, subject, body, read and deleted
 * flags, a type code and a date, and keeps attachment paths in a separate table. Transient fields,
 * among them the fonts and the isRead, isCellSelected and isHasAttachment properties, are not
 * stored and exist only for the JavaFX cells that observe them. setMailRead keeps the stored read
 * flag and its observable twin in step. Mails sort newest first by date, and toString renders
 * date, sender and subject for list display.
 */
package mails;

import d2e.customCellInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

import utils.mailUtils;

@Entity
public class mail implements Comparable<mail>, customCellInterface {
    @Id
    @GeneratedValue
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    /**
     * Codes for mailType; newMailFrame sets sentMail on outgoing mail, and a new mail defaults to
     * simpleMail.
     */
    public final static int simpleMail = 0;
    public final static int discussionMail = 1;
    public final static int sentMail = 2;
    public final static int draftMail = 3;
    /**
     * Not transient, so it is stored as an int column along with the other plain fields.
     */
    int mailType = simpleMail;

    public int getMailType() {
        return mailType;
    }

    public void setMailType(int m) {
        mailType = m;
    }
    /**
     * Deletion is a soft flag: SentPanel sets it and saves the mail instead of removing the row.
     */
    private boolean isDeleted = false;

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDel) {
        isDeleted = isDel;
    }
    @Transient
    SimpleBooleanProperty fontProperty = new SimpleBooleanProperty(false);
    @Lob
    private String accountName = "";
    @Lob
    private String fromName = "";
    @Lob
    private String toName = "";
    @Lob
    private String subject = "";
    @Lob
    private String body = "";
    private String bodyType = "text/plain";
    private boolean bodyReaded = false;
    @Lob
    private String archiveMessages = "";
   
    /**
     * Attachment paths are stored one per row in the "attachments" table keyed by attach_id. They
     * are loaded eagerly with the mail, and the database deletes them with their mail, so the bulk
     * deletes of DAOImpl take them along.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "attachments", joinColumns = @JoinColumn(name = "attach_id"))
    @JoinColumn(name = "attach_id")
    @OnDelete(action = OnDeleteAction.CASCADE)
    @Column(name = "attach")
    private List<String> attaches = new ArrayList<>();
    
    /**
     * Adds one path; the list keeps duplicates and the order in which paths were added.
     */
    public void addAttachment(String at){
    	attaches.add(at);
    }
    
    /**
     * Returns the live list, so changes made by callers go straight into the entity.
     */
    public List<String> getAttachments(){
    	return attaches;
    }
   
    public boolean isHasAttachments(){
    	return !(attaches.isEmpty());
    }
    public String getArchiveMessages() {
        return archiveMessages;
    }

    public void setArchiveMessages(String archiveMessages) {
        this.archiveMessages = archiveMessages;
    }

    public boolean isBodyReaded() {
        return bodyReaded;
    }

    public void setBodyReaded(boolean bodyReaded) {
        this.bodyReaded = bodyReaded;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String type) {
        bodyType = type;
    }
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateValue = null;
    /**
     * Key used by the models' isMessExist to find a mail; it starts empty.
     */
    String uid = "";
    @Transient
    private Font font;
    @Transient
    private Font fontBold;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFontBold() {
        return fontBold;
    }

    public void setFontBold(Font fontBold) {
        this.fontBold = fontBold;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getDate() {
        return dateValue;
    }

    public void setDate(Date date) {
        dateValue = date;
    }

    private String command = "";
    private int lThemeCnt;
    private int lReplyCnt;
    private int lMessageCnt;
    private String themeName = "";
    private String usefulUser;

    /**
     * Observable copy of the read state for list cells; being transient it starts false on every
     * load, so loaders copy mailRead into it, as incomingModel.addIncoming does.
     */
    @Transient
    public BooleanProperty isRead = new SimpleBooleanProperty(false);

    @Transient
    public BooleanProperty isCellSelected = new SimpleBooleanProperty(false);

    @Transient
    public BooleanProperty isHasAttachment = new SimpleBooleanProperty(false);

    private boolean mailRead = false;
    
    public boolean isMailRead(){return mailRead;}
    /**
     * Writes both the stored flag and the property; listeners on the property fire when the value
     * changes.
     */
    public void setMailRead(boolean b){mailRead = b; isRead.setValue(b);}
    
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFrom() {
        return fromName;
    }

    public void setFrom(String from) {
        fromName = from;
    }

    public int getLMessageCnt() {
        return lMessageCnt;
    }

    public void setLMessageCnt(int lMessageCnt) {
        this.lMessageCnt = lMessageCnt;
    }

    public int getLReplyCnt() {
        return lReplyCnt;
    }

    public void setLReplyCnt(int lReplyCnt) {
        this.lReplyCnt = lReplyCnt;
    }

    public int getLThemeCnt() {
        return lThemeCnt;
    }

    public void setLThemeCnt(int lThemeCnt) {
        this.lThemeCnt = lThemeCnt;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getTo() {
        return toName;
    }

    public void setTo(String to) {
        toName = to;
    }

    public String getUsefulUser() {
        return usefulUser;
    }

    public void setUsefulUser(String usefulUser) {
        this.usefulUser = usefulUser;
    }

    @Override
    public String toString() {
        // customListCell shows this text as the cell label.
        return mailUtils.toDataString(dateValue, fromName, subject);
    }

    @Override
    public String getValueEx() {
        return this.toString();
    }

    @Override
    public Color getColor() {
        return null;
    }

    /**
     * Answers the interface with true regardless of mailRead; the read state used for styling is
     * held in the isRead property.
     */
    @Override
    public boolean isRead() {
        return true;
    }

    @Override
    public int compareTo(mail o) {
        int res = 0;
        res = dateValue.compareTo(o.getDate());
        if (res > 0) {
            return -1;
        } else if (res < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
