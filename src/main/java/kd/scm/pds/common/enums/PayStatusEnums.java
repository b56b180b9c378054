/*
 * Holds the payment status NOPAY with the code "A", read through getValue.
 */
package kd.scm.pds.common.enums;

public enum PayStatusEnums {

    NOPAY("A");

    private final String value;

    PayStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
