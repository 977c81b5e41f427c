/*
 * Wraps the given text in a new StringBuilder for callers to append to.
 */
package app.util.text.format;

public class FileNameFormatter {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
