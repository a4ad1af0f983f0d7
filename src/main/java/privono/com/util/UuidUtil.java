/*
 * Wraps the 36-character text of a random UUID in curly braces, giving a 38-character string.
 */
package privono.com.util;

import java.util.UUID;

public class UuidUtil {

    /**
     * Returns a random UUID enclosed in curly braces.
     */
    public static String generateBracedUuid() {
        return String.format("{%1$s}", UUID.randomUUID().toString());
    }

}
