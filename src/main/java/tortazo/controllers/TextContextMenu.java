package tortazo.controllers;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Carries out the Edit menu's commands on the text component that has the focus, and the
 * right-click menu's on the component that was clicked to open it.
 */
public final class TextContextMenu {

    private JPopupMenu contextMenu;
    private JTextComponent popupTarget;

    /**
     * @param editMenu    the Edit menu; its items reach this class through doEditCommand
     * @param contextMenu the right-click menu shown over the text components
     */
    public TextContextMenu(JMenu editMenu, JPopupMenu contextMenu) {
        this.contextMenu = contextMenu;
        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                popupTarget = null;
            }
        });
    }

    /**
     * Does the command named by a menu item's text: Cut, Copy, Paste, Delete or Select All, on
     * the component the right-click menu was opened over, or else on the focused one.
     */
    public void doEditCommand(String command) {
        JTextComponent text = popupTarget;
        popupTarget = null;
        if (text == null) {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (owner instanceof JTextComponent) {
                text = (JTextComponent) owner;
            }
        }
        if (text == null) {
            return;
        }

        if (command.equals("Cut")) {
            text.cut();
        } else if (command.equals("Copy")) {
            text.copy();
        } else if (command.equals("Paste")) {
            text.paste();
        } else if (command.equals("Delete")) {
            text.replaceSelection("");
        } else if (command.equals("Select All")) {
            text.selectAll();
        }
    }

    /**
     * Gets the presses and releases of the text components; on a popup trigger the right-click
     * menu opens at the mouse, for the component that was clicked.
     */
    public void handleMouseEvent(MouseEvent evt) {
        if (evt.isPopupTrigger() && evt.getComponent() instanceof JTextComponent) {
            popupTarget = (JTextComponent) evt.getComponent();
            contextMenu.show(popupTarget, evt.getX(), evt.getY());
        }
    }
}
