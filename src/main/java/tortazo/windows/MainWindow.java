/*
 * Builds and runs the main frame of a matrix calculator. It has text areas for Matrix A, Matrix B
 * and the answer, a read-only HTML pane for the worked solution, a column of operation buttons, a
 * toolbar and File, Edit and Help menus. Almost every button and menu item calls a small private
 * handler that forwards to the AppController given to the constructor. The constructor runs in a
 * fixed order: it loads the mode resources, builds the components, hands them to the controller,
 * then applies stored bounds, the fraction/decimal mode and the registration-dependent title. The
 * window saves its bounds on each move or resize. It redraws the title and demo-only buttons when
 * registration changes, and on one OS type it registers the controller with an adapter loaded by
 * reflection.
 */
package tortazo.windows;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import tortazo.controllers.AppController;
import tortazo.controllers.AppPreferences;
import tortazo.License;

/**
 * The main window GUI.
 */
public final class MainWindow extends javax.swing.JFrame {

    /** The background controller. */
    public AppController controller;

    /**
     * Preferences object filled in by initWindow from controller.getLicense(); it is null until
     * then, so listenForRegistration, which adds a listener to it, must run after initWindow.
     */
    private AppPreferences settings;
    /**
     * Loaded as the instance is created, before the constructor body runs;
     * ResourceBundle.getBundle throws MissingResourceException when the bundle is absent, so
     * window creation fails with it. Supplies the "mainTitle" and "demoTitle" strings that
     * updateTitle chooses between.
     */
    private ResourceBundle appInfoBundle =
            ResourceBundle.getBundle("resources.application.AppInfo");
    /**
     * Mode toggle icons, parallel to modeTooltips: index 0 holds the fractions image and index 1
     * the decimals image, matching the index that updateModeButton computes.
     */
    private ImageIcon[] modeIcons;
    /**
     * Tooltip texts for the mode toggle, in the same order and of the same length as modeIcons,
     * since one index selects from both.
     */
    private String[] modeTooltips;

    // CHECKSTYLE:OFF: All Swing.

    private javax.swing.JButton addButton;
    private javax.swing.JButton adjugateButton;
    private javax.swing.JButton swapAnsAButton;
    private javax.swing.JButton swapAnsBButton;
    private javax.swing.JButton ansToAButton;
    private javax.swing.JButton ansToBButton;
    private javax.swing.JButton clearAllButton;
    private javax.swing.JButton determinantButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton inverseButton;
    private javax.swing.JButton swapABButton;
    private javax.swing.JButton multiplyABButton;
    private javax.swing.JButton multiplyBAButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton printPreviewButton;
    private javax.swing.JButton purchaseButton;
    private javax.swing.JButton registerButton;
    private javax.swing.JButton scalarDivideButton;
    private javax.swing.JButton scalarMultiplyButton;
    private javax.swing.JButton subtractButton;
    private javax.swing.JMenuItem editCopyItem;
    private javax.swing.JMenuItem editCutItem;
    private javax.swing.JMenuItem editDeleteItem;
    private javax.swing.JMenuItem editPasteItem;
    private javax.swing.JMenuItem editSelectAllItem;
    private javax.swing.JSeparator editDeleteSeparator;
    private javax.swing.JSeparator editSelectAllSeparator;
    private javax.swing.JMenuItem popupCopyItem;
    private javax.swing.JMenuItem popupCutItem;
    private javax.swing.JMenuItem popupDeleteItem;
    private javax.swing.JMenuItem popupPasteItem;
    private javax.swing.JMenuItem popupSelectAllItem;
    private javax.swing.JSeparator popupSeparator;
    /**
     * Passed to controller.initialize together with editPopupMenu, so the controller's menu
     * handling can reach the same Edit menu that is built here.
     */
    private javax.swing.JMenu editMenu;
    private javax.swing.JPopupMenu editPopupMenu;
    private javax.swing.JMenuItem fileExportItem;
    private javax.swing.JMenuItem filePageSetupItem;
    private javax.swing.JMenuItem filePrintItem;
    private javax.swing.JMenuItem filePrintPreviewItem;
    private javax.swing.JMenuItem fileQuitItem;
    private javax.swing.JSeparator fileExportSeparator;
    private javax.swing.JSeparator filePrintSeparator;
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem helpItem;
    private javax.swing.JMenuItem registerItem;
    /**
     * Input area for Matrix A; the controller receives it at construction, and the swap and reuse
     * handlers also pass it to the controller directly.
     */
    private javax.swing.JTextArea matrixAArea;
    /**
     * Result area; copyAnswer copies its text, and the swap handlers exchange its contents with
     * Matrix A or B.
     */
    private javax.swing.JTextArea answerArea;
    private javax.swing.JTextArea matrixBArea;
    /**
     * Read-only HTML pane for the solution steps; copyWorkingOut copies from it, and the
     * controller receives it at construction.
     */
    private javax.swing.JTextPane workingOutPane;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem copyAnswerItem;
    private javax.swing.JMenuItem copyWorkingOutItem;
    private javax.swing.JPanel matrixPanel;
    private javax.swing.JPanel operationsPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel workingPanel;
    private javax.swing.JScrollPane matrixAScroll;
    private javax.swing.JScrollPane answerScroll;
    private javax.swing.JScrollPane matrixBScroll;
    private javax.swing.JScrollPane workingOutScroll;
    /**
     * Gets no icon in initComponents; updateModeButton sets its icon and tooltip from the stored
     * preference, first in initWindow and again after each toggle.
     */
    private javax.swing.JButton modeToggleButton;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JSeparator toolBarSeparatorOne;
    private javax.swing.JSeparator toolBarSeparatorTwo;
    private javax.swing.JSeparator toolBarSeparatorThree;
    private javax.swing.JSeparator toolBarSeparatorFour;
    /**
     * Sits just before the register and purchase buttons and is shown or hidden together with them
     * by updateTitle.
     */
    private javax.swing.JSeparator toolBarSeparatorFive;

