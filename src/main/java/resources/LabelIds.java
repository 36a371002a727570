/*
 * Exposes LABEL as a compile-time int constant, inlined wherever it is read.
 */
package resources;

public final class LabelIds {
    public static final int LABEL = 2131296265;
}
