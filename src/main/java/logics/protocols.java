package logics;

import java.util.ArrayList;

/**
 * A static class that generates commands to send. It can generate commands to create new discussion, to
 * add new message to the exists one, to add "useful edition" to  one or other
 * message in a discussion, and to update a list of recipients in a
 * discussion
 */
public class protocols
{

    /**
     *
     * @param discussionID - theme ID of a discussion
     * @param theme - discussion name 
     * @param messID - message ID (which traces all replies)
     * @param rects - list of recipients
     * @param textBody - message body
     * @return - a command with header, delimiters separating theme and body
     */
    public static String getCreateCommand(int discussionID, String theme, int messID, String rects, String textBody)
    {
        StringBuilder result = new StringBuilder(d2e.Constants.programURL);
        result.append(d2e.Constants.headerDelimiter);
        result.append(d2e.Constants.headerString);
        result.append(d2e.Constants.delimeterSymbol);        
        result.append(d2e.Constants.createCommand);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(discussionID);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(theme.replace(d2e.Constants.delimeterSymbol, ""));
        result.append(d2e.Constants.delimeterSymbol);
        result.append(messID);
        result.append(d2e.Constants.delimeterDouble);
        result.append(rects.replace(d2e.Constants.delimeterSymbol, ""));
        result.append(d2e.Constants.delimeterDouble);
        result.append(textBody.replace(d2e.Constants.delimeterSymbol, ""));
        return result.toString();
    }

    /**
     *
     * @param discussionID - already known discussion ID
     * @param messageID - message ID
     * @param replyID - parent message - that has been replied
     * @param textBody - text body (just a simple text!!!!)
     * @param attFile - attachment file name
     * @return - a command with header, delimiters separating theme and body
     */
    public static String getMessageCommand(int discussionID, int messageID, int replyID, String textBody,String attFile)
    {
        StringBuilder result = new StringBuilder(d2e.Constants.programURL);
        result.append(d2e.Constants.headerDelimiter);
        result.append(d2e.Constants.headerString);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(d2e.Constants.messageCommand);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(discussionID);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(messageID);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(replyID);   
        result.append(d2e.Constants.delimeterSymbol);
        result.append(attFile.replace(d2e.Constants.delimeterSymbol, ""));  
        result.append(d2e.Constants.delimeterDouble);
        result.append(textBody.replace(d2e.Constants.delimeterSymbol, ""));
        return result.toString();
    }

    /**
     * A command packed in one line. No body.
     * @param discussionID - ID of discussion
     * @param messageID - ID of message
     * @param rcpts - who gave this editing
     * @return 
     */
    public static String getUsefulCommand(int discussionID, int messageID, String rcpts)
    {
        StringBuilder result = new StringBuilder(d2e.Constants.programURL);
        result.append(d2e.Constants.headerDelimiter);
        result.append(d2e.Constants.headerString);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(d2e.Constants.addUsefulCommand);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(discussionID);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(messageID);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(rcpts);
        return result.toString();
    }

    /**
     * Updating the list of recipients in discussion
     * @param discussionID - ID of discussion has to be updated
     * @param rects - source of recipients list
     */
    public static String getUpdateCommand(int discussionID, String rects)
    {
        StringBuilder result = new StringBuilder(d2e.Constants.programURL);
        result.append(d2e.Constants.headerDelimiter);
        result.append(d2e.Constants.headerString);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(d2e.Constants.updateCommand);
        result.append(d2e.Constants.delimeterSymbol);
        result.append(discussionID);
        result.append(d2e.Constants.delimeterDouble);
        //на всякий пожарный удаляем все внедренные разделители
        result.append(rects.replace(d2e.Constants.delimeterSymbol, ""));
        return result.toString();
    }

    /**
     *
     * @param addresses - source of E-mail addresses
     * @param addressToRemove - who should not get a discussion command - usually it is a
     * owner
     * @return string, consisted of E-mails separated by a semi-colon
     */
    public static String getRecipients(ArrayList addresses, String addressToRemove)
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < addresses.size(); i++)
        {
            list.add(addresses.get(i));
        }
        for (int i = 0; i < list.size(); i++)
        {
            if (((String) list.get(i)).compareToIgnoreCase(addressToRemove) == 0)
            {
                list.remove(i);
                break;
            }
        }
        String tos = "";
        for (int i = 0; i < list.size(); i++)
        {
            if (i == 0)
            {
                tos += list.get(i);
            } else
            {
                tos += ";" + list.get(i);
            }
        }

        return tos;
    }

    /**
     * @param addresses - source of E-mail addresses
     * @return string, consisted of E-mails separated by a semi-colon
     */
    public static String getAllRecipients(ArrayList addresses)
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < addresses.size(); i++)
        {
            list.add(addresses.get(i));
        }
        String tos = "";
        for (int i = 0; i < list.size(); i++)
        {
            if (i == 0)
            {
                tos += list.get(i);
            } else
            {
                tos += ";" + list.get(i);
            }
        }

        return tos;
    }
}
