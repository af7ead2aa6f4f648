/*
 * Connects the macOS application menu's About, Preferences and Quit events to the app controller
 * through one shared adapter and one shared Application object, each created on first use. About
 * opens the controller's dialog, Preferences is only marked handled, and Quit ends the process.
 */
package tortazo;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import tortazo.controllers.AppController;

public class OSXAdapter extends ApplicationAdapter {

	private static OSXAdapter theAdapter;
	private static Application theApplication;
	private AppController mainApp;

	private OSXAdapter(AppController mainApp) {
		this.mainApp = mainApp;
	}

	public void handleAbout(ApplicationEvent ae) {
		if (mainApp != null) {
			mainApp.showAbout();
			ae.setHandled(true);
		} else {
			throw new IllegalStateException("handleAbout: MyApp instance detached from listener");
		}
	}

	public void handlePreferences(ApplicationEvent ae) {
		if (mainApp != null) {
			ae.setHandled(true);
		} else {
			throw new IllegalStateException("handlePreferences: MyApp instance detached from listener");
		}
	}

	public void handleQuit(ApplicationEvent ae) {
		if (mainApp != null) {
			// The event is marked unhandled, then exit stops the JVM, so this method does not
			// return normally.
			ae.setHandled(false);
			AppController.exit();
		} else {
			throw new IllegalStateException("handleQuit: MyApp instance detached from listener");
		}
	}

	/**
	 * The adapter is built only on the first call, so later calls keep the first controller, while
	 * the listener is added again on every call.
	 */
	public static void registerMacOSXApplication(AppController application) {
		if (theApplication == null) {
			theApplication = new Application();
		}

		if (theAdapter == null) {
			theAdapter = new OSXAdapter(application);
		}
		theApplication.addApplicationListener(theAdapter);
	}

	/**
	 * Creates the Application itself if registration has not run yet, so it can be called in
	 * either order.
	 */
	public static void enablePrefs(boolean enabled) {
		if (theApplication == null) {
			theApplication = new Application();
		}
		theApplication.setEnabledPreferencesMenu(enabled);
	}
}
