/*
 * Holds one account's login and password and gives them back whenever JavaMail asks for
 * authentication.
 */
package transport;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the mail servers with the account's login and password.
 */
public class D2EAuthenticator extends Authenticator {

    private String login = "";
    private String password = "";

    public D2EAuthenticator(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A new PasswordAuthentication is built from the stored fields on each request.
        return new PasswordAuthentication(login, password);
    }
}
