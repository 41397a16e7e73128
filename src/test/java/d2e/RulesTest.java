/*
 * Checks the parser of discussion commands: mailUtils.parse accepts a mail only when its subject
 * is the discussion subject and its body holds the program URL, the header delimiter and a known
 * command with all its fields. It also strips '#' from user text, so that text cannot add or shift
 * fields.
 */
package d2e;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import logics.protocols;
import mails.mail;
import utils.mailUtils;

/**
 * The rules of the discussion commands that every discussion job rests on.
 */
public class RulesTest {

    static mail command(String subject, String body) {
        mail m = new mail();
        m.setSubject(subject);
        m.setBody(body);
        return m;
    }

    @Test
    public void onlyWellFormedDiscussionMailIsACommand() {
        String create = protocols.getCreateCommand(7, "Theme", 70, "a@x;b@y", "Text");
        // A well-formed create command under an ordinary subject is not a command.
        assertFalse(mailUtils.parse(command("Hello", create)));
        assertFalse(mailUtils.parse(command(Constants.discussionSubject, "just a mail")));
        // "vote" is not a known command, so parse fails and the mail is marked unknownCommand.
        mail unknown = command(Constants.discussionSubject, Constants.programURL + Constants.headerDelimiter + "d2e#vote#7");
        assertFalse(mailUtils.parse(unknown));
        assertEquals(Constants.unknownCommand, unknown.getCommand());
        // A create command missing its theme and other fields is refused.
        assertFalse(mailUtils.parse(command(Constants.discussionSubject,
                Constants.programURL + Constants.headerDelimiter + "d2e#create#7##a@x")));
    }

    @Test
    public void userTextCannotBreakTheCommand() {
        // '#' in the theme and the text is removed: "A#B" becomes "AB", and "one ## two" becomes
        // "one  two", joined to the member list by "##" in the body.
        mail create = command(Constants.discussionSubject, protocols.getCreateCommand(7, "A#B", 70, "a@x", "one ## two"));
        assertTrue(mailUtils.parse(create));
        assertEquals("AB", create.getThemeName());
        assertEquals("a@x##one  two", create.getBody());
        assertEquals("", create.getArchiveMessages());

        mail message = command(Constants.discussionSubject, protocols.getMessageCommand(7, 70, 71, "x#y", "f.bin"));
        assertTrue(mailUtils.parse(message));
        assertEquals("xy", message.getBody());
        // The two counters come back as given, 70 and 71, and the file name as the first
        // attachment.
        assertEquals(70, message.getLReplyCnt());
        assertEquals(71, message.getLMessageCnt());
        assertEquals("f.bin", message.getAttachments().get(0));
    }
}
