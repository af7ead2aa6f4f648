package tortazo.windows;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.rtf.RTFEditorKit;

import tortazo.License;
import tortazo.controllers.AppPreferences;

/**
 * This dialog's purpose is to display some information about the application, such as a version
 * banner, the credits, the copyright statement and the registration state.
 *
 */
public final class AboutDialog extends JDialog {
    
    /**
     * Application-info bundle supplying the version and title strings through getAppInfoString.
     */
    private ResourceBundle appInfo;
    /**
     * Preferences controller of the owning window; it is the source of the registration change
     * notifications this dialog listens to.
     */
    private AppPreferences controller;
    
    private MainWindow owner;
    
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        // The cast throws ClassCastException for any other Frame. A null parent passes the cast
        // but fails two lines later, when owner.controller is read.
        this.owner   = (MainWindow) parent;
        this.appInfo = ResourceBundle.getBundle("resources/application/AppInfo");
        this.controller = owner.controller.getLicense();
        
        initComponents();
        
        //
        // Load the credits document.
        //
        this.loadCredits(creditsPane, "/resources/application/Credits.rtf");
        // Tab stops are applied after loading because setTabStops only covers the document length
        // present at the time of the call.
        setTabStops(creditsPane, 4);
        
        // Show the current registration state
        refreshRegistration();
        
