/* Stand-in for the ERP platform's data set row. */
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {
    Object get(int index);

    Object get(String field);

    String getString(int index);

    String getString(String field);

    Long getLong(int index);

    Long getLong(String field);

    BigDecimal getBigDecimal(String field);

    Boolean getBoolean(String field);
}
