/*
 * Loads HTML templates from the class path once, inlining a stylesheet into each, and substitutes
 * placeholders written as %name%. The constructor builds three templates keyed by name. The
 * working-out and export pages share one stylesheet, and the print template is the export page
 * with a print stylesheet.
 */
package tortazo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.regex.Matcher;

public final class Templates {

    private Hashtable templates;

    public Templates() {
        this.templates = new Hashtable();

        templates.put("CSSWorkingOutTemplate", buildTemplate("WorkingOut.html", "WorkingOut.css"));

        templates.put("CSSExportTemplate", buildTemplate("Export.html", "WorkingOut.css"));

        templates.put("CSSPrintTemplate", buildTemplate("Export.html", "Print.css"));
    }

    /**
     * Returns null for any name not built in the constructor.
     */
    public final String getTemplate(String name) {
        return (String) templates.get(name);
    }

    private String buildTemplate(String fName, String styleName) {
        String html = readResource(fName);

        return html.replaceAll("%styleSheet%", readResource(styleName));
    }

    private String readResource(String name) {
        // Names resolve under resources/templates/ through the class loader, so the files must be
        // packaged on the class path.
        InputStream in = getClass().getClassLoader().getResourceAsStream("resources/templates/" + name);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String line;
        String result = "";

        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, ends in "\n", so the original line endings are
                // not kept.
                result += line + "\n";
            }
            reader.close();
        } catch (Exception ex) {
            System.out.println("Template loader error!");
            ex.printStackTrace();
        }

        return result;
    }
    
    /**
     * Pairs keys and values by index: keys without a matching value stay in the text and extra
     * values are ignored. Values are quoted, so "$" and "\" come out literally; key "scalar" with
     * value "$2" turns "%scalar%" into "$2".
     */
    public static String fillPlaceholders(String string, String[] keys, String[] values) {
        
        for (int i = 0; i < keys.length; i++) {
            if (i < values.length) {
                string = string.replaceAll("%" + keys[i] + "%", Matcher.quoteReplacement(values[i]));
            }
        }
        
        return string;
    }
    
    public static String replacePlaceholder(String string, String key, String value) {
        return string.replaceAll("%" + key + "%", Matcher.quoteReplacement(value));
    }

}
