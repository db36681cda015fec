/*
 * Stand-in for the HR platform's export header: one column of an exported sheet.
 */
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {
    public final String fieldKey;
    public final String fieldName;

    public HRExportHeadObject(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }
}
