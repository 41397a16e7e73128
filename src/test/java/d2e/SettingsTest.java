/*
 * Checks that the Settings dialog shows an account's saved configuration, and that saving new
 * values writes them, keeps the password out of the file as typed, and makes the account
 * reconnect. The account is first saved with a wrong IMAP port and password, then the dialog's
 * fields are read and changed by position, and a mail sent afterwards must reach the incoming
 * list. A last check fills a settings panel from no account and expects STARTTLS off in the
 * interface it writes to.
 */
package d2e;

import static d2e.FxHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import transport.paramInterface;

/**
 * Options > Settings: an account on a wrong port and password is set right and reconnects.
 */
public class SettingsTest {

    static final String ALICE = "alice@localhost";

    /**
     * Only ALICE exists on this server; the test mail comes from a second address that needs no
     * account.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_IMAP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser(ALICE, "alice", "secret"));

    @Test
    @SuppressWarnings("unchecked")
    public void savedSettingsAreWrittenReadBackAndUsed() throws Exception {
        startClean();
        paramInterface wrong = new paramInterface(ALICE);
        wrong.setIncomingServer("localhost");
        wrong.setImapPort("3999");
        wrong.setPassword("wrong");
        // Port 3999 is not a port of the GreenMail setup, and the password is wrong, so the
        // account cannot connect until the settings are changed.
        wrong.saveToFile();
        Stage main = startProgram();

        run(() -> menuItem(main, "Options", "Settings").fire());
        Stage dialog = stage("Settings | " + ALICE);
        // Fields are used by index: 1 incoming server, 2 IMAP port, 3 and 4 SMTP server and port,
        // 5 password, as the values asserted and set show.
        List<TextField> fields = onFx(() -> all(dialog, TextField.class));
        assertEquals("localhost", onFx(() -> fields.get(1).getText()));
        assertEquals("3999", onFx(() -> fields.get(2).getText()));
        assertEquals("wrong", onFx(() -> fields.get(5).getText()));
        run(() -> {
            fields.get(2).setText("3143");
            fields.get(3).setText("localhost");
            fields.get(4).setText("3025");
            fields.get(5).setText("secret");
            ((ComboBox<String>) find(dialog, ComboBox.class, null)).setValue("SSL");
            find(dialog, Button.class, "Save").fire();
        });
        waitUntil("saved", () -> !dialog.isShowing());

        String conf = new String(Files.readAllBytes(new File(Constants.getConfigPath(ALICE)).toPath()));
        assertTrue(conf.contains("imapPort=3143"));
        assertTrue(conf.contains("smtpSecure=SSL"));
        // The new password must not appear in the file, yet it reads back as "secret", so it is
        // stored encoded.
        assertFalse(conf.contains("secret"));
        paramInterface read = new paramInterface(ALICE);
        assertEquals("secret", read.getPassword());
        assertEquals("3025", read.getSmtpPort());
        assertTrue(read.isIsUsingSmtpSSL());

        // the account reconnects with the new port and password
        GreenMailUtil.sendTextEmail(ALICE, "bob@localhost", "After settings", "body", ServerSetupTest.SMTP);
        // Arrival in the incoming model shows the account reconnected on port 3143 with the right
        // password.
        waitUntil("mail received", () -> AccountModels.getModels(ALICE).getIncoming().getModel().getData().stream()
                .anyMatch(m -> m.getSubject().equals("After settings")));

        // a panel that was filled from no account saves SMTP security NONE
        paramInterface other = new paramInterface("carol@localhost");
        other.setIsUsingStartTLS(true);
        run(() -> {
            paramsPanel panel = new paramsPanel();
            // fillFields(null) fills the panel from no account; writing it out must then clear the
            // STARTTLS flag set just before.
            panel.fillFields(null);
            panel.fillInterface(other);
        });
        assertFalse(other.isIsUsingStartTLS());
    }
}
