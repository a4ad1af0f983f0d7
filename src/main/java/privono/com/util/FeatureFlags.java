/*
 * Process-wide mutable switches for logging, debugging and caching, read statically.
 */
package privono.com.util;

public class FeatureFlags {
    public static boolean enableLogging = false;
    public static boolean enableDebug = false;
    public static boolean enableCache = true;
}
