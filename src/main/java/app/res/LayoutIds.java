package app.res;

/** Generated resource identifiers of resource type 0x0c. */
public abstract class LayoutIds {
    /**
     * Android reads each id as 0xPPTTEEEE: package byte 0x7f, type byte 0x0c, then a 16-bit entry
     * index, so entry 0x001c here is 28. Each value must equal the id of the same entry in the
     * packaged resource table, or lookups resolve to another layout or fail.
     */
    public static int layout_7f0c001c = 0x7f0c001c;
    public static int layout_7f0c0024 = 0x7f0c0024;
    public static int layout_7f0c0026 = 0x7f0c0026;
    public static int layout_7f0c0027 = 0x7f0c0027;
    public static int layout_7f0c0028 = 0x7f0c0028;
    public static int layout_7f0c0031 = 0x7f0c0031;
    public static int layout_7f0c0033 = 0x7f0c0033;
    public static int layout_7f0c0034 = 0x7f0c0034;
    public static int layout_7f0c0036 = 0x7f0c0036;
    public static int layout_7f0c0037 = 0x7f0c0037;
    /**
     * Entry indices jump, for example from 0x0037 to 0x0047. Unlisted entries simply have no field
     * here, so a gap is no reason to renumber the rest.
     */
    public static int layout_7f0c0047 = 0x7f0c0047;
    public static int layout_7f0c0049 = 0x7f0c0049;
    public static int layout_7f0c004a = 0x7f0c004a;
    public static int layout_7f0c004b = 0x7f0c004b;
    public static int layout_7f0c004d = 0x7f0c004d;
    public static int layout_7f0c004e = 0x7f0c004e;
    public static int layout_7f0c004f = 0x7f0c004f;
    public static int layout_7f0c0051 = 0x7f0c0051;
    public static int layout_7f0c0052 = 0x7f0c0052;
    public static int layout_7f0c0053 = 0x7f0c0053;
    public static int layout_7f0c0067 = 0x7f0c0067;
    public static int layout_7f0c0088 = 0x7f0c0088;
    public static int layout_7f0c0089 = 0x7f0c0089;
    public static int layout_7f0c008a = 0x7f0c008a;
    public static int layout_7f0c008e = 0x7f0c008e;
    public static int layout_7f0c008f = 0x7f0c008f;
    public static int layout_7f0c00a4 = 0x7f0c00a4;
    public static int layout_7f0c00a5 = 0x7f0c00a5;
    public static int layout_7f0c00a7 = 0x7f0c00a7;
    public static int layout_7f0c00a8 = 0x7f0c00a8;
    public static int layout_7f0c00ac = 0x7f0c00ac;
    public static int layout_7f0c00ae = 0x7f0c00ae;
    public static int layout_7f0c00af = 0x7f0c00af;
    public static int layout_7f0c00b2 = 0x7f0c00b2;
    public static int layout_7f0c00b3 = 0x7f0c00b3;
    public static int layout_7f0c00b4 = 0x7f0c00b4;
    public static int layout_7f0c00b5 = 0x7f0c00b5;
    public static int layout_7f0c00b6 = 0x7f0c00b6;
    public static int layout_7f0c00b7 = 0x7f0c00b7;
    public static int layout_7f0c00b8 = 0x7f0c00b8;
    public static int layout_7f0c00ba = 0x7f0c00ba;
    public static int layout_7f0c00bb = 0x7f0c00bb;
    public static int layout_7f0c00bc = 0x7f0c00bc;
    public static int layout_7f0c00bd = 0x7f0c00bd;
    public static int layout_7f0c00be = 0x7f0c00be;
    public static int layout_7f0c00bf = 0x7f0c00bf;
    public static int layout_7f0c00c0 = 0x7f0c00c0;
    public static int layout_7f0c00c1 = 0x7f0c00c1;
    public static int layout_7f0c00c3 = 0x7f0c00c3;
}
