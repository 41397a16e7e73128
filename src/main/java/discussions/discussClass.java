/*
 * Holds one discussion: its id, name, date, sender, recipient list and read flag, plus a
 * DiscussingModel whose root is the first message. The constructor builds that root TreeMessage
 * and shares the counter property with the model. A listener turns counter changes into the text
 * shown by toString. Instances sort newest first by date, and the list model relies on this.
 */
package discussions;

import d2e.TreeMessage;
import d2e.customCellInterface;

import java.util.ArrayList;
import java.util.Date;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;
import javafx.scene.paint.Color;

import utils.mailUtils;

public class discussClass implements Comparable<discussClass>, customCellInterface {
	private boolean bCoordinator = false;
	private String from = "";
	private int id;
	private String name;
	private int firstMessID = 0;
	private String firstMessage = "";
	private ArrayList<String> recs = new ArrayList<String>();
	private Date date = null;
	private boolean finished = false;
	private String resume;
	private boolean hasRead = false;
	private Color colorNotify = null;
	private DiscussingModel model;
	 /**
	  * Shared with the DiscussingModel and watched by list cells; any change rewrites
	  * counterString, which toString then shows.
	  */
	 public IntegerProperty counter = new SimpleIntegerProperty(0);
	 private String counterString = "";

	public ArrayList<String> getRecs() {
		return recs;
	}

	public void setRecs(ArrayList<String> recs) {
		this.recs = recs;
	}

	public discussClass(String accName,int discussionId, String discussionName, int repID, int messageId, String firstMessageText, Date d, String fr, String mailUid, boolean firstMessRead) {
		id = discussionId;
		name = discussionName;
		// recs is handed to mailUtils.getRecieps along with the raw text; the returned string is
		// kept as the first message body.
		firstMessage = mailUtils.getRecieps(firstMessageText, recs);
		date = d;
		from = fr;
		firstMessID = messageId;
		// d must not be null, since its time is read here.
		TreeMessage mess = new TreeMessage(accName,firstMessID, repID, date.getTime(), from, firstMessage, firstMessRead, mailUid, null);
		TreeItem<TreeMessage> item = new TreeItem<TreeMessage>(mess);
		item.setExpanded(true);
		model = new DiscussingModel(item, counter);
		counter.addListener(new ChangeListener() {

			@Override
			public void changed(ObservableValue arg0, Object arg1, Object arg2) {
	
				   // Zero hides the count; for example 3 gives " (3)", so toString reads time, "
				   // (3)", a space and the name.
				   if(counter.getValue().intValue()==0){
					   counterString = "";
				   }
					   
				   else { counterString = " ("+counter.getValue()+")";}
				
				
			}
			
		});
		}
	
	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public String getRecsAddresses() {
		String s = "";
		for(int i = 0; i<recs.size();i++)
		{
			// A comma separates entries and none trails the last: [a, b] gives "<a>,<b>"; an empty
			// list gives an empty string.
			if(i==recs.size()-1)	
				 s+="<"+recs.get(i)+">";
		   else
			 s+="<"+recs.get(i)+">"+",";
		}
		return s;
	}

	public boolean isbCoordinator() {
		return bCoordinator;
	}

	public void setbCoordinator(boolean bCoordinator) {
		this.bCoordinator = bCoordinator;
	}

	public String getFirstMessage() {
		return firstMessage;
	}

	public void setFirstMessage(String firstMessage) {
		this.firstMessage = firstMessage;
	}

	
	public DiscussingModel getModel() {
		return model;
	}

	public void setModel(DiscussingModel model) {
		this.model = model;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}


	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}
	
	public void addRec(String s){
		recs.add(s);
	}

	public int compareTo(discussClass o) { 
	 int res = 0;
	 // The result is inverted so later dates sort first: if this date is after o's, res is
	 // positive and -1 is returned. Both dates must be set.
	 res = this.date.compareTo(o.getDate());
	 if(res>0)
		 return -1;
	 else if(res<0)
		 return 1;
	 else return 0;
	 
	}
	
	public String toString(){
		// The counter part is empty while the counter is zero or has not changed since
		// construction.
		String s = mailUtils.GetTimeRepresentation(getDate(), false) ;
		return s+counterString+" "+getName();
	}
	

	@Override
	public String getValueEx() {
		return toString();
	}
	public Color getColorNotify() {
		return colorNotify;
	}

	public void setColorNotify(Color colorNotify) {
		this.colorNotify = colorNotify;
	}

	/**
	 * getColor and isRead expose colorNotify and hasRead through customCellInterface.
	 */
	@Override
	public Color getColor() {
		return colorNotify;
	}

	@Override
	public boolean isRead() {
		return hasRead;
	}
	
}
