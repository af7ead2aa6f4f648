package tortazo;

import tortazo.controllers.AppController;

/**
 * Opens a web page in the system's browser.
 */
public final class BrowserLauncher {

    /**
     * Starts the browser command of this OS type on the URL; throws when it can't be started.
     */
    public static void openURL(String url) throws Exception {
        String[] command;
        if (AppController.osType == 0) {
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
        } else if (AppController.osType == 1) {
            command = new String[]{"open", url};
        } else {
            command = new String[]{"xdg-open", url};
        }
        Runtime.getRuntime().exec(command);
    }
}