        // Add listeners
        addListeners();
        
    }
    
    private void addListeners() {
        PropertyChangeListener actionListener;
        
        actionListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                AboutDialog.this.refreshRegistration();
            }
        };
        // Listens only to this one named property. The anonymous listener holds a reference to
        // this dialog, so the dialog stays reachable for as long as the controller keeps the
        // listener.
        this.controller.addPropertyChangeListener("CSMSRegistration", actionListener);
    }
    
    private void refreshRegistration() {
        License license = AppPreferences.getRegistration();
        // A stored key counts as valid when it contains the freshly generated key anywhere within
        // it, so indexOf returning -1 is the only invalid case.
        int containsIndex = license.getKey().indexOf(license.generateKey());
        if (containsIndex == -1) {
            //
            // Show a blank registration instead of the invalid one
            //
            license = new License();
            // An invalid registration is shown as a blank License, and the Register button takes
            // the place of the thank-you label. The two share one grid cell, so exactly one of
            // them is visible.
            thankYouLabel.setVisible(false);
            registerButton.setVisible(true);
        } else {
            thankYouLabel.setVisible(true);
            registerButton.setVisible(false);
        }
        
        // Fill in the registration name
        String name = license.getName();
        // These labels overwrite the initial texts set in initComponents.
        this.nameValueLabel.setText(name);
        
        // Fill in the registration key
        String key = license.getKey();
        this.keyValueLabel.setText(key);
    }
    
    /**
     * Shortcut for retrieving application strings from the ResourceBundle.
     *
     * @param   key         The key to fetch the value for.
     * @return  The value for the key specified.
     */
    private String getAppInfoString(String key) {
        // Throws MissingResourceException when the key is absent from the bundle.
        return this.appInfo.getString(key);
    }
    
    /**
     * This routine loads the specified RTF file into the TextPane
     */
    private void loadCredits(JEditorPane textPane, String path) {
        
        // Set the Content type
        RTFEditorKit kit = new RTFEditorKit();
        // The RTF kit is installed before reading so that the pane's document is one the kit can
        // fill.
        textPane.setContentType("text/rtf");
        textPane.setEditorKit(kit);
        
        // Load the input file
        // Any exception here, including one caused by a missing resource, is only printed. The
        // credits pane then stays empty while the dialog still opens.
        try (InputStream in = getClass().getResourceAsStream(path)) {
            //
            // Load the credits document into the pane
            //
            kit.read(in, textPane.getDocument(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Sets the tab stops to an appropriate width.
     */
    private static void setTabStops(JEditorPane pane, int spaces) {
        FontMetrics fm = pane.getFontMetrics(pane.getFont());
        
        // Get the width of the character 'w', which is usually quite large.
        int charWidth       = fm.charWidth('w');
        // Example: if 'w' is 7 pixels wide and spaces is 4, the stops are 28 pixels apart, giving
        // ten stops at 28, 56 and so on up to 280.
        int individualStop  = charWidth * spaces;
        
        // Create an array of TabStop objects.
        TabStop[] tabStops = new TabStop[10];
        for (int j = 0; j < tabStops.length; j++) {
            tabStops[j] = new TabStop((j + 1) * individualStop);
        }
        
        // Create a TabSet object based in this array of tabs.
        TabSet tabSet = new TabSet(tabStops);
        
        // Now use this TabSet in a default paragraph style.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setTabSet(attributes, tabSet);
        
        // Finally, apply this to the entire document content.
        int docLength = pane.getDocument().getLength();
        // The cast relies on the RTF kit having installed a DefaultStyledDocument. The final true
        // replaces the existing paragraph attributes across the whole text instead of merging with
        // them.
        DefaultStyledDocument document = ((DefaultStyledDocument) pane.getDocument());
        document.setParagraphAttributes(0, docLength, attributes, true);
    }
    
    private void initComponents() {
        // Every widget field is created before layout begins, so the later constructor steps and
        // listeners can rely on them being non-null.
        this.mainPanel          = new JPanel();
        this.copyrightLabel     = new JLabel();
        this.registrationPanel  = new JPanel();
        this.nameLabel          = new JLabel();
        this.nameValueLabel     = new JLabel();
        this.keyLabel           = new JLabel();
        this.keyValueLabel      = new JLabel();
        this.registerButton     = new JButton();
        this.thankYouLabel      = new JLabel();
        this.creditsScroll      = new JScrollPane();
        this.creditsPane        = new JEditorPane();
        this.versionLabel       = new JLabel();
        this.titleLabel         = new JLabel();
        this.iconLabel          = new JLabel();
        
        setTitle("About TortaZo");
        setResizable(false);
        
        //
        //  Main panel
        //
        this.mainPanel.setLayout(new GridBagLayout());
        
        //
        //  Copyright statement (below registration pane)
        //
        this.copyrightLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
        this.copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Fetches the bundle again by the same path that appInfo was loaded from, instead of going
        // through getAppInfoString.
        this.copyrightLabel.setText(ResourceBundle.getBundle("resources/application/AppInfo").getString("copyright"));
        this.copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
        
        GridBagConstraints gridBagConstraints;
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill  = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 12, 0); // spacing pattern: top, left, bottom, right.
        this.mainPanel.add(this.copyrightLabel, gridBagConstraints);
        
        //
        //  Registration Panel
        //
        this.registrationPanel.setLayout(new GridBagLayout());
        this.registrationPanel.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("resources/application/AppInfo").getString("regTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Lucida Grande", Font.PLAIN, 11)));
        
        //
        //  Name field
        //
        this.nameLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        this.nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.nameLabel.setText("Name" + ":");
        
        gridBagConstraints = new GridBagConstraints();
        // With no gridx or gridy, the name label and its value take relative positions and sit
        // side by side in row 0, above the key row at gridy 1.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5); // spacing pattern: top, left, bottom, right.
        this.registrationPanel.add(this.nameLabel, gridBagConstraints);
        
        this.nameValueLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        // Initial text, which refreshRegistration replaces during construction.
        this.nameValueLabel.setText("Matrix Solver");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill                 = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor               = GridBagConstraints.WEST;
        // weightx lets the value column absorb extra width, while the labels keep their preferred
        // size.
        gridBagConstraints.weightx              = 0.5;
        gridBagConstraints.insets               = new Insets(0, 0, 5, 5); // spacing pattern: top, left, bottom, right.
        this.registrationPanel.add(this.nameValueLabel, gridBagConstraints);
        
        //
        //  Key field
        //
        this.keyLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        this.keyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.keyLabel.setText("Key" + ":");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 1;
        gridBagConstraints.anchor   = GridBagConstraints.EAST;
        gridBagConstraints.insets   = new Insets(0, 5, 10, 5); // spacing pattern: top, left, bottom, right.
        this.registrationPanel.add(this.keyLabel, gridBagConstraints);
        
        this.keyValueLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        // Initial text, also replaced by refreshRegistration before the dialog is shown.
        this.keyValueLabel.setText("MSR0-0000-0000");
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 1;
        gridBagConstraints.gridy    = 1;
        gridBagConstraints.fill     = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor   = GridBagConstraints.WEST;
        gridBagConstraints.weightx  = 0.5;
        gridBagConstraints.insets   = new Insets(0, 0, 10, 5);
        this.registrationPanel.add(this.keyValueLabel, gridBagConstraints);
        
        //
        //  Registration button pane
        //
        this.registerButton.setText("Register");
        this.registerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The labels change afterwards only if the controller fires the registration
                // property change that addListeners subscribed to.
                register();
            }
        });
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 2;
        // The button and the thank-you label both occupy cell (0, 2), spanning two columns;
        // refreshRegistration decides which one is visible.
        gridBagConstraints.gridwidth= 2;
        gridBagConstraints.anchor   = GridBagConstraints.SOUTH;
        gridBagConstraints.insets   = new Insets(0, 0, 3, 0); // spacing pattern: top, left, bottom, right.
        this.registrationPanel.add(this.registerButton, gridBagConstraints);
        
        //
        //  Thank you label
        //
        this.thankYouLabel.setText("Thank You!");
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 2;
        gridBagConstraints.gridwidth= 2;
        gridBagConstraints.anchor   = GridBagConstraints.SOUTH;
        gridBagConstraints.insets   = new Insets(0, 0, 3, 0); // spacing pattern: top, left, bottom, right.
        this.registrationPanel.add(this.thankYouLabel, gridBagConstraints);
        
        //
        // Add the registration panel
        //
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 4;
        gridBagConstraints.fill     = GridBagConstraints.BOTH;
        gridBagConstraints.weightx  = 0.5;
        gridBagConstraints.weighty  = 0.5;
        gridBagConstraints.insets   = new Insets(0, 15, 10, 15); // spacing pattern: top, left, bottom, right.
        this.mainPanel.add(this.registrationPanel, gridBagConstraints);
        
        //
        //  Credits scroll pane
        //
        this.creditsPane.setEditable(false);
        // loadCredits sets the content type again and installs the RTF kit that actually reads the
        // file.
        this.creditsPane.setContentType("text/rtf");
        this.creditsScroll.setViewportView(this.creditsPane);
        this.creditsPane.getAccessibleContext().setAccessibleDescription("text/plain");
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 3;
        gridBagConstraints.fill     = GridBagConstraints.BOTH;
        // Internal padding adds 100 pixels of width and 120 of height to the credits area's
        // minimum size.
        gridBagConstraints.ipadx    = 100;
        gridBagConstraints.ipady    = 120;
        gridBagConstraints.insets   = new Insets(0, 0, 10, 0);
        this.mainPanel.add(this.creditsScroll, gridBagConstraints);
        
        //
        //  Version label
        //
        this.versionLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        this.versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The two bundle values are concatenated with no separator between them.
        this.versionLabel.setText(getAppInfoString("fullVersion") + getAppInfoString("version"));
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 2;
        gridBagConstraints.insets   = new Insets(0, 0, 10, 0);
        this.mainPanel.add(this.versionLabel, gridBagConstraints);
        
        //
        //  Title label
        //
        this.titleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 14));
        this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.titleLabel.setText(getAppInfoString("mainTitle"));
        
        gridBagConstraints          =  new GridBagConstraints();
        gridBagConstraints.gridx    = 0;
        gridBagConstraints.gridy    = 1;
        gridBagConstraints.insets   = new Insets(0, 0, 5, 0);
        this.mainPanel.add(this.titleLabel, gridBagConstraints);
        
        //
        //  Logotype
        //
        this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource returns null when the image is missing, and the ImageIcon constructor then
        // throws, which aborts building the dialog.
        this.iconLabel.setIcon(new ImageIcon(getClass().getResource("/resources/images/Icon.png")));
        this.iconLabel.setVerticalAlignment(SwingConstants.TOP);
        this.iconLabel.setIconTextGap(0);
        
        gridBagConstraints          = new GridBagConstraints();
        gridBagConstraints.anchor   = GridBagConstraints.NORTH;
        this.mainPanel.add(this.iconLabel, gridBagConstraints);
        
        getContentPane().add(this.mainPanel, BorderLayout.CENTER);
        
        // The dialog is sized explicitly rather than packed, and resizing was disabled earlier, so
        // the credits scroll pane absorbs any overflow.
        setSize(new Dimension(226, 498));
    }
    
    /**
     * This routine will allow the user to input their registration credentials.
     */
    private void register() {
        // Opening the registration flow is left to the main window's controller; this dialog
        // updates itself only through the listener added in addListeners.
        owner.controller.showRegisterDialog();
    }
    
    //
    // Variable declarations
    //
    private JLabel copyrightLabel;
    /**
     * All of these widget fields are assigned in initComponents, which the constructor calls
     * before anything reads them.
     */
    private JLabel versionLabel;
    private JLabel titleLabel;
    private JLabel iconLabel;
    private JEditorPane creditsPane;
    private JScrollPane creditsScroll;
    private JPanel mainPanel;
    private JPanel registrationPanel;
    private JLabel nameLabel;
    private JLabel nameValueLabel;
    private JLabel keyLabel;
    private JLabel keyValueLabel;
    private JButton registerButton;
    private JLabel thankYouLabel;
    
    //
    // End of variables declaration
    //
    
}
