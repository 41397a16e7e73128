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

/**
 * Two-column form for one mail account's settings, with labels right-aligned on the left and
 * inputs left-aligned on the right. fillFields loads a paramInterface into the inputs, and
 * fillInterface writes the inputs back into one.
 */
public class paramsPanel extends HBox
{
    private TextField loginlField = null;
    private TextField incServerField = null;
    private CheckBox incSSLCheck = null;
    private Label incPortLabel = null;
    private TextField incPortField = null;
    private TextField sendServerField = null;
    private CheckBox podlCheck = null;
    private ComboBox starttlsCheck = null;
    private Label sportLabel = null;
    private TextField sPortField = null;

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

        ColumnConstraints column1 = new ColumnConstraints ();
        column1.setHalignment (HPos.RIGHT);
        gridPanel.getColumnConstraints().add (column1);

        ColumnConstraints column2 = new ColumnConstraints ();
        column2.setHalignment (HPos.LEFT);
        gridPanel.getColumnConstraints().add (column2);

	Label emailValue = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_email_address"));
	loginlField = new TextField ();

	Label incServerLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_incoming_server"));
	incServerField = new TextField ();

	Label incSSLLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_use_ssl"));
	incSSLCheck = new CheckBox ();
    
    incPortLabel = new Label (ResourceBundle.getBundle ("resources/strings")
	    .getString ("incoming_port"));
    incPortField = new TextField ();


	gridPanel.add (emailValue, 0, 0);
	gridPanel.add (loginlField, 1, 0);
	gridPanel.add (incServerLabel, 0, 1);
	gridPanel.add (incServerField, 1, 1);
	gridPanel.add (incSSLLabel, 0, 2);
	gridPanel.add (incSSLCheck, 1, 2);
	gridPanel.add (incPortLabel, 0, 3);
	gridPanel.add (incPortField, 1, 3);

	Label sendServerLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_smtp_server"));
	sendServerField = new TextField ();

	Label podlLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_authentication"));
	podlCheck = new CheckBox ();

	Label starttlsLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("settings_ssll"));
	// Combo items come straight from SECURE_OPTIONS, and their order matters: index 1 maps to SMTP
	// SSL, index 2 to STARTTLS, and anything else to neither.
	ObservableList<String> sec_options = FXCollections.observableArrayList(paramInterface.SECURE_OPTIONS);
	starttlsCheck = new ComboBox (sec_options);
	starttlsCheck.setValue (paramInterface.SECURE_OPTIONS[0]);

	sportLabel = new Label (ResourceBundle.getBundle ("resources/strings")
		.getString ("out_port"));
	sPortField = new TextField ();

	gridPanel.add (sendServerLabel, 0, 4);
	gridPanel.add (sendServerField, 1, 4);
	gridPanel.add (podlLabel, 0, 5 );
	gridPanel.add (podlCheck, 1, 5);
	gridPanel.add (starttlsLabel, 0, 6);
	gridPanel.add (starttlsCheck, 1, 6);
	gridPanel.add (sportLabel, 0, 7);
	gridPanel.add (sPortField, 1, 7);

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
	loginlField.setText (params.getLogin ());
	incServerField.setText (params.getIncomingServer ());
	incSSLCheck.setSelected (params.isUsingSSL ());
	incPortLabel.setText (ResourceBundle.getBundle ("resources/strings")
	   .getString ("incoming_port"));

	incPortField.setText (params.getImapPort ());

    sendServerField.setText (params.getSendServer ());
	podlCheck.setSelected (params.isSmtpAuth ());
	// SMTP SSL is checked first, so if both flags are set the combo shows SSL and the STARTTLS
	// flag is not reflected.
	if (params.isIsUsingSmtpSSL ())
	{
	    starttlsCheck.setValue (paramInterface.SECURE_OPTIONS[1]);
	}
	else if (params.isIsUsingStartTLS ())
    {
        starttlsCheck.setValue (paramInterface.SECURE_OPTIONS[2]);
	}
    else
    {
	    starttlsCheck.setValue (paramInterface.SECURE_OPTIONS[0]);
	}
    sportLabel.setText (ResourceBundle.getBundle ("resources/strings")
        .getString ("out_port"));
	sPortField.setText (params.getSmtpPort ());
	passEnterField.setText (params.getPassword ());
    }

    /**
     * Mutates and returns the same object, so params must be non-null. IMAP is always switched on,
     * whatever the object held before.
     */
    public paramInterface fillInterface (paramInterface params)
    {
	params.setLogin (loginlField.getText ());
	params.setUsingImap (true);	
	params.setIncomingServer (incServerField.getText ());
	params.setIsUsingSSL (incSSLCheck.isSelected ());
	params.setImapPort (incPortField.getText ());
    params.setSendServer (sendServerField.getText ());
	params.setSmtpPort (sPortField.getText ());
    // The constructor selects NONE, and fillFields the interface's option.
    String val = starttlsCheck.getSelectionModel().getSelectedItem().toString ();
    // The match ignores case. Any value other than options 1 and 2 clears both SMTP security
    // flags, which keeps the two flags from both being true.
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
	params.setSmtpAuth (podlCheck.isSelected ());
	// An empty password is stored as a single space
	if (passEnterField.getText() == null || 
	    passEnterField.getText().length() == 0)
	        params.setPassword (" ");
	else 
	    params.setPassword (passEnterField.getText());
	
	return params;
    }

}
