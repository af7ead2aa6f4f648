/*
 * Holds a registered name and key, joins them into one string with a fixed separator and splits
 * them back, and derives short keys from the name. generateKey picks one of three seeds at random,
 * each mixing the uppercased name with a title or version code loaded from the AppInfo bundle. It
 * hashes that seed to digits with HashUtil, hashes the result again, and lets extendKey use the
 * second hash to pick characters from the first.
 */
package tortazo;

import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

public final class License {

    private String name;
    private String key;
    
    private static String matrixTitle;
    private static String demoTitle;
    private static String versionCode;
    
    static {
        ResourceBundle langBundle = ResourceBundle.getBundle("resources.application.AppInfo");
        matrixTitle = langBundle.getString("matrixTitle");
        demoTitle = langBundle.getString("demoTitle");
        versionCode = langBundle.getString("versionCode");
    }

    public License() {
        this.name = "Unregistered";
        this.key = "Unregistered";
    }

    public License(String name, String nameKey) {
        this.name = name;
        this.key = nameKey;
    }
    
    public License(String encoded) throws Exception {
        decode(encoded);
    }

    /**
     * Because the seed is chosen at random, repeated calls for the same name can return different
     * keys: the "MS" variant keeps that prefix and adds two hash digits, while the other two take
     * four.
     */
    public final String generateKey() {
        Random rdno = new Random();
        int choose = rdno.nextInt(3);
        String hashed = "";
        String begin = "";

        if (choose == 0) {
            hashed = HashUtil.hashToDigits(matrixTitle + name.toUpperCase());
            begin = "MS";
        } else if (choose == 1) {
            hashed = HashUtil.hashToDigits(name.toUpperCase() + demoTitle);
        } else {
            hashed = HashUtil.hashToDigits(versionCode + name.toUpperCase() + versionCode);
        }

        return extendKey(hashed, HashUtil.hashToDigits(hashed), begin, 4);
    }

    public final String getName() {
        return name;
    }

    public final String getKey() {
        return key;
    }
    
    public final String encode() {
        return name + ";;%%;;" + key;
    }
    
    private void decode(String encoded) throws Exception {
        // A name or key that contains the separator splits into extra parts, and a trailing empty
        // key is dropped by split, so "bob;;%%;;" also fails the two-part check.
        String []parts = encoded.split(";;%%;;");
        if (parts.length != 2) {throw new Exception("Given encoded value does not match expected structure.");}
        
        this.name = parts[0];
        this.key = parts[1];
    }

    /**
     * Each two-digit chunk of hashedOff, taken mod 32, indexes a character of extending, which
     * holds 32 digits; chunk "47" picks index 15. Characters are appended to start until the
     * length reaches maxleng.
     */
    private static String extendKey(String extending, String hashedOff, String start, int maxleng) {
        String b = start;
        String[] pairs = splitChunks(hashedOff, 2);
        for (String str : pairs) {
            int i = Integer.parseInt(str) % 32;
            b += extending.substring(i, i + 1);
            if (b.length() >= maxleng) {
                break;
            }
        }
        return b;
    }

    /**
     * Cuts the string into pieces of the given length, with a shorter last piece when the length
     * does not divide evenly: "12345" in twos gives "12", "34", "5".
     */
    private static String[] splitChunks(String original, int length) {
        int maxleng = original.length();
        Vector parts = new Vector();

        int i = 0;
        while (i < maxleng) {
            if (i + length <= maxleng) {
                parts.add(original.substring(i, i + length));
            } else {
                parts.add(original.substring(i));
            }
            i += length;
        }

        return (String[]) parts.toArray(new String[parts.size()]);
    }
}
