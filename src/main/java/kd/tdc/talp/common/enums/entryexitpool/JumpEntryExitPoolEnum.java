/*
 * The new-bill pages the talent pool list opens, each chosen by the operation key of its button.
 */
package kd.tdc.talp.common.enums.entryexitpool;

import java.util.Arrays;

/**
 * 加入/转出人才库新增单据跳转
 */
public enum JumpEntryExitPoolEnum {
    /** 加入人才库 */
    ENTRY_POOL("newentrypool", "talp_entrypoolbill"),
    /** 转出人才库 */
    EXIT_POOL("newexitpool", "talp_exitpoolbill"),
    /** 批量加入人才库 */
    BATCH_ENTRY_POOL("newbentrypool", "talp_bentrypoolbill"),
    /** 批量转出人才库 */
    BATCH_EXIT_POOL("newbexitpool", "talp_bexitpoolbill");

    private final String operationKey;

    private final String formId;

    JumpEntryExitPoolEnum(String operationKey, String formId) {
        this.operationKey = operationKey;
        this.formId = formId;
    }

    /**
     * 按操作标识获取跳转页面
     * @param operationKey 操作标识
     * @return 跳转页面，不匹配时为null
     */
    public static JumpEntryExitPoolEnum getEnumByOperationKey(String operationKey) {
        return Arrays.stream(values()).filter(item -> item.operationKey.equals(operationKey)).findFirst().orElse(null);
    }

    public String getFormId() {
        return formId;
    }
}
