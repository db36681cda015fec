/*
 * Business statuses of entry/exit talent pool bills, stored in the businessstatus field.
 */
package kd.tdc.talp.common.enums.entryexitpool;

/**
 * 加入/转出人才库单据业务状态
 */
public enum EntryExitPoolStatusEnum {
    /** 待提交加入 */
    BE_SUBMIT_INTO_POOL("1"),
    /** 已加入，等待入池日期 */
    INTO_POOL("2"),
    /** 在池 */
    IN_POOL("3"),
    /** 待提交转出 */
    BE_SUBMIT_OUT_TO_POOL("4"),
    /** 已转出，等待出池日期 */
    OUT_TO_POOL("5"),
    /** 出池 */
    OUT_POOL("6"),
    /** 已终止 */
    TERMINATED("7");

    private final String status;

    EntryExitPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
