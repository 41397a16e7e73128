package utils;

import d2e.AccountModels;
import d2e.Constants;
import d2e.TreeMessage;
import d2e.folderItem;

import discussions.DiscussingModel;
import discussions.discussClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.beans.binding.NumberBinding;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import mails.mail;

public class mailUtils {
	
	/////////////////////////////////////////////////////////////////////////////
	public static String toDataString(Date date,String from, String subject){
		String ret = "";
		
		if( date == null )
			ret = String.format("%1$-45.45s %2$-20.20s",from,subject);
		else
			ret = String.format("%1$-45.45s %2$-20.20s %3$-21.21s",from,subject,GetTimeRepresentation(date, false));
		return ret;
	}
	/////////////////////////////////////////////////////////////////////////////
	public static String GetTimeRepresentation(Date time, boolean wMin)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(time);
		if( wMin  ) return String.format(" %1$tb %1$td, %1$tY", calendar);
		return String.format(" %1$tb %1$td, %1$tY | %1$tH:%1$tM", calendar);
	}	
	
	/////////////////////////////////////////////////////////////////////////////
	public static String GetTimeRepresentationInMs(long time, boolean wMin)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		if( wMin  ) return String.format(" %1$tb %1$td, %1$tY", calendar);
		return String.format(" %1$tb %1$td, %1$tY | %1$tH:%1$tM", calendar);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static String treeMessageData(TreeMessage message)
	{
		return GetTimeRepresentationInMs(message.getTime(),false);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static String treeMessageMessage(TreeMessage message, boolean cut)
	{
		String partString = "";
		if( cut && message.getBody().length() > 100 ) partString += message.getBody().substring(0, 98) + "..";
		else partString += message.getBody();
		return partString;
	}

	/////////////////////////////////////////////////////////////////////////////
	public static String treeMessageFormat(TreeMessage message)
	{
		String time = GetTimeRepresentationInMs(message.getTime(),false);
		String partString = "";
		if( message.getBody().length() > 100 ) partString =message.getBody().substring(0, 98) + "..";
		else partString = message.getBody();
		return message.getFrom() + " ["+time+ "] " + partString ;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	public static boolean parse(mail mailItem) throws NumberFormatException
	{
		if( mailItem.getBody() == null || mailItem.getSubject() == null ) 
			return false;
		else if( mailItem.getSubject().compareTo(Constants.discussionSubject) != 0 ) 
			return false;
		
		String textToParse="";
		String [] headerParts = mailItem.getBody().trim().split(Constants.headerDelimiter); 
		if( headerParts.length > 1)
		 	textToParse = headerParts[1];
		else
			textToParse = mailItem.getBody();
		String [] parts = textToParse.split(Constants.delimeterDouble);
		if( parts == null || parts.length == 0 ) return false;
		if( parts[0] == null || parts[0].length() == 0 ) return false;
				
		String [] com = parts[0].split(Constants.delimeterSymbol);
		if( com == null || com.length < 2) return false;
				
		if( checkString(com[0]) ) 
			return false;
		if( com[0].compareToIgnoreCase(Constants.headerString)!= 0 ) 
			return false;
		if( checkString(com[1]) ) return false;
		//////////////////////////////////////
		if(com[1].compareToIgnoreCase(Constants.createCommand) == 0)
		{
			//create lo;lm;text;delimetr;textOfMessage;delimetr;archive string
			mailItem.setCommand(Constants.createCommand);
			if( com.length < 5 || parts.length < 3 ) return false;
			if( checkString(com[2]) ) return false;// parse lo
			else mailItem.setLThemeCnt(Integer.parseInt(com[2])); 
			if( checkString(com[3]) ) return false;// parse lt
			else mailItem.setThemeName(com[3]);
			if( checkString(com[4]) ) return false;// parse lm
			else mailItem.setLMessageCnt(Integer.parseInt(com[4]));		
			
		
			if( checkString(parts[1]) || parts[2] == null) return false;// parse text
			else mailItem.setBody(parts[1] + Constants.delimeterDouble + parts[2] );
			
			if( parts.length > 3) // have archive
			{
				String rets = "";
				for(int i = 3 ;i < parts.length ;i++)
				{
					rets += Constants.delimeterDouble + parts[i];
				}
				mailItem.setArchiveMessages(rets);
			}
				
		}else if( com[1].compareToIgnoreCase(Constants.messageCommand) == 0)
		{
			//message lo;lm;text;delimetr;textOfMessage;delimetr;archive string
			mailItem.setCommand(Constants.messageCommand);
			if( com.length < 5 || parts.length < 2 ) return false;
			if( checkString(com[2]) ) return false;// parse lo
			else mailItem.setLThemeCnt(Integer.parseInt(com[2])); 
			if( checkString(com[3]) ) return false;// parse reply count
			else mailItem.setLReplyCnt(Integer.parseInt(com[3]));
			if( checkString(com[4]) ) return false;// parse lm
			else mailItem.setLMessageCnt(Integer.parseInt(com[4]));
			
			if( com.length > 5 )
			{
				if( checkString(com[5]) ) return false;// parse attachment
				mailItem.addAttachment(com[5]);
				
			}
			if( parts[1] == null) return false;// parse text
			else mailItem.setBody(parts[1]);
		}else if( com[1].compareToIgnoreCase(Constants.addUsefulCommand) == 0)
		{
			//addUseful lo;lm;alist
			mailItem.setCommand(Constants.addUsefulCommand);
			if( com.length < 4 ) return false;
			if( checkString(com[2]) ) return false;// parse lo
			else mailItem.setLThemeCnt(Integer.parseInt(com[2])); 
			if( checkString(com[3]) ) return false;// parse lm
			else mailItem.setLMessageCnt(Integer.parseInt(com[3]));
			if( com.length == 5  )
			{
				if(com[4]!= null && com[4].length()!=0 )
					mailItem.setUsefulUser(com[4].trim());
			}
		}else if( com[1].compareToIgnoreCase(Constants.replyCommand) == 0)
		{
			//createReply lo;lm;text;delimetr;textOfMessage;delimetr;archive string
			mailItem.setCommand(Constants.replyCommand);
			if( com.length < 4 || parts.length < 2 ) return false;
			if( checkString(com[2]) ) return false;// parse lo
			else mailItem.setLThemeCnt(Integer.parseInt(com[2])); 
			if( checkString(com[3]) ) return false;// parse reply count
			else mailItem.setLReplyCnt(Integer.parseInt(com[3]));
			if( parts[1] == null ) return false;// parse text
			else mailItem.setBody(parts[1]);
		}
		else if(com[1].compareToIgnoreCase(Constants.updateCommand) == 0)
		{
			mailItem.setCommand(Constants.updateCommand);
			if( com.length < 3 || parts.length < 2 ) return false;
			
			if( checkString(com[2]) ) return false;// parse lo
			else mailItem.setLThemeCnt(Integer.parseInt(com[2])); 
		
			if( parts[1] == null) return false;// parse text
			else mailItem.setBody(parts[1]);
		}
		else 
		{
			mailItem.setCommand(Constants.unknownCommand);
			return false;
		}
		
				
		return true;
	}
		
	/////////////////////////////////////////////////////////////////////////////
	// parses archived messages and adds them to the discussion model
	public static void parseArchive(String name,String archive,DiscussingModel model) throws NumberFormatException
	{
		String [] archiveParts = archive.split(Constants.delimeterDouble);
		for(int i=0;i< archiveParts.length;i++)
		{
			// lm;lt;text; date ;name
			if( archiveParts[i] == null || archiveParts[i].length() == 0 )
				continue;
			String [] fields = archiveParts[i].split(Constants.delimeterSymbol);
			if( fields.length < 5 )
				continue;
			int messId = 0;			
			if( fields[0] != null ) messId = Integer.parseInt(fields[0]);
			int replyId = 0;	
			if( fields[1] != null ) replyId = Integer.parseInt(fields[1]);
			long timeValue = 0;
			if( fields[3] != null ) timeValue = Long.parseLong(fields[3]);	
			TreeMessage message = new TreeMessage(name, messId, replyId, 
					timeValue , fields[2], fields[4],false,null,null);
			TreeItem<TreeMessage> newItem = new TreeItem<TreeMessage>(message);
			newItem.setExpanded(true);
			model.addMessage(newItem);
		}
	}
	
	public static boolean checkString(String text)
	{
		return text == null || text.length() == 0;
	}
	/////////////////////////////////////////////////////////////////////////////
	public static String getRecieps(String text,ArrayList<String> receivers)
	{
		String [] params = text.split(Constants.delimeterDouble);
		
		//params [0] - recieps list
		String [] recipients = params[0].split(";");
		for(int i=0;i< recipients.length;i++)
		{
			receivers.add(recipients[i]);
		}
		return params[1];
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static void updateRecieps(String text,ArrayList<String> receivers)
	{
		String [] recipients = text.split(";");
		for(int i=0;i< recipients.length;i++)
		{
			receivers.add(recipients[i]);
		}		
	}
	
	public static boolean comparePrefixes(String mail1,String mail2)
	{
		String []fromMail1 = mail1.split("@");
		String []fromMail2 = mail2.split("@");
		if( fromMail1.length >= 2 && fromMail2.length >= 2)
		{
			if( fromMail1[0].compareToIgnoreCase(fromMail2[0]) == 0)
				return true;
			else
				return false;
		}
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static String [] parseMailAdresses(String mails)
	{
		String[] rc = mails.split("[;,]+");
		return rc;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public static void bindModel(String account,folderItem folder)
	{
		NumberBinding binding = null;
		AccountModels models = AccountModels.getModels(account);
		ObservableList<discussClass> items = models.getDiscuss().getModel().getData();
		if( !items.isEmpty() ){
			// binds the folder counter to the total of unread messages in all discussions
			if( items.size() > 1)
			{
				for( int i=0;i< items.size(); i++)
				{
					if( i == 0)
						binding = items.get(i).counter.add(0);
					else
					{
						binding = binding.add(items.get(i).counter);
					}
				}
				folder.getNewCounter().bind(binding);
			}
			else
			{
				folder.getNewCounter().bind(items.get(0).counter);
			}
		}
	}
}
