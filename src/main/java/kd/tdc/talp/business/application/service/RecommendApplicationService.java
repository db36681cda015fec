/*
 * Handles talent recommendation bills: saving, changing their handle status with a message to the
 * recommender, opening the recommend form, and a batch intake path that checks input and records
 * valid rows into pools. Work is delegated to the recommend domain and entity services.
 * saveTalentRecommend answers with a result map whose result and code values tell the caller
 * whether all, some or none of the rows were accepted.
 */
package kd.tdc.talp.business.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.talp.business.domain.recommend.entityservice.RecommendEntityService;
import kd.tdc.talp.business.domain.recommend.service.RecommendDomainService;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.application.external.MessageService;
import kd.tdc.tdcs.bussiness.application.service.TalentFileApplicationService;

public class RecommendApplicationService implements RecommendConstants {

    private static final Log LOG = LogFactory.getLog(RecommendApplicationService.class);

    public void save(DynamicObject[] dynamicObjects) {
        RecommendDomainService recommendDomainService = new RecommendDomainService();
        recommendDomainService.save(dynamicObjects);
    }

    public void updateHandleStatus(Set<Long> recommendIds, HandleStatusEnum handleStatusEnum) {
        RecommendDomainService recommendDomainService = new RecommendDomainService();
        MessageService messageService = new MessageService();
        // The domain service returns the bills it updated. Each bill that has a recommending
        // employee gets a template message; a bill without one is skipped without a message.
        DynamicObjectCollection collection = recommendDomainService.updateHandleStatus(recommendIds, handleStatusEnum);
        collection.forEach(bill -> {
            long id = bill.getLong("id");
            DynamicObject recommendEmp = bill.getDynamicObject("recommendemp");
            if (Objects.isNull(recommendEmp)) {
                return;
            }
            long recommendEmpId = recommendEmp.getLong("id");
            messageService.sendTemplateMessageNoBtn(id, recommendEmpId, "talp_talentrecommend",
                    "talp_recommendintopool");
        });
    }

    public void leaveIgnoreRecommend(Long employee) {
        RecommendDomainService recommendDomainService = new RecommendDomainService();
        recommendDomainService.leaveIgnoreRecommend(employee);
    }

    /**
     * Opens a new talent recommendation bill as a modal dialog, with the caller's map passed as
     * custom parameters.
     */
    public FormShowParameter getTalentRecommendForm(Map<String,Object> param){
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_talentrecommend");
        bsp.setStatus(OperationStatus.ADDNEW);
        bsp.setCustomParams(param);
        bsp.getOpenStyle().setShowType(ShowType.Modal);

        return bsp;
    }

    /**
     * 保存人才推荐单据
     *
     * @param paramMap 参数
     */
    public Map<String, Object> saveTalentRecommend(Map<String, Object> paramMap) {
        RecommendDomainService recommendDomainService = new RecommendDomainService();
        RecommendEntityService entityService = new RecommendEntityService();
        Map<String, Object> result = new HashMap<>(16);
        // A missing map or an empty data entry gives result "0", code "400" and a parse-error
        // text, without touching storage.
        if(CollectionUtils.isEmpty(paramMap) || ObjectUtils.isEmpty(paramMap.get("data"))){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误",
                            "RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }

        // 校验必填：组织和推荐来源不能为空
        Long org= (Long) paramMap.getOrDefault("org",0L);
        if(org.longValue()==0L){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("“人才管理组织”字段不能为空",
                            "RecommendApplicationService_7",
                            "tdc-talp-business", new Object[0]),null);
        }
        Long recommendSourceId= (Long) paramMap.getOrDefault("recommendsource",0L);
        if(recommendSourceId.longValue()==0L){
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("“推荐来源”字段不允许为空",
                            "RecommendApplicationService_6",
                            "tdc-talp-business", new Object[0]),null);
        }

        List<Map<String, Object>> data;
        try {
            data = (List<Map<String, Object>>) paramMap.get("data");
        } catch (Exception e) {
            LOG.error("RecommendApplicationService.saveTalentRecommend execute error", e);
            throw new KDBizException(ResManager.loadKDString("参数解析错误",
                    "RecommendApplicationService_5",
                    "tdc-talp-business", new Object[0]));
        }
        if (data.size() < 1) {
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误",
                            "RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }
        TalentFileApplicationService talentFileApplicationService = new TalentFileApplicationService();
        List<Map<String, Object>> errorData = new ArrayList<>(data.size());
        List<Map<String, Object>> tempSuccessData = new ArrayList<>(data.size());

        // Only rows that carry an employee value add an id to the talent file lookup; rows without
        // one go to validate with no matching file.
        List<Long> employeeIds = data.stream().filter(map -> !ObjectUtils.isEmpty(map.get("employee")))
                .map(map -> (Long) map.get("employee")).collect(Collectors.toList());
        Map<Long, Map<String, Long>> talentFileMap = talentFileApplicationService.
                queryTalentFileByEmpIds(org, employeeIds);
        // A null map from the talent file lookup means no effective talent file was found, and the
        // method answers "0"/"500" before any validation.
        if (talentFileMap == null) {
            return entityService.buildResult(result,"0","500",
                    ResManager.loadKDString("不存在生效的人才档案",
                            "RecommendApplicationService_11",
                            "tdc-talp-business", new Object[0]),null);
        }

        try {
            // validate sorts each row into errorData or tempSuccessData. Any exception it throws
            // is rethrown as a business exception carrying the same message.
            entityService.validate(data,org,errorData,tempSuccessData,talentFileMap);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }


        // 无可处理数据：result=0 http_code=400 text=参数解析错误
        if (errorData.size() == 0 && tempSuccessData.size() == 0) {
            return entityService.buildResult(result,"0","400",
                    ResManager.loadKDString("参数解析错误",
                            "RecommendApplicationService_5",
                            "tdc-talp-business", new Object[0]),null);
        }

        // 推荐入池
        if (tempSuccessData.size() > 0) {
            // 保存入库
            try {
                // Only the rows that passed are saved. A storage failure is logged and turned into
                // a localized database-save error, so no result map is returned in that case.
                recommendDomainService.recommendIntoPool(tempSuccessData, org,
                        talentFileMap,recommendSourceId);
            } catch (Exception e) {
                LOG.error("RecommendApplicationService.saveData execute error", e);
                throw new KDBizException(ResManager.loadKDString("数据库保存失败",
                        "RecommendApplicationService_10",
                        "tdc-talp-business", new Object[0]));
            }

            // Full success is judged by count. For example, with 5 rows of which 5 pass, the
            // answer is "1"/"200". With 3 passing, the answer is "2"/"500" and carries the 2 error
            // rows.
            if (tempSuccessData.size() == data.size()) {
                // 全部成功：result=1 success=200 text为空
                entityService.buildResult(result,"1","200", null, null);
            } else {
                // 部分成功：result=2 success=500 text 错误数据
                entityService.buildResult(result,"2","500",null, errorData);
            }
        } else {
            // 全部校验失败：result=2 success=500 text 错误数据
            entityService.buildResult(result,"2","500",null, errorData);
        }

        return result;
    }

    /**
     * 人才池权限变更处理
     * @param poolIds 人才池Id
     */
    public void poolPermChange(List<Long> poolIds) {
        RecommendDomainService recommendDomainService = new RecommendDomainService();

        // The list of pool ids is passed unchanged to the domain service, which handles the
        // permission change.
        recommendDomainService.poolPermChange(poolIds);
    }
}
