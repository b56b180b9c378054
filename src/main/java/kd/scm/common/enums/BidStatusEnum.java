/*
 * Holds the bid status code for BIDDING, stored as "B" and read through getVal.
 */
package kd.scm.common.enums;

public enum BidStatusEnum {

    BIDDING("B");

    private final String value;

    BidStatusEnum(String value) {
        this.value = value;
    }

    public String getVal() {
        return value;
    }
}
