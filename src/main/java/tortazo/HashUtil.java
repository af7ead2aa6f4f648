/*
 * Turns a string into 32 decimal digits by taking its MD5 hex digest and replacing the letters a
 * through f with 9 through 4, so a digest starting "a1f" becomes "914".
 */
package tortazo;

public final class HashUtil {

    private static String digestMd5(String value) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(value);
    }
        
        public static String hashToDigits(String value) {
        String result = digestMd5(value);

        int digit = 9;
        for (int i = (int) 'a'; i <= (int) 'f'; i++) {
            result = result.replaceAll(String.valueOf((char) i), digit + "");
            digit--;
        }

        return result;
    }
}
