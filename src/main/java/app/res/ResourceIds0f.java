package app.res;

/** Generated resource identifier of resource type 0x0f. */
public abstract class ResourceIds0f {
    /**
     * Package 0x7f, type 0x0f, entry index 0, the first entry of its type.
     */
    public static int id_7f0f0000 = 0x7f0f0000;
}