    // CHECKSTYLE:ON

    /**
     * Create the main window.
     * @param controller the application controller
     */
    public MainWindow(final AppController controller) {

        // Runs before initWindow calls updateModeButton, which indexes into the arrays filled
        // here; reversing the order would leave them null at that point.
        loadModeResources();
        // Creates every Swing field. It must run before controller.initialize, which is handed
        // those fields, and before any method reads them.
        initComponents();

        // The field is set only here, after initComponents has registered listeners;
        // onBoundsChanged checks it for null, so bounds events handled before this assignment are
        // not saved.
        this.controller = controller;
        // Gives the controller this frame, the three matrix areas, the working-out pane, both edit
        // menus, the menu bar and the toolbar; later calls such as getMenus() and swapContents
        // depend on this having happened.
        controller.initialize(this, matrixAArea, matrixBArea, answerArea,
            workingOutPane, editMenu, editPopupMenu, menuBar, toolBar);
        // Must follow initialize because it asks the controller for the preferences object, and
        // must precede listenForRegistration, which uses that object.
        initWindow();
        listenForRegistration();
        // Runs last, once the menu items it may remove exist.
        setupMacOSAdapter();
    }

    /**
     * Listens only to the "CSMSRegistration" property of the preferences object. Each change
     * reruns updateTitle, so the title and demo-only toolbar items update without a restart.
     */
    private void listenForRegistration() {
        settings.addPropertyChangeListener(
            "CSMSRegistration",
            new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    updateTitle();
                }
            }
        );
    }

    /**
     * Picks the registered or demo appearance from the stored License each time it is called: once
     * from initWindow and again on every registration property change.
     */
    private void updateTitle() {
        boolean isDemo;
        String title;
        License lice = AppPreferences.getRegistration();

        // Counts as registered when the stored key contains the key produced by generateKey()
        // anywhere within it; indexOf returns -1 only when that text does not occur, which selects
        // the demo branch.
        if (lice.getKey().indexOf(lice.generateKey()) != -1) {
            title = appInfoBundle.getString("mainTitle");
            isDemo = false;
        } else {
            title = appInfoBundle.getString("demoTitle");
            isDemo = true;
        }

        // Registered copies get "mainTitle" and hide the three items below; demo copies get
        // "demoTitle" and show them.
        setTitle(title);
        // The separator is toggled with the two buttons it precedes, so the toolbar never ends
        // with a stray divider when they are hidden.
        toolBarSeparatorFive.setVisible(isDemo);
        registerButton.setVisible(isDemo);
        purchaseButton.setVisible(isDemo);
    }

    /**
     * Applies stored preferences once the controller is attached.
     */
    private void initWindow() {
        // Fills settings here, before the constructor calls listenForRegistration.
        settings = controller.getLicense();
        // getSize() here returns the 700 by 622 size set at the end of initComponents, and that
        // value is what loadWindowBounds receives; the rectangle it returns becomes the frame's
        // bounds. Because controller is already set, move and resize events that this causes are
        // saved back by onBoundsChanged.
        setBounds(AppPreferences.loadWindowBounds(this.getSize()));
        // Gives the mode button its first icon and tooltip, since initComponents left the tooltip
        // blank.
        updateModeButton();
        // Sets the initial title and demo-item visibility before the registration listener exists,
        // so the window does not wait for a change event to show the right state.
        updateTitle();
    }

    /**
     * For osType 1 only: strips three menu entries, then loads the adapter class by name through
     * the system class loader and calls its registerMacOSXApplication(AppController) and
     * enablePrefs(boolean) methods reflectively. Loading by name means the adapter is not a
     * compile-time dependency of this class. The menu removals happen before the reflective calls,
     * so they remain even when a call fails. Every failure ends in a message on standard error,
     * and the constructor carries on.
     */
    private void setupMacOSAdapter() {
        // If we're not using macOS then early exit
        if (AppController.osType != 1) {
            return;
        }

        // Remove some unnecessary menu items on macOS
        fileMenu.remove(filePrintSeparator);
        // With Quit gone, Print becomes the last File item, which is why the separator above Quit
        // is removed too.
        fileMenu.remove(fileQuitItem);
        helpMenu.remove(aboutItem);

        // Register the application with the OSXAdapter via reflection
        try {
            // Load the OSXAdapter class and register the application
            // events
            final Class osxAdapter = ClassLoader
                    .getSystemClassLoader().loadClass("tortazo.OSXAdapter");

            // Create the parameter array
            final Class[] defArgs = { AppController.class };

            // Find the registerMacOSXApplication method and execute it
            // passing 'controller' as a parameter to the method
            final Method registerMethod =
                osxAdapter.getDeclaredMethod("registerMacOSXApplication", defArgs);

            // When the method does not exist, getDeclaredMethod throws NoSuchMethodException, and
            // the final catch block below reports it.
            if (registerMethod != null) {
                registerMethod.invoke(osxAdapter, new Object[] { controller });
            }

            // Find the enablePrefs method and execute it passing Boolean.TRUE
            // as a parameter to the method
            defArgs[0] = boolean.class;
            // The parameter array is reused with its one element replaced by the primitive
            // boolean.class, so this lookup matches only enablePrefs(boolean), not
            // enablePrefs(Boolean).
            final Method prefsMethod = osxAdapter.getDeclaredMethod("enablePrefs", defArgs);

            if (prefsMethod != null) {
                // Method.invoke unwraps Boolean.TRUE to match the primitive parameter.
                prefsMethod.invoke(osxAdapter, new Object[] { Boolean.TRUE });
            }
        }
        // Exceptions handled just in case one of the reflection calls fails
        catch (NoClassDefFoundError err) {
            // NoClassDefFoundError is an Error, not an Exception, so the last catch would not
            // handle it; it arises when a class the adapter links against cannot be loaded.
            System.err.println(
                "This version of Mac OS X does not support the Apple EAWT."
                + "  Application Menu handling has been disabled (" + err + ")"
            );
        }
        catch (ClassNotFoundException err) {
            // Thrown by loadClass when the adapter class itself is not on the classpath; reported
            // with the same message as the linkage error.
            System.err.println(
                "This version of Mac OS X does not support the Apple EAWT."
                + "  Application Menu handling has been disabled (" + err + ")"
        );
        } catch (Exception e) {
            // Handles every remaining reflective failure, such as NoSuchMethodException,
            // IllegalAccessException or InvocationTargetException (which wraps anything thrown
            // inside the invoked method); after the stack trace the window opens normally.
            System.err.println("Exception while loading the OSXAdapter:");
            e.printStackTrace();
        }
    }

    /**
     * Images come from the classpath through getClass().getResource, so both files must be
     * packaged under /resources/images.
     */
    private void loadModeResources() {
        modeIcons = new ImageIcon[] {new ImageIcon(
                getClass().getResource("/resources/images/useFrac.png")),
            new ImageIcon(
                getClass().getResource("/resources/images/useDec.png")) };
        // Each tooltip names the current mode first and then what pressing the button switches to,
        // in the same order as the icons.
        modeTooltips = new String[] {
            "Use fractions when possible, press to change to use decimals when possible",
            "Use decimals when possible, press to change to use fractions when possible" };
    }

    /**
     * Reads the static preference on every call rather than caching it. For example, when
     * isUseFractions() is false, i is 1, so the button shows the decimals icon and the second
     * tooltip; after a toggle back to fractions, i becomes 0.
     */
    private void updateModeButton() {
        int i = (AppPreferences.isUseFractions()) ? 0 : 1;
        modeToggleButton.setIcon(modeIcons[i]);
        modeToggleButton.setToolTipText(modeTooltips[i]);
    }

    /**
     * Builds the whole component tree in one pass. It first constructs every field, then
     * configures each group, the popup menu, frame, toolbar, operations panel, working-out pane,
     * matrix panel and menu bar in turn, and finally sets the frame size. Listeners are anonymous
     * classes that call the private handlers further down; they reach the controller only when an
     * event fires, so it does not matter that the controller is still null while this method runs.
     */
    private void initComponents() {
        //region swing
        editPopupMenu = new JPopupMenu();
        // Every component is created before any is configured, so configuration code, and above
        // all the focus policy's component array, can refer to fields regardless of where they are
        // configured later; an array built before a constructor call would hold null for that
        // entry.
        popupCutItem = new JMenuItem();
        popupCopyItem = new JMenuItem();
        popupPasteItem = new JMenuItem();
        popupDeleteItem = new JMenuItem();
        popupSeparator = new JSeparator();
        popupSelectAllItem = new JMenuItem();
        toolBar = new JToolBar();
        exportButton = new JButton();
        printPreviewButton = new JButton();
        printButton = new JButton();
        toolBarSeparatorOne = new JToolBar.Separator();
        swapABButton = new JButton();
        toolBarSeparatorTwo = new JToolBar.Separator();
        swapAnsAButton = new JButton();
        swapAnsBButton = new JButton();
        ansToAButton = new JButton();
        ansToBButton = new JButton();
        toolBarSeparatorThree = new JToolBar.Separator();
        modeToggleButton = new JButton();
        toolBarSeparatorFour = new JToolBar.Separator();
        clearAllButton = new JButton();
        toolBarSeparatorFive = new JToolBar.Separator();
        registerButton = new JButton();
        purchaseButton = new JButton();
        contentPanel = new JPanel();
        workingPanel = new JPanel();
        operationsPanel = new JPanel();
        addButton = new JButton();
        subtractButton = new JButton();
        scalarMultiplyButton = new JButton();
        scalarDivideButton = new JButton();
        multiplyABButton = new JButton();
        multiplyBAButton = new JButton();
        determinantButton = new JButton();
        adjugateButton = new JButton();
        inverseButton = new JButton();
        workingOutScroll = new JScrollPane();
        workingOutPane = new JTextPane();
        matrixPanel = new JPanel();
        matrixAScroll = new JScrollPane();
        matrixAArea = new JTextArea();
        matrixBScroll = new JScrollPane();
        matrixBArea = new JTextArea();
        answerScroll = new JScrollPane();
        answerArea = new JTextArea();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        fileExportItem = new JMenuItem();
        fileExportSeparator = new JSeparator();
        filePageSetupItem = new JMenuItem();
        filePrintPreviewItem = new JMenuItem();
        filePrintItem = new JMenuItem();
        filePrintSeparator = new JSeparator();
        fileQuitItem = new JMenuItem();
        editMenu = new JMenu();
        editCutItem = new JMenuItem();
        editCopyItem = new JMenuItem();
        editPasteItem = new JMenuItem();
        editDeleteItem = new JMenuItem();
        editDeleteSeparator = new JSeparator();
        editSelectAllItem = new JMenuItem();
        editSelectAllSeparator = new JSeparator();
        copyAnswerItem = new JMenuItem();
        copyWorkingOutItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        registerItem = new JMenuItem();
        aboutItem = new JMenuItem();
        //endregion - swing

        //region editPopupMenu
        editPopupMenu.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

        // Popup items copy the popup's 12-point font. Each of them goes through onEditAction,
        // which uses the item's text as the command, so the label "Cut" doubles as the command
        // name.
        popupCutItem.setFont(editPopupMenu.getFont());
        popupCutItem.setText("Cut");
        popupCutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editPopupMenu.add(popupCutItem);

        popupCopyItem.setFont(editPopupMenu.getFont());
        popupCopyItem.setText("Copy");
        popupCopyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editPopupMenu.add(popupCopyItem);

        popupPasteItem.setFont(editPopupMenu.getFont());
        popupPasteItem.setText("Paste");
        popupPasteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editPopupMenu.add(popupPasteItem);

        popupDeleteItem.setFont(editPopupMenu.getFont());
        popupDeleteItem.setText("Delete");
        popupDeleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editPopupMenu.add(popupDeleteItem);

        // Separates Select All from the four clipboard and delete commands, matching the layout of
        // the Edit menu.
        editPopupMenu.add(popupSeparator);

        popupSelectAllItem.setFont(editPopupMenu.getFont());
        popupSelectAllItem.setText("Select All");
        popupSelectAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editPopupMenu.add(popupSelectAllItem);
        //endregion - editPopupMenu

        //region mainFrame
        //region mainFrame - general
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Replaces default tab order with a fixed list of 23 components: the three matrix areas,
        // the nine operation buttons in their on-screen order, the working-out pane, then the
        // toolbar buttons from export to clear all. Every traversal method returns an element of
        // this list, so components outside it, such as the register and purchase buttons, are not
        // visited by Tab.
        setFocusTraversalPolicy(new java.awt.FocusTraversalPolicy() {
            private Component[] components = new Component[] { matrixAArea,
                matrixBArea, answerArea, addButton, subtractButton,
                scalarMultiplyButton, scalarDivideButton, multiplyABButton,
                multiplyBAButton, adjugateButton, determinantButton,
                inverseButton, workingOutPane, exportButton, printPreviewButton,
                printButton, swapABButton, swapAnsAButton, swapAnsBButton,
                ansToAButton, ansToBButton, modeToggleButton, clearAllButton };

            // Field initializers run in textual order, so components must be declared before
            // lastIndex and lastIndex before count; with 23 entries lastIndex is 22 and count is
            // 23.
            final int firstIndex = 0;
            final int lastIndex = this.components.length - 1;
            final int count = this.lastIndex + 1;

            // The default and first components are both entry 0, matrixAArea, which is also the
            // fallback for components not in the list.
            public Component getDefaultComponent(final java.awt.Container panel) {
                return components[this.firstIndex];
            }

            public Component getFirstComponent(final java.awt.Container panel) {
                return components[this.firstIndex];
            }

            public Component getLastComponent(final java.awt.Container panel) {
                return components[this.lastIndex];
            }

            // Searches the list linearly for the current component and returns the next entry,
            // wrapping past the end. From clearAllButton at index 22, newIndex becomes 23, which
            // is >= 23, so it resets to 0 and matrixAArea gets focus. Component does not override
            // equals, so the match is by identity.
            public Component getComponentAfter(
                    final java.awt.Container panel,
                    final java.awt.Component component) {

                for (int i = 0; i < this.count; i++) {
                    if (component.equals(components[i])) {
                        int newIndex = i + 1;

                        if (newIndex >= this.count) {
                            newIndex = this.firstIndex;
                        }

                        return components[newIndex];
                    }
                }

                // Reached when focus sits on a component outside the list; traversal restarts at
                // matrixAArea.
                return getDefaultComponent(panel);
            }

            // Mirrors getComponentAfter, stepping backward: from matrixAArea at index 0, newIndex
            // -1 wraps to 22 and returns clearAllButton.
            public Component getComponentBefore(
                    final java.awt.Container panel,
                    final java.awt.Component component) {

                for (int i = 0; i < this.count; i++) {
                    if (component.equals(components[i])) {
                        int newIndex = i - 1;

                        if (newIndex < 0) {
                            newIndex = this.lastIndex;
                        }

                        return components[newIndex];
                    }
                }

                return getDefaultComponent(panel);
            }
        });
        // Frame icon read from the classpath; a missing file leaves the image unloaded rather than
        // stopping construction, because Toolkit loads images lazily.
        setIconImage(Toolkit.getDefaultToolkit().getImage(
            getClass().getResource("/resources/images/Icon-x16.png")));
        setName("frameMain");
        // Both resizing and moving the frame save bounds; onBoundsChanged checks that the event
        // source is the frame itself.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(final java.awt.event.ComponentEvent evt) {
                onBoundsChanged(evt);
            }

            public void componentMoved(final java.awt.event.ComponentEvent evt) {
                onBoundsChanged(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(final java.awt.event.WindowEvent evt) {
                onWindowClosing();
            }
        });
        //endregion - mainFrame general

        //region mainFrame - toolBar
        toolBar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));

        // Each toolbar button gets an icon, a tooltip and a 2-pixel margin, and calls one handler;
        // export uses the same exportHtml handler as File > Export.
        exportButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/export.png")));
        exportButton.setToolTipText("Export the current calculation to a HTML file");
        exportButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                exportHtml();
            }
        });

        toolBar.add(exportButton);

        // Shares showPrintPreview with File > Print Preview.
        printPreviewButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/printPreview.png")));
        printPreviewButton.setToolTipText("Print preview");
        printPreviewButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        printPreviewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                showPrintPreview();
            }
        });

        toolBar.add(printPreviewButton);

        // Shares printCalculation with File > Print.
        printButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/print.png")));
        printButton.setToolTipText("Print the current calculation");
        printButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                printCalculation();
            }
        });

        toolBar.add(printButton);

        // Vertical divider at 5 pixels of preferred and minimum width and at most 10; the very
        // large maximum height lets it stretch to the bar's full height.
        toolBarSeparatorOne.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBarSeparatorOne.setMaximumSize(new java.awt.Dimension(10, 32767));
        toolBarSeparatorOne.setMinimumSize(new java.awt.Dimension(5, 0));
        toolBarSeparatorOne.setPreferredSize(new java.awt.Dimension(5, 0));
        toolBar.add(toolBarSeparatorOne);

        // The margin set here is the one later toolbar buttons copy, so changing it changes all of
        // them.
        swapABButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/swapAB.png")));
        swapABButton.setToolTipText("Swap the contents of Matrix A with Matrix B");
        swapABButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        swapABButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                swapMatrices();
            }
        });

        toolBar.add(swapABButton);

        toolBarSeparatorTwo.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBarSeparatorTwo.setMaximumSize(new java.awt.Dimension(10, 32767));
        toolBarSeparatorTwo.setMinimumSize(new java.awt.Dimension(5, 0));
        toolBarSeparatorTwo.setPreferredSize(new java.awt.Dimension(5, 0));
        toolBar.add(toolBarSeparatorTwo);

        // Exchanges Answer and Matrix A through the controller, unlike the re-use buttons, which
        // copy the answer in.
        swapAnsAButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/swapAnsA.png")));
        swapAnsAButton.setToolTipText("Swap the contents of Answer with Matrix A");
        // Copies swapABButton's margin, keeping every later toolbar button at the same 2-pixel
        // inset.
        swapAnsAButton.setMargin(swapABButton.getMargin());
        swapAnsAButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                swapAnswerWithA();
            }
        });

        toolBar.add(swapAnsAButton);

        swapAnsBButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/swapAnsB.png")));
        swapAnsBButton.setToolTipText("Swap the contents of Answer with Matrix B");
        swapAnsBButton.setMargin(swapABButton.getMargin());
        swapAnsBButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                swapAnswerWithB();
            }
        });

        toolBar.add(swapAnsBButton);

        ansToAButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Calls refillMatrixA, which passes the Matrix A area and true to reuseAnswerIn.
        ansToAButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/ansToA.png")));
        ansToAButton.setToolTipText("Re-use the contents of Answer in Matrix A in a new calculation");
        ansToAButton.setMargin(swapABButton.getMargin());
        ansToAButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                refillMatrixA();
            }
        });

        toolBar.add(ansToAButton);

        ansToBButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Calls refillMatrixB, the Matrix B counterpart of the re-use button above.
        ansToBButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/ansToB.png")));
        ansToBButton.setToolTipText("Re-use the contents of Answer in Matrix B in a new calculation");
        ansToBButton.setMargin(swapABButton.getMargin());
        ansToBButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                refillMatrixB();
            }
        });

        toolBar.add(ansToBButton);

        toolBarSeparatorThree.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBarSeparatorThree.setMaximumSize(new Dimension(10, 32767));
        toolBarSeparatorThree.setMinimumSize(new Dimension(5, 0));
        // Copies separator two's preferred size, 5 by 0, instead of creating a new Dimension.
        toolBarSeparatorThree.setPreferredSize(toolBarSeparatorTwo.getPreferredSize());
        toolBar.add(toolBarSeparatorThree);

        // Left blank here; updateModeButton replaces the tooltip and sets the icon once
        // preferences are read.
        modeToggleButton.setToolTipText("");
        modeToggleButton.setMargin(swapABButton.getMargin());
        // Takes its size limits from swapABButton so the icon-only toggle matches its neighbours.
        modeToggleButton.setMaximumSize(swapABButton.getMaximumSize());
        modeToggleButton.setMinimumSize(swapABButton.getMinimumSize());
        modeToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                toggleMode();
            }
        });

        toolBar.add(modeToggleButton);

        toolBarSeparatorFour.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBarSeparatorFour.setMaximumSize(new Dimension(10, 32767));
        toolBarSeparatorFour.setMinimumSize(new Dimension(5, 0));
        toolBarSeparatorFour.setPreferredSize(toolBarSeparatorTwo.getPreferredSize());
        toolBar.add(toolBarSeparatorFour);

        // Calls controller.clearAll to reset every matrix area and the calculation.
        clearAllButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/clearAll.png")));
        clearAllButton.setToolTipText("Clear all matrix and calculation information");
        clearAllButton.setMargin(swapABButton.getMargin());
        clearAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                clearAll();
            }
        });

        toolBar.add(clearAllButton);

        // This is toolBarSeparatorFive, the divider that updateTitle shows or hides together with
        // the register and purchase buttons after it.
        toolBarSeparatorFive.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBarSeparatorFive.setMaximumSize(new Dimension(10, 32767));
        toolBarSeparatorFive.setMinimumSize(new Dimension(5, 0));
        toolBarSeparatorFive.setPreferredSize(toolBarSeparatorTwo.getPreferredSize());
        toolBar.add(toolBarSeparatorFive);

        // Opens the registration dialog through the controller; the same handler serves Help >
        // Register.
        registerButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/register.png")));
        registerButton.setToolTipText("Register your copy of TortaZo with your registration key");
        registerButton.setMargin(swapABButton.getMargin());
        registerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                registerKey();
            }
        });

        toolBar.add(registerButton);

        // Visible only in the demo state; calls openPurchasePage.
        purchaseButton.setIcon(new ImageIcon(
            getClass().getResource("/resources/images/purchase.png")));
        purchaseButton.setToolTipText("Purchase a registration key to unlock your copy of TortaZo");
        purchaseButton.setMargin(swapABButton.getMargin());
        purchaseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                openPurchasePage();
            }
        });

        toolBar.add(purchaseButton);

        // Toolbar at the top of the content pane; contentPanel fills the centre below it.
        getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);
        //endregion - toolBar

        //region mainFrame - workingPanel
        contentPanel.setLayout(new java.awt.BorderLayout());

        //region mainFrame - workingPanel - general
        workingPanel.setLayout(new java.awt.BorderLayout());

        // Single column of operation buttons laid out by GridBagLayout, placed at the east edge of
        // workingPanel.
        operationsPanel.setLayout(new java.awt.GridBagLayout());
        operationsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " Operations ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 11)));
        // Under BorderLayout.EAST only the preferred width of 130 counts; the height of 10 is
        // ignored because the panel stretches to the height of the centre region.
        operationsPanel.setPreferredSize(new java.awt.Dimension(130, 10));
        //endregion - workingPanel general

        //region mainFrame - workingPanel - operationsPanel
        addButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        addButton.setText("Add (A+B)");
        addButton.setToolTipText("Add Matrix A to Matrix B");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                addMatrices();
            }
        });

        // addButton keeps the default RELATIVE gridx and gridy; as the first component added it
        // lands in column 0, row 0. The 2-pixel bottom inset spaces every button from the next.
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(addButton, gridBagConstraints);

        subtractButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        subtractButton.setText("Subtract (A-B)");
        subtractButton.setToolTipText("Subtract Matrix B from Matrix A");
        subtractButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                subtractMatrices();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // From this row on, each button has an explicit row, horizontal fill so all buttons share
        // the column width, and a north anchor.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(subtractButton, gridBagConstraints);

        scalarMultiplyButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        scalarMultiplyButton.setText("Scalar Multiply");
        scalarMultiplyButton.setToolTipText("Multiply a scalar value by a matrix");
        scalarMultiplyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Calls controller.multiplyByScalar; this window does not ask for the scalar.
                scalarMultiply();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(scalarMultiplyButton, gridBagConstraints);

        scalarDivideButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        scalarDivideButton.setText("Scalar Divide");
        scalarDivideButton.setToolTipText("Divide a matrix by a scalar value");
        scalarDivideButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                scalarDivide();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(scalarDivideButton, gridBagConstraints);

        multiplyABButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        multiplyABButton.setText("Multiply (A*B)");
        multiplyABButton.setToolTipText("Multiply Matrix A by Matrix B");
        multiplyABButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Calls multiplyAB, which passes "normal" to multiplyMatrices; the B*A button
                // passes "reverse", and that string alone sets the operand order.
                multiplyAB();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(multiplyABButton, gridBagConstraints);

        multiplyBAButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        multiplyBAButton.setText("Multiply (B*A)");
        multiplyBAButton.setToolTipText("Multiply Matrix B by Matrix A");
        multiplyBAButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                multiplyBByA();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(multiplyBAButton, gridBagConstraints);

        determinantButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        determinantButton.setText("Determinant");
        determinantButton.setToolTipText("Calculate the determinant of a matrix");
        determinantButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                determinant();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Determinant takes row 7 while adjugate, configured later, takes row 6, so Adjugate
        // appears above Determinant on screen; the focus list follows this visual order.
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(determinantButton, gridBagConstraints);

        adjugateButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        adjugateButton.setText("Adjugate");
        adjugateButton.setToolTipText("Calculate the adjugate of a matrix, also known as the adjoint of a matrix");
        adjugateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                adjugateMatrix();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(adjugateButton, gridBagConstraints);

        inverseButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        inverseButton.setText("Inverse");
        inverseButton.setToolTipText("Calculate the inverse of a matrix");
        inverseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                invertMatrix();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        // Only the last button has a vertical weight, so all spare height goes to row 8 and its
        // north anchor holds Inverse under the other buttons. The column therefore packs at the
        // top; with no weight anywhere, GridBagLayout would centre the group vertically.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        operationsPanel.add(inverseButton, gridBagConstraints);

        workingPanel.add(operationsPanel, java.awt.BorderLayout.EAST);
        //endregion - workingPanel operationsPanel

        //region mainFrame - workingPanel - workingOutScroll
        workingOutScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " Solution working out ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 11)));

        // Borderless, non-editable pane rendering HTML; the controller writes the working out into
        // it, and copyWorkingOut reads from it.
        workingOutPane.setBorder(null);
        workingOutPane.setDocument(new HTMLDocument());
        workingOutPane.setEditable(false);
        workingOutPane.setEditorKit(new HTMLEditorKit());
        workingOutPane.setName("");
        // Both press and release go to onMouse because platforms differ in which of the two Swing
        // marks as the popup trigger; forwarding both gives the handler the event on either
        // platform.
        workingOutPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }

            public void mouseReleased(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }
        });

        workingOutScroll.setViewportView(workingOutPane);

        workingPanel.add(workingOutScroll, java.awt.BorderLayout.CENTER);
        //endregion - workingPanel workingOutScroll

        contentPanel.add(workingPanel, java.awt.BorderLayout.CENTER);
        //endregion - workingPanel

        //region mainFrame - matrixPanel
        matrixPanel.setLayout(new java.awt.GridLayout(1, 3));

        matrixPanel.setBackground(java.awt.SystemColor.window);
        // In the NORTH region only the preferred height of 185 applies; the GridLayout(1, 3) above
        // splits the full width into three equal columns in the order they are added: A, B,
        // Answer.
        matrixPanel.setPreferredSize(new java.awt.Dimension(205, 185));
        matrixAScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Matrix A", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Dialog", java.awt.Font.BOLD, 11)));

        // A monospaced font gives every character the same width, so rows of numbers typed with
        // spaces line up in columns.
        matrixAArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 13));
        matrixAArea.setName("Matrix A");
        // A text area would otherwise insert a tab character; handleTabKey turns Tab and Shift+Tab
        // into focus moves through the custom policy.
        matrixAArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                handleTabKey(evt);
            }
        });

        // Routes popup-trigger clicks to the controller's menu handling, the same as the
        // working-out pane.
        matrixAArea.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }

            public void mouseReleased(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }
        });

        matrixAScroll.setViewportView(matrixAArea);

        matrixPanel.add(matrixAScroll);

        matrixBScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Matrix B", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Dialog", java.awt.Font.BOLD, 11)));

        matrixBArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 13));
        matrixBArea.setName("Matrix B");
        // Same Tab handling as Matrix A, so Tab from either area moves focus instead of inserting
        // a tab.
        matrixBArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                handleTabKey(evt);
            }
        });

        matrixBArea.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }

            public void mouseReleased(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }
        });

        matrixBScroll.setViewportView(matrixBArea);

        matrixPanel.add(matrixBScroll);

        answerScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Answer", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Dialog", java.awt.Font.BOLD, 11)));

        answerArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 13));
        // The answer area gets the same Tab and mouse handling as the two inputs but, unlike them,
        // no name.
        answerArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                handleTabKey(evt);
            }
        });

        answerArea.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }

            public void mouseReleased(final java.awt.event.MouseEvent evt) {
                onMouse(evt);
            }
        });

        answerScroll.setViewportView(answerArea);

        matrixPanel.add(answerScroll);

        // Matrix panel sits above workingPanel inside contentPanel, so the matrices get a fixed
        // height and the working out and operations take the rest.
        contentPanel.add(matrixPanel, java.awt.BorderLayout.NORTH);
        //endregion - matrixPanel

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        //region mainFrame - menuBar
        //region mainFrame - menuBar - parent
        menuBar.setBorder(null);
        //endregion - menuBar parent

        //region mainFrame - menuBar - fileMenu
        fileMenu.setMnemonic('f');
        fileMenu.setText("File");
        // Accelerators use the platform's menu shortcut modifier from Toolkit, for example Ctrl+E
        // on Windows and Linux, rather than a hard-coded Ctrl key.
        fileExportItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        fileExportItem.setMnemonic('e');
        fileExportItem.setText("Export");
        fileExportItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                exportHtml();
            }
        });

        fileMenu.add(fileExportItem);
        fileMenu.add(fileExportSeparator);

        filePageSetupItem.setMnemonic('s');
        filePageSetupItem.setText("Page Setup");
        filePageSetupItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Calls controller.pageSetup; unlike print and preview, it has no toolbar button
                // and no accelerator.
                showPageSetup();
            }
        });

        fileMenu.add(filePageSetupItem);

        filePrintPreviewItem.setMnemonic('v');
        filePrintPreviewItem.setText("Print Preview");
        filePrintPreviewItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                showPrintPreview();
            }
        });

        fileMenu.add(filePrintPreviewItem);

        filePrintItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        filePrintItem.setMnemonic('p');
        filePrintItem.setText("Print");
        filePrintItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                printCalculation();
            }
        });

        fileMenu.add(filePrintItem);
        // This separator and the Quit item below are removed in setupMacOSAdapter when osType is
        // 1.
        fileMenu.add(filePrintSeparator);

        fileQuitItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        fileQuitItem.setMnemonic('q');
        fileQuitItem.setText("Quit");
        fileQuitItem.setToolTipText("");
        fileQuitItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Calls AppController.exit, the same static call the windowClosing listener uses.
                quit();
            }
        });

        fileMenu.add(fileQuitItem);

        menuBar.add(fileMenu);
        //endregion - menuBar fileMenu

        //region mainFrame - menuBar - editMenu
        editMenu.setMnemonic('e');
        editMenu.setText("Edit");
        // Edit menu items carry the same labels as the popup items and go through onEditAction, so
        // both menus issue identical commands; Delete alone has no accelerator.
        editCutItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editCutItem.setMnemonic('t');
        editCutItem.setText("Cut");
        editCutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editMenu.add(editCutItem);

        editCopyItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editCopyItem.setMnemonic('c');
        editCopyItem.setText("Copy");
        editCopyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editMenu.add(editCopyItem);

        editPasteItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editPasteItem.setMnemonic('p');
        editPasteItem.setText("Paste");
        editPasteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editMenu.add(editPasteItem);

        editDeleteItem.setMnemonic('d');
        editDeleteItem.setText("Delete");
        editDeleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editMenu.add(editDeleteItem);
        editMenu.add(editDeleteSeparator);

        editSelectAllItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editSelectAllItem.setMnemonic('a');
        editSelectAllItem.setText("Select All");
        editSelectAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                onEditAction(evt);
            }
        });

        editMenu.add(editSelectAllItem);
        editMenu.add(editSelectAllSeparator);

        // Copy answer and Copy working out bypass onEditAction and copy directly from answerArea
        // and workingOutPane through static AppController.copyText.
        copyAnswerItem.setMnemonic('n');
        copyAnswerItem.setText("Copy answer");
        copyAnswerItem.setToolTipText("Copy answer to clipboard");
        copyAnswerItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                copyAnswer();
            }
        });

        editMenu.add(copyAnswerItem);

        copyWorkingOutItem.setMnemonic('w');
        copyWorkingOutItem.setText("Copy working out");
        copyWorkingOutItem.setToolTipText("Copy solution working out to clipboard");
        copyWorkingOutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                copyWorkingOut();
            }
        });

        editMenu.add(copyWorkingOutItem);

        menuBar.add(editMenu);
        //endregion - menuBar editMenu

        //region mainFrame - menuBar - helpMenu
        helpMenu.setMnemonic('h');
        helpMenu.setText("Help");
        helpItem.setMnemonic('h');
        helpItem.setText("TortaZo Help");
        helpItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // The event is passed on but showHelp ignores it and calls the static
                // AppController.showHelp.
                showHelp(evt);
            }
        });

        helpMenu.add(helpItem);

        registerItem.setMnemonic('r');
        registerItem.setText("Register TortaZo");
        registerItem.setToolTipText("Register your copy of TortaZo to unlock demo restrictions.");
        // Same handler as the toolbar register button, so both open the controller's registration
        // dialog.
        registerItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                registerKey();
            }
        });

        helpMenu.add(registerItem);

        aboutItem.setMnemonic('a');
        aboutItem.setText("About TortaZo");
        // This item is removed in setupMacOSAdapter when osType is 1.
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                showAbout();
            }
        });

        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);
        //endregion - menuBar helpMenu

        setJMenuBar(menuBar);
        //endregion - menuBar

        setSize(new java.awt.Dimension(700, 622));
        //endregion - mainFrame
    }

    /**
     * The event argument is unused; help is shown through a static controller call that needs no
     * instance.
     */
    private void showHelp(final ActionEvent evt) {
        AppController.showHelp();
    }

    /**
     * Opens a fixed purchase address through the controller; reached only from the toolbar button,
     * which is hidden once registered.
     */
    private void openPurchasePage() {
        controller.openUrl("http://store.example/purchase/ms0100");
    }

    private void registerKey() {
        controller.showRegisterDialog();
    }

    private void showPageSetup() {
        controller.pageSetup();
    }

    private void showPrintPreview() {
        controller.printPreview();
    }

    private void printCalculation() {
        controller.printQuick();
    }

    /**
     * Saves bounds only for events whose source is this frame, and only once the constructor has
     * assigned controller; events handled earlier return without saving. Each move or resize
     * writes the full current rectangle through AppPreferences.
     */
    private void onBoundsChanged(final ComponentEvent evt) {
        if (evt.getSource() == this && controller != null) {
            AppPreferences.saveWindowBounds(getBounds());
        }
    }

    private void showAbout() {
        controller.showAbout();
    }

    /**
     * Static because it touches no instance state. Tab moves focus forward and Shift+Tab backward
     * through the current focus manager, which follows the frame's custom policy. consume() stops
     * the text area from also inserting a tab character; every other key passes through unchanged.
     */
    private static void handleTabKey(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            if (e.isShiftDown()) {
                manager.focusPreviousComponent();
            } else {
                manager.focusNextComponent();
            }

            e.consume();
        }
    }

    /**
     * Flips the stored preference first, then redraws the button; the order matters because
     * updateModeButton reads the preference rather than tracking it.
     */
    private void toggleMode() {
        controller.getLicense().toggleFractions();
        updateModeButton();
    }

    /**
     * Handles only JMenuItem sources and ignores any other. The item's visible text, such as "Cut"
     * or "Select All", is the command string passed to doEditCommand, so relabelling an item
     * changes the command it sends.
     */
    private void onEditAction(final ActionEvent evt) {
        if (evt.getSource() instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)evt.getSource();
            controller.getMenus().doEditCommand(item.getText());
        }
    }

    /**
     * Every press and release on the four text components ends up in the controller's menu
     * handler, which decides whether to show the edit popup.
     */
    private void onMouse(final MouseEvent evt) {
        controller.getMenus().handleMouseEvent(evt);
    }

    private void clearAll() {
        controller.clearAll();
    }

    /**
     * Copies the answer into Matrix B, with true as the second argument; refillMatrixA passes the
     * same flag for Matrix A.
     */
    private void refillMatrixB() {
        controller.reuseAnswerIn(matrixBArea, true);
    }

    private void refillMatrixA() {
        controller.reuseAnswerIn(matrixAArea, true);
    }

    /**
     * All three swap handlers pass false as the third argument; they differ only in which pair of
     * areas is exchanged.
     */
    private void swapAnswerWithB() {
        controller.swapContents(answerArea, matrixBArea, false);
    }

    private void swapAnswerWithA() {
        controller.swapContents(answerArea, matrixAArea, false);
    }

    private void swapMatrices() {
        controller.swapContents(matrixAArea, matrixBArea, false);
    }

    private void scalarDivide() {
        controller.divideByScalar();
    }

    /**
     * The string "reverse" asks the controller for B times A; multiplyAB passes "normal" for A
     * times B.
     */
    private void multiplyBByA() {
        controller.multiplyMatrices("reverse");
    }

    private void invertMatrix() {
        controller.inverseMatrix();
    }

    private void adjugateMatrix() {
        controller.adjointMatrix();
    }

    private void exportHtml() {
        controller.exportHtml();
    }

    private void subtractMatrices() {
        controller.subtractMatrices();
    }

    private void addMatrices() {
        controller.addMatrices();
    }

    private void scalarMultiply() {
        controller.multiplyByScalar();
    }

    private void determinant() {
        controller.determinantMatrix();
    }

    /**
     * Copies the working-out pane's text through static AppController.copyText, which needs no
     * controller instance.
     */
    private void copyWorkingOut() {
        AppController.copyText(workingOutPane);
    }

    private void copyAnswer() {
        AppController.copyText(answerArea);
    }

    /**
     * Menu Quit and closing the window both end in AppController.exit.
     */
    private void quit() {
        AppController.exit();
    }

    private void multiplyAB() {
        controller.multiplyMatrices("normal");
    }

    /**
     * Runs before the EXIT_ON_CLOSE default operation, so the controller's exit path handles
     * closing first.
     */
    private void onWindowClosing() {
        AppController.exit();
    }
}
