/*
 * Stand-in for the shared talent module's bill statuses beyond saved "A", submitted "B" and
 * audited "C".
 */
package kd.tdc.tdcs.enums.common;

public enum BillStatusEnum {
    DISCARD("D");

    private final String billStatus;

    BillStatusEnum(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
