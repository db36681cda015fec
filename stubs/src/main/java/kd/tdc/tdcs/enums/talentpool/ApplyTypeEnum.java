/*
 * Stand-in for the shared talent module's apply types of entry/exit pool bills.
 */
package kd.tdc.tdcs.enums.talentpool;

public enum ApplyTypeEnum {
    IN_POOL_PAGE("1"), OUT_POOL_PAGE("2"), BATCH_IN_POOL_PAGE("3"), BATCH_OUT_POOL_PAGE("4");

    private final String applyType;

    ApplyTypeEnum(String applyType) {
        this.applyType = applyType;
    }

    public String getApplyType() {
        return applyType;
    }
}
