package tortazo.controllers;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

import tortazo.License;

/**
 * Stores the registration, the fraction/decimal mode and the main window's bounds in the user's
 * preferences, and tells listeners when the registration changes.
 */
public final class AppPreferences {

    private static final String REGISTRATION = "CSMSRegistration";
    private static final String USE_FRACTIONS = "useFractions";

    private static Preferences preferences = Preferences.userNodeForPackage(AppPreferences.class);

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /**
     * The stored registration, or an unregistered License when none is stored or it doesn't
     * decode.
     */
    public static License getRegistration() {
        String encoded = preferences.get(REGISTRATION, null);
        if (encoded != null) {
            try {
                return new License(encoded);
            } catch (Exception e) {
                System.err.println("Stored registration ignored: " + e.getMessage());
            }
        }
        return new License();
    }

    /**
     * Stores the name and key as typed; whether the key lifts the demo limit is left to the
     * licence check.
     */
    public void confirm(String name, String key) {
        License old = getRegistration();
        License registration = new License(name, key);
        preferences.put(REGISTRATION, registration.encode());
        changes.firePropertyChange(REGISTRATION, old, registration);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(property, listener);
    }

    public static boolean isUseFractions() {
        return preferences.getBoolean(USE_FRACTIONS, true);
    }

    public void toggleFractions() {
        preferences.putBoolean(USE_FRACTIONS, !isUseFractions());
    }

    public static void saveWindowBounds(Rectangle bounds) {
        preferences.putInt("windowX", bounds.x);
        preferences.putInt("windowY", bounds.y);
        preferences.putInt("windowWidth", bounds.width);
        preferences.putInt("windowHeight", bounds.height);
    }

    /**
     * The stored bounds, or the given size at the default place when none are stored.
     */
    public static Rectangle loadWindowBounds(Dimension defaultSize) {
        return new Rectangle(preferences.getInt("windowX", 0), preferences.getInt("windowY", 0),
                preferences.getInt("windowWidth", defaultSize.width),
                preferences.getInt("windowHeight", defaultSize.height));
    }
}
