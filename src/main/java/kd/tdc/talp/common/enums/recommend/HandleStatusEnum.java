/*
 * Handle statuses of talent recommendation bills, stored in the handlestatus field.
 */
package kd.tdc.talp.common.enums.recommend;

/**
 * 人才推荐处理状态
 */
public enum HandleStatusEnum {
    /** 待处理 */
    BE_HANDLE("1"),
    /** 已发起入池 */
    INITIATED_INTO_POOL("2"),
    /** 已忽略 */
    IGNORED("3");

    private final String status;

    HandleStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
