/*
 * Drives handleValidateResult of AbstractBatchConfirmService through a small subclass on a plain
 * view. Each case builds an operation result in which some of the selected ids fail. A
 * confirmation page is expected only when some but not all of them fail. Its custom params carry
 * the counts, labels built from the operation name, and the export head and data the subclass
 * supplies. The two date-to-text helpers are checked on a fixed moment and on null.
 */
package kd.tdc.talp.business.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

import static org.junit.jupiter.api.Assertions.*;

class AbstractBatchConfirmServiceTest {

    /** The calling form service of one batch operation. */
    private static class TerminateConfirmService extends AbstractBatchConfirmService {
        @Override
        protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
            return Collections.singletonList(new HRExportHeadObject("billno", "单据编号"));
        }

        @Override
        protected List<Map<String, Object>> createExcelExportData(OperationResult result, FormOperate operate, AbstractFormPlugin plugin) {
            return Collections.singletonList(Collections.singletonMap("billno", result.getFailPkIds().get(0)));
        }
    }

    /**
     * Ids 0 to selected-1 are added, and the first failing ones go to the failed list: for 10 and
     * 3, ids 0, 1 and 2 fail and 3 to 9 succeed. The method returns the forms the view was asked
     * to show.
     */
    private static List<FormShowParameter> confirm(int selected, int failing) {
        OperationResult result = new OperationResult();
        for (int i = 0; i < selected; i++) {
            (i < failing ? result.getFailPkIds() : result.getSuccessPkIds()).add((long) i);
        }
        FormOperate operate = new FormOperate();
        operate.setOperateKey("terminate");
        operate.setOperateName(new LocaleString("终止"));
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        PlainFormView view = new PlainFormView();
        plugin.setView(view);
        boolean handled = new TerminateConfirmService().handleValidateResult(result, operate, plugin);
        // The returned flag must be true exactly when a page was shown, and that page's close
        // callback must lead back to the same plugin.
        assertEquals(!view.getShownForms().isEmpty(), handled);
        if (handled) {
            assertSame(plugin, view.getShownForms().get(0).getCloseCallBack().getPlugin());
        }
        return view.getShownForms();
    }

    @Test
    void someFailingShowsTheConfirmPage() {
        List<FormShowParameter> shown = confirm(10, 3);

        assertEquals(1, shown.size());
        FormShowParameter page = shown.get(0);
        Map<String, Object> params = page.getCustomParams();
        // With 10 selected and 3 failing, the total label holds 10, the fit count is the 7
        // successes and the no-fit count is the 3 failures. The fit, excel-name and final labels
        // embed the operation name 终止.
        assertEquals("共选中数据：10", params.get("allnumlbl"));
        assertEquals("7", params.get("fitnumlbl"));
        assertEquals("符合条件，可操作终止的数据：", params.get("fitlbl"));
        assertEquals("3", params.get("nofitnumlbl"));
        assertEquals("终止操作确认数据", params.get("excelname"));
        assertEquals("终止选中的数据，确定要继续吗？", params.get("finallbl"));
        // Matches the subclass's single row: the first failed id is 0.
        assertEquals(Collections.singletonList(Collections.singletonMap("billno", 0L)), params.get("exportdata"));
        assertEquals(1, ((List<?>) params.get("headdata")).size());
        assertEquals("操作确认", page.getCaption());
        // The close callback's action id is the operation key, so the returning page can be
        // matched to terminate.
        assertEquals("terminate", page.getCloseCallBack().getActionId());
        assertEquals(ShowType.Modal, page.getOpenStyle().getShowType());
    }

    @Test
    void noneOrAllFailingShowsNothing() {
        // Ten selected with none failing, and ten selected with all failing, both show no page and
        // return false.
        assertTrue(confirm(10, 0).isEmpty());
        assertTrue(confirm(10, 10).isEmpty());
    }

    @Test
    void datesAsText() {
        // Calendar months count from 0, so month index 2 is March. The expected text uses
        // yyyy-MM-dd for the date and adds HH:mm:ss for the date-time, and both helpers give an
        // empty string for null.
        Date date = new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime();
        assertEquals(Arrays.asList("2024-03-05", "2024-03-05 14:07:09", "", ""), Arrays.asList(
                AbstractBatchConfirmService.parseDateToStr(date), AbstractBatchConfirmService.parseDateTimeToStr(date),
                AbstractBatchConfirmService.parseDateToStr(null), AbstractBatchConfirmService.parseDateTimeToStr(null)));
    }
}
