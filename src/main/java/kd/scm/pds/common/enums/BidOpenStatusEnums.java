/*
 * Maps the bid-opening states DECISION, ARCHIVED and TERMINATED to the codes "C", "D" and "E" that
 * getValue returns.
 */
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {

    DECISION("C"), ARCHIVED("D"), TERMINATED("E");

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
