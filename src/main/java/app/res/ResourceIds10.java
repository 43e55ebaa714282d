/*
 * Holds six type-0x10 resource identifiers as non-final static int literals; entries 0x0003 and
 * 0x0004 are absent.
 */
package app.res;

/** Generated resource identifiers of resource type 0x10. */
public abstract class ResourceIds10 {
    public static int id_7f100000 = 0x7f100000;
    public static int id_7f100001 = 0x7f100001;
    public static int id_7f100002 = 0x7f100002;
    public static int id_7f100005 = 0x7f100005;
    public static int id_7f100006 = 0x7f100006;
    public static int id_7f100007 = 0x7f100007;
}
