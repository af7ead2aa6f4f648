package tortazo.controllers;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * Opens the JavaHelp viewer on a help set found on the class path.
 */
public final class HelpController {

    private HelpBroker broker;

    /**
     * @param helpSetPath  the help set's path on the class path
     * @param viewDisplayed whether the viewer shows its navigator (the table of contents) beside
     *                      the topic; JavaHelp's HelpBroker.setViewDisplayed
     */
    public HelpController(String helpSetPath, boolean viewDisplayed) throws Exception {
        ClassLoader loader = HelpController.class.getClassLoader();
        URL url = HelpSet.findHelpSet(loader, helpSetPath);
        if (url == null) {
            throw new Exception("Help set not found: " + helpSetPath);
        }
        broker = new HelpSet(loader, url).createHelpBroker();
        broker.setViewDisplayed(viewDisplayed);
    }

    public void show() {
        broker.setDisplayed(true);
    }
}
