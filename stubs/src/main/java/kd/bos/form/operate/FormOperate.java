/*
 * Stand-in for the host platform's FormOperate: an operation's key and name.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private String operateKey;
    private LocaleString operateName;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public void setOperateName(LocaleString operateName) {
        this.operateName = operateName;
    }
}
