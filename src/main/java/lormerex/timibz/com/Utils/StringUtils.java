package lormerex.timibz.com.Utils;

import java.util.Locale;
import java.util.Random;

/**
 * Builds user names ("@" handles). The handle without "@" doubles as the user's refer code.
 */
public class StringUtils {

    private static final Random random = new Random();

    /**
     * A new random handle on each call: "@", the letters of name in lower case (at most 12, or
     * "user" when the name has none or is null) and four random digits, e.g. "@anasmith4821".
     * Callers check that no one has it yet and draw again on a clash.
     */
    public static String randomUserName(String name) {
        StringBuilder letters = new StringBuilder();
        if (name != null) {
            for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
                if (c >= 'a' && c <= 'z' && letters.length() < 12) {
                    letters.append(c);
                }
            }
        }
        if (letters.length() == 0) {
            letters.append("user");
        }
        return "@" + letters + (1000 + random.nextInt(9000));
    }
}
