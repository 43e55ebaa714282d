/*
 * Holds six type-0x0e resource identifiers as non-final static int literals, each equal to the hex
 * number in its name.
 */
package app.res;

/** Generated resource identifiers of resource type 0x0e. */
public abstract class ResourceIds0e {
    public static int id_7f0e0000 = 0x7f0e0000;
    public static int id_7f0e0002 = 0x7f0e0002;
    public static int id_7f0e0003 = 0x7f0e0003;
    public static int id_7f0e0004 = 0x7f0e0004;
    public static int id_7f0e0005 = 0x7f0e0005;
    public static int id_7f0e0006 = 0x7f0e0006;
}
