/*
 * Maps processing states to the codes B, C and D; PdsOpenControlUtils compares bills against the
 * "C" of PROCESSED.
 */
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {

    PROCESSING("B"), PROCESSED("C"), CLOSED("D");

    private final String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
