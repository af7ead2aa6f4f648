/*
 * Limits a Swing file chooser to folders and .html or .htm files, and gives save paths an HTML
 * extension when they lack one. Extensions are lowercased and looked up by binary search in a
 * shared table that the constructor sorts.
 */
package tortazo;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

public final class HtmlFileFilter extends FileFilter {

    private static String[] extensions = {"html", "htm"};
    /**
     * Set when the class loads, before any sort runs, so it stays "html".
     */
    private static String defaultExtension = extensions[0];    

    public HtmlFileFilter() {
        // Binary search needs sorted input, and sorting moves "htm" ahead of "html"; the table is
        // static, so every instance and the static helper share the sorted order.
        Arrays.sort(extensions);
    }

    public final boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        String extension;
        if ((extension  = getExtension(f)) != null) {
            if (Arrays.binarySearch(extensions, extension) >= 0) {
                return true;
            }
        }

        return false;
    }

    public final String getDescription() {
        return "HTML Document";
    }

    public static File withHtmlExtension(File f) {
        File newf = f;
        String extension;
        // Any other extension is kept and the default is added after it, so "notes.txt" becomes
        // "notes.txt.html", while "page.HTM" is returned unchanged.
        if ((extension = getExtension(f)) == null || Arrays.binarySearch(extensions, extension) < 0) {
            newf = new File(f.getAbsolutePath() + "." + defaultExtension);
        }
        return newf;
    }

    private static String getExtension(File f) {
        String extension = null;
        String name = f.getName();
        int dotPos;
        // A dot at index 0 (".htm") or at the end ("draft.") gives no extension; "Report.HTM"
        // gives "htm".
        if ((dotPos = name.lastIndexOf('.')) > 0 && dotPos < name.length() - 1) {
            extension = name.substring(dotPos + 1).toLowerCase();
        }
        return extension;
    }
}
