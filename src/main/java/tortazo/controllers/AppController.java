/*
 * Links the Swing window to the matrix calculator. Each operation reads matrices from the A and B
 * text areas and applies a size limit for unregistered users. It then runs a WorkingOutBuilder
 * step, renders the working out into the answer pane through an HTML template, and puts the
 * numeric result in the answer area. The constructor only loads bundles, templates, calculator and
 * printer; initialize must supply the widgets before any operation, printing, export or dialog
 * method runs. Failures are reported in a modal error dialog. Number formatting is static
 * RationalNumber state that every calculation resets first.
 */
package tortazo.controllers;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import mark.printing.DocumentPrinter;

import tortazo.BrowserLauncher;
import tortazo.HtmlFileFilter;
import tortazo.Templates;
import tortazo.math.Matrix;
import tortazo.math.RationalNumber;
import tortazo.math.WorkingOutBuilder;
import tortazo.windows.AboutDialog;
import tortazo.windows.MainWindow;
import tortazo.windows.RegisterDialog;

public class AppController {

    private ResourceBundle messages;
    private ResourceBundle errors;
    private Templates templates;
    private TextContextMenu menus;
    private AppPreferences license;
    private WorkingOutBuilder calculator;
    private DocumentPrinter printer;
    private JFrame frame;
    private JTextArea matrixA;
    private JTextArea matrixB;
    private JTextArea matrixAnswer;
    private JTextPane answerPane;
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private JDialog aboutDialog;
    private JDialog registerDialog;
    /**
     * 0 for Windows, 1 for macOS, 2 for Linux; any other system keeps the default 0 and is treated
     * like Windows.
     */
    public static int osType;

