/*
 * Holds the number of installed user apps and the sum of their APK lengths in bytes.
 */
package app.ui.fragment;

class AppsSizeResult {
    long count;
    long totalSize;
}
