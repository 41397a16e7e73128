/*
 * Builds the account-settings form: a two-column grid of localized labels and inputs for the
 * login, incoming server, SSL, port, outgoing server, authentication, SMTP security mode and
 * password. The control fields are the shared state between two copy methods. fillFields pushes a
 * paramInterface's values into the controls. fillInterface reads the controls back into a
 * paramInterface. The constructor must have run first, since both methods dereference the controls
 * it creates.
 */
package d2e;

import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import transport.paramInterface;

public class paramsPanel extends HBox
{
    private TextField loginField = null;
    private TextField incServerField = null;
    private CheckBox incSSLCheck = null;
    private Label incPortLabel = null;
    private TextField incPortField = null;
    private TextField sendServerField = null;
    private CheckBox authCheck = null;
    /**
     * Holds the strings of SECURE_OPTIONS; which entry is selected encodes the SMTP security mode,
     * and fillFields and fillInterface both map it by index.
     */
    private ComboBox securityCombo = null;
    private Label smtpPortLabel = null;
    private TextField smtpPortField = null;

    private paramInterface interf = null;
    private PasswordField passEnterField = null;
    private HBox passpanel = null;

    public paramsPanel ()
    {
	super ();
	GridPane gridPanel = new GridPane ();
	gridPanel.setHgap (5);
        gridPanel.setVgap (5);
        gridPanel.setPadding (new Insets (5, 5, 5, 5));

        // Column 0 is right-aligned so each label sits against its input in column 1, which is
        // left-aligned.
        ColumnConstraints column1 = new ColumnConstraints ();
        column1.setHalignment (HPos.RIGHT);
        gridPanel.getColumnConstraints().add (column1);

        ColumnConstraints column2 = new ColumnConstraints ();
        column2.setHalignment (HPos.LEFT);
        gridPanel.getColumnConstraints().add (column2);

	Label loginLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_email_address"));
	loginField = new TextField ();

	Label incServerLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_incoming_server"));
	incServerField = new TextField ();

	Label incSSLLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_use_ssl"));
	incSSLCheck = new CheckBox ();
    
    incPortLabel = new Label (ResourceBundle.getBundle ("resources/strings")
	    .getString ("incoming_port"));
    incPortField = new TextField ();


	// Rows 0 to 3 hold the incoming-server inputs, rows 4 to 7 the outgoing ones, and row 8 the
	// password.
	gridPanel.add (loginLabel, 0, 0);
	gridPanel.add (loginField, 1, 0);
	gridPanel.add (incServerLabel, 0, 1);
	gridPanel.add (incServerField, 1, 1);
	gridPanel.add (incSSLLabel, 0, 2);
	gridPanel.add (incSSLCheck, 1, 2);
	gridPanel.add (incPortLabel, 0, 3);
	gridPanel.add (incPortField, 1, 3);

	Label sendServerLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_smtp_server"));
	sendServerField = new TextField ();

	Label authLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_authentication"));
	authCheck = new CheckBox ();

	Label securityLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_ssll"));
	ObservableList<String> sec_options = FXCollections.observableArrayList(paramInterface.SECURE_OPTIONS);
	securityCombo = new ComboBox (sec_options);
	// Starting on the first option guarantees a selection exists before fillFields is ever called.
	securityCombo.setValue (paramInterface.SECURE_OPTIONS[0]);

	smtpPortLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("out_port"));
	smtpPortField = new TextField ();

	gridPanel.add (sendServerLabel, 0, 4);
	gridPanel.add (sendServerField, 1, 4);
	gridPanel.add (authLabel, 0, 5 );
	gridPanel.add (authCheck, 1, 5);
	gridPanel.add (securityLabel, 0, 6);
	gridPanel.add (securityCombo, 1, 6);
	gridPanel.add (smtpPortLabel, 0, 7);
	gridPanel.add (smtpPortField, 1, 7);

	Label passEnterLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_pass"));
        passpanel = new HBox ();
	passEnterField = new PasswordField ();
        passpanel.getChildren().add (passEnterField);
	gridPanel.add (passEnterLabel, 0, 8);
	gridPanel.add (passEnterField, 1, 8);


    this.getChildren().add (gridPanel);
    }

    /**
     * The reference is kept even when null. A null argument leaves every input as the constructor
     * built it, with the combo at NONE.
     */
    public void fillFields (paramInterface params)
    {
	interf = params;
	if (params == null)
        return;
	loginField.setText (params.getLogin ());
	incServerField.setText (params.getIncomingServer ());
	incSSLCheck.setSelected (params.isUsingSSL ());
	// The port labels are reset to the same resource strings the constructor used.
	incPortLabel.setText (ResourceBundle.getBundle ("resources/strings")
	   .getString ("incoming_port"));

	incPortField.setText (params.getImapPort ());

    sendServerField.setText (params.getSendServer ());
	authCheck.setSelected (params.isSmtpAuth ());
	// SSL is tested before STARTTLS, so an interface with both flags true shows option 1, and one
	// with both false shows option 0.
	if (params.isIsUsingSmtpSSL ())
	{
	    securityCombo.setValue (paramInterface.SECURE_OPTIONS[1]);
	}
	else if (params.isIsUsingStartTLS ())
    {
        securityCombo.setValue (paramInterface.SECURE_OPTIONS[2]);
	}
    else
    {
	    securityCombo.setValue (paramInterface.SECURE_OPTIONS[0]);
	}
    smtpPortLabel.setText (ResourceBundle.getBundle ("resources/strings")
        .getString ("out_port"));
	smtpPortField.setText (params.getSmtpPort ());
	passEnterField.setText (params.getPassword ());
    }

    public paramInterface fillInterface (paramInterface params)
    {
	params.setLogin (loginField.getText ());
	// IMAP is switched on regardless of any input in the form.
	params.setUsingImap (true);	
	params.setIncomingServer (incServerField.getText ());
	params.setIsUsingSSL (incSSLCheck.isSelected ());
	params.setImapPort (incPortField.getText ());
    params.setSendServer (sendServerField.getText ());
	params.setSmtpPort (smtpPortField.getText ());
    // The constructor selects NONE, and fillFields the interface's option.
    String val = securityCombo.getSelectionModel().getSelectedItem().toString ();
    // The comparison ignores case, and every branch sets both flags so they stay exclusive: option
    // 1 gives SSL true and STARTTLS false, option 2 the reverse, anything else both false; an
    // interface that entered fillFields with both flags true comes back with only SSL.
    if (val.compareToIgnoreCase (paramInterface.SECURE_OPTIONS[1]) == 0)
	{
	   params.setIsUsingSmtpSSL (true);
	   params.setIsUsingStartTLS (false);
	}
	else
	if (val.compareToIgnoreCase (paramInterface.SECURE_OPTIONS[2]) == 0)
	{
	    params.setIsUsingSmtpSSL (false);
	    params.setIsUsingStartTLS (true);
	}
	else
	{
	    params.setIsUsingSmtpSSL (false);
	    params.setIsUsingStartTLS (false);
	}
	params.setSmtpAuth (authCheck.isSelected ());
	// An empty password is stored as a single space
	if (passEnterField.getText() == null || 
	    passEnterField.getText().length() == 0)
	        params.setPassword (" ");
	else 
	    params.setPassword (passEnterField.getText());
	
	// Returns the same object it was given, after changing it; a null argument throws
	// NullPointerException at the first setter.
	return params;
    }

}