    static {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf("windows") != -1) {
            osType = 0;
        } else if (os.indexOf("mac") != -1) {
            osType = 1;
        } else if (os.indexOf("linux") != -1) {
            osType = 2;
        }
    }

    public AppController() {

        this.messages = ResourceBundle.getBundle("resources.application.Messages");
        this.errors = ResourceBundle.getBundle("resources.application.Errors");
        this.templates = new Templates();
        this.calculator = new WorkingOutBuilder();
        this.printer = new DocumentPrinter();

    }

    /**
     * Stores the widgets that every operation, export and cursor change reads, so it must run
     * before any of them; the preferences object is created here rather than in the constructor.
     */
    public final void initialize(JFrame frame, JTextArea matrixA, JTextArea matrixB,
            JTextArea matrixAnswer, JTextPane answerPane, JMenu helpMenu, JPopupMenu contextMenu,
            JMenuBar menuBar, JToolBar toolBar) {

        this.frame = frame;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.matrixAnswer = matrixAnswer;
        this.answerPane = answerPane;
        this.menuBar = menuBar;
        this.toolBar = toolBar;

        this.menus = new TextContextMenu(helpMenu, contextMenu);

        this.license = new AppPreferences();
    }

    public static void main(String[] args) {

        // These properties are set before the window is built on the event thread, so Swing picks
        // them up when it starts.
        if (osType == 1) {

            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.textantialiasing", "true");
        }

        if (osType == 0) {
            // If the system look and feel cannot be set, the error is ignored and Swing's default
            // look stays.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
            }
        }

        final AppController app = new AppController();

        // The main window is built and shown on the Event Dispatch Thread, which Swing components
        // require.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainWindow main = new MainWindow(app);
                main.setVisible(true);
            }
        });
    }

    public final TextContextMenu getMenus() {
        return this.menus;
    }

    public final AppPreferences getLicense() {
        return this.license;
    }

    public final void addMatrices() {

        try {
            // Resets number formatting to the current fraction preference before the matrices are
            // parsed and computed.
            initCalculator();
            Matrix matA = new Matrix(matrixA);
            Matrix matB = new Matrix(matrixB);

            // Demo gate: the stored key must contain a freshly generated key for the registered
            // name; if it does not, any matrix with more than 2 rows or columns is refused. For
            // example, an unregistered user with a 3x2 matrix A gets the restriction notice and
            // nothing is computed.
            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (matA.getRows() > 2 || matA.getCols() > 2 || matB.getRows() > 2 || matB.getCols() > 2)) {
                showDemoRestriction();
                return;
            }

            calculator.add(matA, matB);

            showResults();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    public final void subtractMatrices() {

        try {

            initCalculator();
            Matrix matA = new Matrix(matrixA);
            Matrix matB = new Matrix(matrixB);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (matA.getRows() > 2 || matA.getCols() > 2 || matB.getRows() > 2 || matB.getCols() > 2)) {
                showDemoRestriction();
                return;
            }

            calculator.subtract(matA, matB);

            showResults();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    public final void inverseMatrix() {

        try {
            JTextArea matrix;
            // A null choice means the user cancelled, so the method returns quietly.
            if ((matrix = askMatrixChoice(messages.getString("diaChooseMatrixToInverseTitle"),
                    messages.getString("diaChooseMatrixToInverse"))) == null) {
                return;
            }

            initCalculator();
            Matrix mat = new Matrix(matrix);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (mat.getRows() > 2 || mat.getCols() > 2)) {
                showDemoRestriction();
                return;
            }

            // The demo gate runs before the shape checks, so an unregistered user with a large
            // non-square matrix sees the restriction notice, not the shape error.
            if (!mat.isSquare()) {
                showError(errors.getString("matrixMustBeSquareInv"));
                return;
            }

            // A 1x1 matrix passes the square check but is refused here.
            if (mat.getRows() < 2) {
                showError(errors.getString("matrixWithinLimitsInv"));
                return;
            }

            // The busy cursor is cleared in each catch branch as well, because there is no finally
            // block.
            setBusyCursor(true);

            calculator.inverse(mat, matrix.getName());

            showResults();

            setBusyCursor(false);
        } catch (ArithmeticException e1) {
            setBusyCursor(false);
            showError(errors.getString("inverseDivZero"));
        } catch (Exception e) {
            setBusyCursor(false);
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    public final void adjointMatrix() {

        try {
            JTextArea matrix;
            if ((matrix = askMatrixChoice(messages.getString("diaChooseMatrixToAdjointTitle"),
                    messages.getString("diaChooseMatrixToAdjoint"))) == null) {
                return;
            }

            initCalculator();
            Matrix mat = new Matrix(matrix);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (mat.getRows() > 2 || mat.getCols() > 2)) {
                showDemoRestriction();
                return;
            }

            if (!mat.isSquare()) {
                showError(errors.getString("matrixMustBeSquareAdj"));
                return;
            }

            if (mat.getRows() < 2) {
                showError(errors.getString("matrixWithinLimitsAdj"));
                return;
            }

            setBusyCursor(true);

            calculator.adjoint(mat, matrix.getName(), true);

            showResults();

            setBusyCursor(false);
        } catch (Exception e) {
            setBusyCursor(false);
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    public final void determinantMatrix() {

        try {
            JTextArea matrix;
            if ((matrix = askMatrixChoice(messages.getString("diaChooseMatrixToDeterminantTitle"),
                    messages.getString("diaChooseMatrixToDeterminant"))) == null) {
                return;
            }

            initCalculator();
            Matrix mat = new Matrix(matrix);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (mat.getRows() > 2 || mat.getCols() > 2)) {
                showDemoRestriction();
                return;
            }

            if (!mat.isSquare()) {
                showError(errors.getString("matrixMustBeSquareDet"));
                return;
            }

            if (mat.getRows() < 2) {
                showError(errors.getString("matrixWithinLimitsDet"));
                return;
            }

            setBusyCursor(true);

            // Unlike inverse and adjoint, the working out always names the matrix "M", not the
            // chosen area's name.
            calculator.determinant(mat, "M", true);

            showResults();

            setBusyCursor(false);
        } catch (Exception e) {
            setBusyCursor(false);
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * The scalar is asked for first, outside the try, so cancelling that dialog returns before any
     * parsing or formatting reset.
     */
    public final void multiplyByScalar() {

        String scalarVal;
        if ((scalarVal = askInput(messages.getString("diaAskForScalarToMultiplyTitle"),
                messages.getString("diaAskForScalarToMultiply"))) == null) {
            return;
        }

        try {

            initCalculator();
            // Parsing the scalar before the matrix choice means bad scalar text fails with the
            // invalid-scalar message before the second dialog appears.
            RationalNumber scalar = new RationalNumber(scalarVal);

            JTextArea matrix;
            if ((matrix = askMatrixChoice(messages.getString("diaChooseMatrixToScalarMultiplyTitle"),
                    Templates.fillPlaceholders(messages.getString("diaChooseMatrixToScalarMultiply"),
                    new String[]{"scalar"}, new String[]{scalarVal}))) == null) {
                return;
            }

            Matrix mat = new Matrix(matrix);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (mat.getRows() > 2 || mat.getCols() > 2)) {
                showDemoRestriction();

                return;
            }


            calculator.scalarMultiply(scalar, mat, matrix.getName(), true);

            showResults();
        } catch (NumberFormatException nfe) {

            showError(errors.getString("invalidScalarValue"));
        } catch (Exception e) {

            showError(e.getMessage());
        }
    }

    public final void divideByScalar() {

        String scalarVal;
        if ((scalarVal = askInput(messages.getString("diaAskForScalarToDivideTitle"),
                messages.getString("diaAskForScalarToDivide"))) == null) {
            return;
        }

        try {
            initCalculator();

            RationalNumber scalar = new RationalNumber(scalarVal);

            JTextArea matrix;
            if ((matrix = askMatrixChoice(messages.getString("diaChooseMatrixToScalarDivideTitle"),
                    Templates.fillPlaceholders(messages.getString("diaChooseMatrixToScalarDivide"),
                    new String[]{"scalar"}, new String[]{scalar + ""}))) == null) {
                return;
            }

            Matrix mat = new Matrix(matrix);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (mat.getRows() > 2 || mat.getCols() > 2)) {
                showDemoRestriction();

                return;
            }

            calculator.scalarDivide(scalar, mat, matrix.getName(), true);

            showResults();
        } catch (NumberFormatException nfe) {

            showError(errors.getString("invalidScalarValue"));
        } catch (Exception e) {

            showError(e.getMessage());
        }
    }

    public final void multiplyMatrices(String mode) {

        try {
            initCalculator();

            JTextArea mat1 = matrixA;
            JTextArea mat2 = matrixB;

            // Any mode other than "normal" swaps the operands, so the product becomes B times A
            // and the working out uses their names in that order.
            if (!mode.equals("normal")) {
                mat1 = matrixB;
                mat2 = matrixA;
            }

            Matrix matrix1 = new Matrix(mat1);
            Matrix matrix2 = new Matrix(mat2);

            if (AppPreferences.getRegistration().getKey().indexOf(AppPreferences.getRegistration().generateKey()) == -1
                    && (matrix1.getRows() > 2 || matrix1.getCols() > 2 || matrix2.getRows() > 2 || matrix2.getCols() > 2)) {
                showDemoRestriction();

                return;
            }

            calculator.multiply(matrix1, mat1.getName(), matrix2, mat2.getName(), true);

            showResults();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    public final void clearAll() {

        JTextComponent[] textAreas = new JTextComponent[]{matrixA, matrixB, matrixAnswer, answerPane};

        // Walks the components backwards so that matrix A, at index 0, is cleared last and ends up
        // with focus.
        for (int i = textAreas.length - 1; i >= 0; i--) {
            textAreas[i].setText("");
            if (i == 0) {
                textAreas[i].grabFocus();
            }
        }
    }

    /**
     * Exchanges the text of two components; with clearOthers set, it then empties A, B and the
     * answer area except source, target included. Walking backwards leaves focus on the
     * lowest-index area cleared: with source matrix B, the answer area and then A are cleared, and
     * A gets focus.
     */
    public final void swapContents(JTextComponent target, JTextComponent source,
            boolean clearOthers) {

        JTextComponent[] textAreas = new JTextComponent[]{matrixA, matrixB, matrixAnswer};
        String temp = target.getText();

        target.setText(source.getText());
        source.setText(temp);

        if (clearOthers) {
            for (int i = textAreas.length - 1; i >= 0; i--) {
                if (textAreas[i] != source) {
                    textAreas[i].setText("");
                    textAreas[i].grabFocus();
                }
            }
        }
    }

    /**
     * Moves the answer into the chosen area. The swap puts the answer text into target and
     * target's old text into the answer area, and clearOthers can then empty that answer area.
     */
    public final void reuseAnswerIn(JTextArea target,
            boolean clearOthers) {

        swapContents(matrixAnswer, target, clearOthers);
    }

    /**
     * Help loading errors go only to the console; the user sees no dialog.
     */
    public static void showHelp() {

        try {
            HelpController helpController = new HelpController("resources/helpset/main.hs", false);
            helpController.show();
        } catch (Exception e) {

            System.out.println("Error loading help file...");
            e.printStackTrace();
        }
    }

    public final void openUrl(String url) {

        try {
            BrowserLauncher.openURL(url);

        } catch (Exception e) {

            // The failing URL is added to the end of the localized message.
            showError(errors.getString("openURLError") + url);
        }
    }

    public final void pageSetup() {

        this.printer.pageSetup();
    }

    public final void printPreview() {

        JEditorPane printPane = buildPrintPane();

        printer.printPreview(frame, printPane, null, null, "TortaZo Document");
    }

    public final void printQuick() {

        JEditorPane printPane = buildPrintPane();

        printer.print(printPane, null, null, "TortaZo Document");
    }

    /**
     * Index 0 makes showDialog build an AboutDialog when none is cached.
     */
    public final void showAbout() {
        showDialog(aboutDialog, 0);
    }

    public final void showRegisterDialog() {
        showDialog(registerDialog, 1);
    }

    public final void exportHtml() {

        // The chooser starts at the separator followed by "html", for example "/html" on Unix.
        String defPath = File.separator + "html";
        HtmlFileFilter filter = new HtmlFileFilter();
        JFileChooser fc = new JFileChooser(new File(defPath));

        fc.setFileFilter(filter);

        int returnVal = fc.showSaveDialog(frame);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // Adds ".html" when the chosen name has no HTML extension, so the overwrite check tests
        // the path that will actually be written.
        File fileLink = HtmlFileFilter.withHtmlExtension(fc.getSelectedFile());

        // Declining the overwrite prompt only logs a message to the console and writes nothing.
        if (fileLink.exists()) {
            if (confirm(messages.getString("diaConfirmOverWriteFileTitle"),
                    Templates.replacePlaceholder(messages.getString("diaConfirmOverWriteFile"), "fileName",
                    fileLink.getName())) != JOptionPane.YES_OPTION) {
                System.out.println(messages.getString("diaExportCancelled"));
                return;
            }
        }

        // The writer is closed by try-with-resources; fillReport returns "" when template filling
        // fails, in which case the file is written empty.
        try (Writer output = new BufferedWriter(new FileWriter(fileLink))) {

            String report = fillReport("CSSExportTemplate");

            output.write(report);
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    public static void exit() {

        System.exit(0);
    }

    /**
     * Selects everything to copy it, then puts the caret back where it was; the selection
     * highlight does not persist.
     */
    public static void copyText(JTextComponent text) {

        int cur = text.getCaretPosition();
        text.selectAll();
        text.copy();
        text.setCaretPosition(cur);
    }

    /**
     * Builds the dialog on first use by type (0 about, 1 register) and stores it in the matching
     * field, so later calls reuse the same instance; it is recentred on the frame each time it is
     * shown.
     */
    private void showDialog(JDialog dialog, int type) {

        if (dialog == null) {

            if (type == 0) {
                dialog = aboutDialog = new AboutDialog(frame, false);
            } else if (type == 1) {
                dialog = registerDialog = new RegisterDialog(frame, false);
            }
        }

        centerDialog(dialog, frame);

        dialog.setVisible(true);
    }

    private JEditorPane buildPrintPane() {

        String report = fillReport("CSSPrintTemplate");

        return new JEditorPane("text/html", report);
    }

    /**
     * Builds the full report for the named template: the current working out goes into its
     * placeholder, then the rendered A, B and answer matrices replace %matrixA%, %matrixB% and
     * %matrixAnswer%.
     */
    private String fillReport(String template) {

        String report = "";

        String[] mat = new String[3];
        JTextArea[] matrices = {matrixA, matrixB, matrixAnswer};

        for (int i = 0; i < matrices.length; i++) {

            try {
                // An area that does not parse as a matrix renders as an empty string, so one bad
                // area does not stop the report.
                mat[i] = new Matrix(matrices[i], false).render();
            } catch (Exception e) {
                mat[i] = "";
            }
        }

        try {

            // Exceptions in filling are printed and the report stays "".
            String workOut = calculator.fillWorkingOutPlaceholder(templates.getTemplate(template));

            report = Templates.fillPlaceholders(workOut, new String[]{"matrixA", "matrixB",
                        "matrixAnswer"}, mat);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return report;
    }

    public static void centerDialog(JDialog dialog, JFrame frame) {

        Dimension dialogSize = dialog.getSize();

        int parentx, parenty;
        Dimension frameSize;

        if (frame == null) {
            frameSize = Toolkit.getDefaultToolkit().getScreenSize();
            parentx = 0;
            parenty = 0;
        } else {
            frameSize = frame.getSize();
            Point loc = frame.getLocation();
            parentx = loc.x;
            parenty = loc.y;
        }

        // Example: a frame at (100, 50) sized 800x600 and a 400x300 dialog give (300, 200). A
        // dialog larger than its frame gets a negative offset and starts left of or above it.
        int x = parentx + (frameSize.width - dialogSize.width) / 2;
        int y = parenty + (frameSize.height - dialogSize.height) / 2;

        dialog.setLocation(x, y);
    }

    private void initCalculator() {

        RationalNumber.resetFormat();

        // Decimals are used exactly when the fractions preference is off.
        RationalNumber.useDecimals(!AppPreferences.isUseFractions());
    }

    private int confirm(String title, String message) {

        return JOptionPane.showConfirmDialog(frame, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    private JTextArea askMatrixChoice(String title, String prompt) {

        Object[] possibilities = {"Matrix A", "Matrix B"};
        Object selectedValue = null;
        JTextArea result = null;

        if ((selectedValue = JOptionPane.showInputDialog(frame, prompt, title,
                JOptionPane.QUESTION_MESSAGE, null, possibilities, possibilities[0])) == null) {
            return null;
        }

        // The choice is matched against the literal option labels, so A and B map to the two input
        // areas.
        if (selectedValue.equals("Matrix A")) {
            result = matrixA;
        } else if (selectedValue.equals("Matrix B")) {
            result = matrixB;
        }

        return result;
    }

    private String askInput(String title, String prompt) {

        return JOptionPane.showInputDialog(frame, prompt, title,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows the current calculator state: the templated working out goes to the HTML pane and the
     * plain result to the answer area, where it can be reused as input.
     */
    private void showResults() {

        String workOut = calculator.fillWorkingOutPlaceholder(templates.getTemplate("CSSWorkingOutTemplate"));

        answerPane.setText(workOut);

        matrixAnswer.setText(calculator.getResult());
    }

    private void showError(String message) {

        JOptionPane.showMessageDialog(frame, message, errors.getString("errorTitle"),
                JOptionPane.ERROR_MESSAGE);
    }

    private void showDemoRestriction() {

        JOptionPane.showMessageDialog(frame, messages.getString("diaDemoRestrictions"),
                messages.getString("diaDemoRestrictionsTitle"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void setBusyCursor(boolean isBusy) {

        // A null cursor, used when not busy, makes each component fall back to its parent's
        // cursor.
        Cursor cursor = null;

        if (isBusy) {
            cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        }

        frame.setCursor(cursor);
        matrixA.setCursor(cursor);
        matrixB.setCursor(cursor);
        matrixAnswer.setCursor(cursor);
        answerPane.setCursor(cursor);
        menuBar.setCursor(cursor);
        toolBar.setCursor(cursor);
    }
}
