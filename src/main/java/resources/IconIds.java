/*
 * Exposes ICON as a compile-time int constant, inlined wherever it is read.
 */
package resources;

public final class IconIds {
    public static final int ICON = 2131165267;
}
