package tortazo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import tortazo.controllers.AppController;
import tortazo.controllers.AppPreferences;
import tortazo.windows.MainWindow;

/**
 * Starts the program as its main does, finds its parts, and answers the dialogs it opens.
 */
public abstract class WindowTestCase {

    protected MainWindow window;
    protected JTextArea matrixA;
    protected JTextArea matrixB;
    protected JTextArea answer;
    protected JTextPane workingOut;

    @Before
    public void startProgram() throws Exception {
        Preferences.userNodeForPackage(AppPreferences.class).clear();
        window = start();
        List<JTextArea> areas = findAll(window, JTextArea.class);
        matrixA = areas.get(0);
        matrixB = areas.get(1);
        answer = areas.get(2);
        workingOut = findAll(window, JTextPane.class).get(0);
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Runs AppController.main from this thread, as the start command does, and returns the window it opened. */
    protected static MainWindow start() throws Exception {
        List<Frame> before = List.of(Frame.getFrames());
        AppController.main(new String[0]);
        return windowOpenedSince(before);
    }

    /** Waits for the event thread, then returns the main window that is not among the given frames. */
    protected static MainWindow windowOpenedSince(List<Frame> before) throws Exception {
        onEdt(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MainWindow && !before.contains(frame)) {
                return (MainWindow) frame;
            }
        }
        throw new AssertionError("main opened no window");
    }

    protected static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    protected void setMatrices(String a, String b) throws Exception {
        onEdt(() -> {
            matrixA.setText(a);
            matrixB.setText(b);
        });
    }

    /** The working out as the pane shows it, without its markup. */
    protected String workingText() throws Exception {
        return workingOut.getDocument().getText(0, workingOut.getDocument().getLength());
    }

    /** The text's rows, each with its values split by single spaces, rows split by "|". */
    protected static String rows(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.trim().split("\\R")) {
            lines.add(line.trim().replaceAll("\\s+", " "));
        }
        return String.join("|", lines);
    }

    protected AbstractButton button(String textOrTooltip) {
        for (AbstractButton b : findAll(window, AbstractButton.class)) {
            if (textOrTooltip.equals(b.getText()) || textOrTooltip.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + textOrTooltip);
    }

    protected JMenuItem menuItem(String menuName, String itemName) {
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = window.getJMenuBar().getMenu(i);
            for (Component c : menu.getMenuComponents()) {
                if (menuName.equals(menu.getText()) && c instanceof JMenuItem
                        && itemName.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + menuName + " > " + itemName);
    }

    /**
     * Clicks the button, then answers each option pane that opens in turn: a String is typed or
     * chosen as the input, an Integer is the option pressed. Returns the panes' messages, and
     * fails if a pane is left open that no answer was given for.
     */
    protected List<String> click(AbstractButton button, Object... answers) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        List<String> messages = new ArrayList<>();
        for (Object answer : answers) {
            JOptionPane pane = waitFor(JOptionPane.class);
            JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(pane);
            messages.add(String.valueOf(pane.getMessage()));
            onEdt(() -> {
                if (answer instanceof String) {
                    pane.setInputValue(answer);
                    pane.setValue(JOptionPane.OK_OPTION);
                } else {
                    pane.setValue(answer);
                }
            });
            waitUntil(() -> !dialog.isShowing());
        }
        onEdt(() -> { });
        for (Window w : Window.getWindows()) {
            List<JOptionPane> open = w.isShowing() ? findAll(w, JOptionPane.class) : List.of();
            if (!open.isEmpty()) {
                String message = String.valueOf(open.get(0).getMessage());
                onEdt(() -> open.get(0).setValue(JOptionPane.CLOSED_OPTION));
                fail("unanswered dialog: " + message);
            }
        }
        return messages;
    }

    /** Waits for a showing window that holds a component of the given type, and returns it. */
    protected static <T extends Component> T waitFor(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    List<T> found = type.isInstance(w) ? List.of(type.cast(w)) : findAll(w, type);
                    if (!found.isEmpty()) {
                        return found.get(0);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    protected static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    protected static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }
}
