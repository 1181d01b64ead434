/* Stand-in for the ERP platform's data set layout: the column names, looked up without regard to case. */
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] names;

    public RowMeta(String[] names) {
        this.names = names;
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getFieldCount() {
        return names.length;
    }

    public String[] getFieldNames() {
        return names.clone();
    }
}
