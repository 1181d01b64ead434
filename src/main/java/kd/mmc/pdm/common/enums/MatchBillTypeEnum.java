/*
 * Bill types the configurator match accepts. A type's value is the entity name of the bill, which
 * callers compare with the "billype" request parameter: SALE is the sales order, "sm_salorder".
 */
package kd.mmc.pdm.common.enums;

public enum MatchBillTypeEnum {
    SALE("sm_salorder");

    private final String value;

    MatchBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
