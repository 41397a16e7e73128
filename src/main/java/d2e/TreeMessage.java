package d2e;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.paint.Color;

import mails.mail;

import utils.mailUtils;

/**
 * treemessage class describes tree item
 */
public class TreeMessage implements Comparable<TreeMessage> {
	
	
	private int messID;
	private int replyID;
	private String from = "";
	private String body = "";
	private long time;
	private Color color = null;
	private boolean setBorder = false;
	private boolean hasRead = false;
	
	private String mailUid = "";
	private String accountName = "";
	
	/**
	 * Users who marked the message useful, compared case-insensitively. Its size is the useful
	 * count.
	 */
	private List<String> usefulList = new ArrayList<String>();
	
	private String attachFile = null;

	/**
	 * Kept equal to hasRead by setHasRead and the constructor. Writing the field alone leaves the
	 * property stale.
	 */
	public BooleanProperty isRead = new SimpleBooleanProperty(false);
	public BooleanProperty isCellSelected=new SimpleBooleanProperty(false);
	public IntegerProperty usefulProperty=new SimpleIntegerProperty(0);
	public BooleanProperty isAttachment=new SimpleBooleanProperty(false);
	
	/**
	 * Field named Mail, set only through setMail.
	 */
	private	mail Mail;

	/**
	 * method add user to useful
	 * @param item
	 */
	public void setUsefulItem(String item) {
		// Unlike incrementUsefulCounter, this adds without checking for duplicates and leaves
		// usefulProperty unchanged.
		usefulList.add(item);
	}
	
	/**
	 * method looks through usefulList for a user presence
	 * @param item to find
	 * @return true if item already set
	 */
	public boolean isAccInUseful(String item) {
		
		if (item == null) return false;// a missing user is never in the list
		
		for (String string : usefulList) {
			if (string.compareToIgnoreCase(item) == 0)
				return true;
		}
		return false;
	}

	/**
	 * @return the mailClass
	 */
	public mail getMail() {
		return Mail;
	}

	/**
	 * @param mail the mailClass to set
	 */
	public void setMail(mail Mail) {
		this.Mail = Mail;
	}

	/**
	 * @return the mailUid
	 */
	public String getMailUid() {
		return mailUid;
	}

	/**
	 * @return
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * store account name
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @param mailUid the mailUid to set
	 */
	public void setMailUid(String mailUid) {
		this.mailUid = mailUid;
	}

	/**
	 * @return true if read
	 */
	public boolean isHasRead() {
		return hasRead;
	}

	/**
	 * also updates the isRead property
	 * @param hasRead
	 */
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
		isRead.setValue(hasRead);
	}

	/**
	 * @return the setBorder
	 */
	public boolean isSetBorder() {
		return setBorder;
	}

	/**
	 * @param setBorder the setBorder to set
	 */
	public void setSetBorder(boolean setBorder) {
		this.setBorder = setBorder;
	}

	/**
	 * FX
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * FX
	 * @return the attach
	 */
	public String getAttachFile() {
		return attachFile;
	}

	/**
	 * method used to test if attach exists
	 * @return true if exists
	 */
	public boolean isAttachExist() {
		// A null name or the "none.file" marker, in any case, means no attachment.
		return attachFile != null && attachFile.compareToIgnoreCase(Constants.attach_file_none) != 0;
	}
	
	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @param from the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public int getMessID() {
		return messID;
	}

	public void setMessID(int messID) {
		this.messID = messID;
	}

	public int getReplyID() {
		return replyID;
	}

	public void setReplyID(int replyID) {
		this.replyID = replyID;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * @return
	 */
	public int getUsefulCounter() {
		// Counts list entries, including any added through setUsefulItem.
		return usefulList.size();

	}

	/**
	 * @param user 
	 */
	public void incrementUsefulCounter(String user) {
		// A user who is already listed is ignored, so repeated clicks by one user count once. The
		// property is updated only when the list grows.
		if (!isAccInUseful(user)) {
			usefulList.add(user);
			usefulProperty.set(usefulList.size());
		}
	}
	
	/**
	 * Sets hasRead and isRead together so bound views start in step with the stored flag.
	 */
	public TreeMessage(String name,int messID,int replyID,long time,String from,String body,boolean read,String mailUid, String attachment) {
		
		setAccountName(name);
		this.messID=messID;
		this.replyID=replyID;
		this.time=time;
		this.body=body;
		this.from=from;
		hasRead=read;
		isRead.setValue(read);
		this.attachFile = attachment;
		
		setMailUid(mailUid);
		
	}
	
	@Override
	 public int compareTo(TreeMessage other){
	  // Ordered by time only; two messages with the same time compare as equal.
	  return Long.compare(time, other.time);
	 }

	/**
	 * method to get data event data string
	 * @return
	 */
	public String getDataString() {

		return mailUtils.treeMessageData(this);
	}

	/**
	 *method creates message string from given treemessage
	 *@param cut message if truncate
	 */
	public String getMessageString(boolean cut) {

		return mailUtils.treeMessageMessage(this,cut);
	}
	
	/**
	 * method to create short message
	 * @return
	 */
	@Override
	public String toString() {

		return mailUtils.treeMessageFormat(this);
	}
	
}
