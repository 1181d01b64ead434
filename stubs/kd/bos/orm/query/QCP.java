/* Stand-in for the ERP platform's filter compare operators. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String large_than = ">";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
}
