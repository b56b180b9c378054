/*
 * Maps the bill states SAVE and AUDIT to the codes "A" and "C" that getVal returns.
 */
package kd.scm.common.enums;

public enum BillStatusEnum {

    SAVE("A"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
