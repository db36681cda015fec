/*
 * Stand-in for the shared talent module's confirm page builder: a modal page of the shared confirm
 * form carrying every label, the Excel name, the rows and the headers in its custom params.
 */
package kd.tdc.tdcs.bussiness.infrastructure.utils;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public class ConfirmPageUtil {
    public static final String CONFIRM_FORM = "tdcs_batchconfirm";

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                        String noFitNumLbl, String noFitLbl, String finalLbl,
                                                        String excelName, List<Map<String, Object>> exportDataList,
                                                        List<HRExportHeadObject> headDataList, Map[] otherSheets) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId(CONFIRM_FORM);
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.setCustomParam("allnumlbl", allNumLbl);
        page.setCustomParam("fitnumlbl", fitNumLbl);
        page.setCustomParam("fitlbl", fitLbl);
        page.setCustomParam("nofitnumlbl", noFitNumLbl);
        page.setCustomParam("nofitlbl", noFitLbl);
        page.setCustomParam("finallbl", finalLbl);
        page.setCustomParam("excelname", excelName);
        page.setCustomParam("exportdata", exportDataList);
        page.setCustomParam("headdata", headDataList);
        page.setCustomParam("othersheets", otherSheets);
        return page;
    }
}
