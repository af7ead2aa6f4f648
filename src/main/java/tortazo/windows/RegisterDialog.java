/*
 * Shows a dialog that collects a name and registration key and hands them to the license held by
 * the parent window's controller. The constructor builds the layout through initComponents,
 * reorders the buttons when AppController.osType is 0, and only then stores the parent as a
 * MainWindow. The button listeners read that stored window only when clicked, so the order is
 * safe. OK and Enter both run register, Cancel only hides the dialog, and Purchase Key asks the
 * controller to open a fixed page.
 */
package tortazo.windows;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tortazo.controllers.AppController;

/**
 * Dialog for entering a name and registration key.
 */
public final class RegisterDialog extends JDialog {
    /**
     * Set from the constructor's parent and used by register and openPurchasePage to reach the
     * controller.
     */
    private MainWindow mainWindow;

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel contentPanel;
    private JLabel messageLabel;
    private JLabel nameLabel;
    private JTextField nameField;
    private JButton okButton;
    private JButton purchaseButton;
    private JLabel keyLabel;
    private JTextField keyField;

    /**
     * Constructs the dialog.
     *
     * @param parent
     *            Parent frame
     * @param modal
     *            <code>true</code> for modal dialog, <code>false</code> for
     *            not modal dialog.
     */
    public RegisterDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // On this OS type the cancel button is placed after the OK button
        if (AppController.osType == 0) {
            // Re-adding appends Cancel to the end of the X-axis BoxLayout, so the row reads OK
            // then Cancel.
            buttonPanel.remove(cancelButton);
            buttonPanel.add(cancelButton);
        }

        // The parent must be a MainWindow, or this cast throws ClassCastException after the
        // components are already built.
        mainWindow = (MainWindow) parent;

        // Pressing Enter anywhere in the dialog fires OK and so calls register.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Constructs UI components of the dialog.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();
        purchaseButton = new JButton();
        messageLabel = new JLabel();
        nameLabel = new JLabel();
        keyLabel = new JLabel();
        nameField = new JTextField();
        keyField = new JTextField();

        setTitle("Register TortaZo");
        setName("Register");
        setResizable(false);

        GridBagConstraints gbc;

        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                hideDialog();
            }
        });
        buttonPanel.add(cancelButton);

        okButton.setText("OK");
        // OK copies Cancel's sizes, which come from its text set above, so both buttons have the
        // same width in the row.
        okButton.setMaximumSize(cancelButton.getMaximumSize());
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                register();
            }
        });
        buttonPanel.add(okButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        // The 60-pixel left inset keeps the OK and Cancel pair apart from Purchase Key in column 0
        // of the same row.
        gbc.insets = new Insets(0, 60, 0, 0);
        contentPanel.add(buttonPanel, gbc);

        purchaseButton.setText("Purchase Key");
        purchaseButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                openPurchasePage();
            }
        });
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        contentPanel.add(purchaseButton, gbc);

        messageLabel
                .setText("<html>To register your copy of TortaZo, please<br>enter you name and registration key.</html>");

        gbc = new GridBagConstraints();
        // The message spans both columns, and its 20-pixel bottom inset separates it from the
        // input rows.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 20, 0);
        contentPanel.add(messageLabel, gbc);

        nameLabel.setText("Name:");

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 3);
        contentPanel.add(nameLabel, gbc);

        keyLabel.setText("Registration Key:");

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        // This 20-pixel bottom inset matches the key field's inset, so the gap above the button
        // row is even across both columns.
        gbc.insets = new Insets(0, 0, 20, 3);
        contentPanel.add(keyLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        // The fields stretch to the width of column 1, which its widest cell sets.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        contentPanel.add(nameField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 20, 0);
        contentPanel.add(keyField, gbc);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Because the dialog is not resizable, pack fixes its size at the preferred layout size.
        pack();
    }

    /**
     * Passes the entered name and key to the license and hides the dialog.
     */
    private void register() {
        // The text is passed as typed, with no trimming or empty check. The dialog hides whatever
        // confirm decides, unless confirm throws.
        mainWindow.controller.getLicense()
                .confirm(nameField.getText(), keyField.getText());
        setVisible(false);
    }

    /**
     * Handles hiding the dialog.
     */
    private void hideDialog() {
        // Hiding rather than disposing keeps the typed text, so the same dialog can be shown
        // again.
        setVisible(false);
    }

    /**
     * Opens the order page.
     */
    private void openPurchasePage() {
        // Opening the page is left to the controller, and the dialog stays open.
        mainWindow.controller
                .openUrl("http://store.example/purchase/ms0100");
    }
}
