/*
 * Fills organization, company and position on each target bill a conversion produces, taking them
 * from the current user's main job. afterFieldMapping loads the user and picks the first job entry
 * not flagged part-time. It resolves that job's department to a company through initCompanyByDept,
 * then writes the same three values onto each target entity. The conversion is aborted with a
 * business exception when the user has no main job or no company can be found.
 */
package shkd.fi.em.plugin.botp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.sdk.plugin.Plugin;

public class SalaryGrantConvertPlugin extends AbstractConvertPlugIn implements Plugin {

    private final static Log log = LogFactory.getLog(SalaryGrantConvertPlugin.class);
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        // Only entities of the target main type are updated; with none, the method returns before
        // any user lookup.
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        if ( billDataEntitys.length == 0 ) return;

        long userId = RequestContext.get().getCurrUserId( );

        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        DynamicObjectCollection collection = (DynamicObjectCollection)user.get("entryentity");
        // Part-time entries are dropped; if several main jobs remain, the first in entry order is
        // used.
        List<DynamicObject> mainJob = collection.stream().filter((dyn) -> (!dyn.getBoolean("ispartjob"))).collect(Collectors.toList());
        if (mainJob.isEmpty()) throw new KDBizException(ResManager.loadKDString("当前用户没有配置主部门。", "PayPlanToPublicReimburseBotpPlugin_1", "fi-fa-formplugin"));

        DynamicObject mainDept = mainJob.get(0);
        DynamicObject mainOrg = mainDept.getDynamicObject("dpt");
        log.info("主职{}",mainOrg.getString("number"));
        // The department id, not a company id, is what ends up in org_id.
        Long orgId = mainOrg.getLong("id");


        // A null and a zero result both count as missing and stop the conversion below.
        Long companyId = initCompanyByDept(orgId);
        log.info("部门信息:" + companyId + "组织：" + orgId + "职位："+ mainDept.get("position"));

        if (companyId == null || companyId.equals(0L)) {

            throw new KDBizException(ResManager.loadKDString("申请人公司为空，请联系管理员设置。", "PayPlanToPublicReimburseBotpPlugin_0", "fi-fa-formplugin"));

        }

        log.info("长度{}",billDataEntitys.length);


        // Every target bill gets identical values, since they all come from the one current user.
        for(ExtendedDataEntity targetEntity : billDataEntitys) {
            targetEntity.setValue("org_id", orgId);
            targetEntity.setValue("company_id", companyId);
            targetEntity.setValue("applierpositionstr",mainDept.get("position"));


        }
    }

    private static DynamicObject parentNodeIsFundingOrg(Long company) {
        DynamicObject fundingOrg = null;
        Map<Long, Long> departmentIds = OrgUnitServiceHelper.getDirectSuperiorOrg("10", Collections.singletonList(company));
        if (departmentIds.size() != 0) {
            Long parent = departmentIds.get(company);
            boolean parentIsFundingOrg = OrgUnitServiceHelper.checkOrgFunction(parent, "08");
            if (parentIsFundingOrg) {
                fundingOrg = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("id", "=", parent)});
            } else {
                fundingOrg = parentNodeIsFundingOrg(parent);
            }
        }

        return fundingOrg;
    }

    /**
     * Resolves the company owning a department in two steps: first through the organization
     * relation service, then, if that yields nothing, through the company-from-org lookup. Returns
     * null when both give nothing and the first returned null or threw.
     */
    public static Long initCompanyByDept(Long deptId) {
        Long companyId = null;

        // Any exception from the first lookup is swallowed so the fallback still runs.
        try {
            String fromOrgType = "01";
            String toOrgType = "01";
            Long billTypeId = 0L;
            companyId = OrgServiceHelper.getToOrg(fromOrgType, toOrgType, deptId, billTypeId);
        } catch (Exception e) {
        }

        // Zero is treated like null, e.g. getToOrg returning 0 sends the call on to
        // getCompanyfromOrg.
        if (companyId == null || companyId.equals(0L)) {

            Map<String, Object> company= OrgUnitServiceHelper.getCompanyfromOrg(deptId);
            // The fallback result is used only when it carries an id key; otherwise companyId
            // keeps its earlier null or zero.
            if(company != null && company.containsKey("id")){
                companyId = (Long) company.get("id");
            }
        }

        return companyId;
    }
}
