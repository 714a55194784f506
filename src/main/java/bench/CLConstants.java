package bench;

/** OpenCL scalar element types of a buffer, with their size in bytes and OpenCL C name. */
public enum CLConstants {
    /**
     * Sizes are those of OpenCL C, where long is always 64 bits and char 8.
     */
    CL_CHAR(1, "char"),
    CL_UCHAR(1, "uchar"),
    CL_SHORT(2, "short"),
    CL_INT(4, "int"),
    CL_UINT(4, "uint"),
    CL_LONG(8, "long"),
    CL_FLOAT(4, "float"),
    CL_DOUBLE(8, "double"),
    /** a user-defined struct; its size is given per buffer */
    CL_STRUCT(1, "struct");

    private final int size;
    private final String name;

    CLConstants(int size, String name) {
        this.size = size;
        this.name = name;
    }

    /** Size of one element in bytes. */
    public int getSize() {
        return size;
    }

    /** The type's name in OpenCL C. */
    public String getName() {
        return name;
    }
}
