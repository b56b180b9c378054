/*
 * Names the business node TENDERBILL by its entity key "tnd_tenderbill", which getValue returns.
 */
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {

    TENDERBILL("tnd_tenderbill");

    private final String value;

    PdsBizNodeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
