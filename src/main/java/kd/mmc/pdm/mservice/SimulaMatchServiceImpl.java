/*
 * Prepares the parameters that open the product configurator form in a new main tab, either in
 * simulation mode or for a specific sales bill entry, and reverts configurations on bills.
 * Failures are reported through the caller's own parameter map. The error entry is cleared at the
 * start and set to a message when validation or lookup fails, and in that case null is returned.
 */
package kd.mmc.pdm.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pdm.common.enums.MatchBillTypeEnum;
import kd.mmc.pdm.common.helper.ProductConfigureBackHelper;
import kd.mmc.pdm.common.util.DynamicObjUtils;
import kd.mmc.pdm.common.util.MMCUtils;

public class SimulaMatchServiceImpl implements ISimulaMatchService {

	private static final Log log = LogFactory.getLog(SimulaMatchServiceImpl.class);
    private static final Logger logger = Logger.getLogger(SimulaMatchServiceImpl.class.getName());
        
    //组织
    private static final String KEY_ORG = "org";
    //物料
    private static final String KEY_MATERIALMASTERID = "materialmasterid";

    /**
     * 
     * 获取配置器模拟匹配单据传递参数
     */
	@Override
	public Object getFormShowParameter(Map<String, Object> paras) {
		DynamicObject org = null;
		DynamicObject materiel = null;
	    Object tempObj = null;   
	    FormShowParameter showParameter = null;
	    log.info("开始获取参数 getFormShowParameter");
	    // A blank map is replaced by a new one so the error entry can always be written; the
	    // caller does not see the replacement.
	    if(StringUtils.isBlank(paras)) {
	    	paras = new HashMap<String, Object>();
	    }
	    // Reset so that a message from an earlier call does not linger in a reused map.
	    paras.put("error", "");
	    //如果是模拟模式
	    Object simul = paras.get("simula");
		// A simula value of true, in any letter case, opens the configurator with the parameters
		// as given and skips validation and the bill lookup.
		if(StringUtils.isNotBlank(simul) && StringUtils.equalsIgnoreCase(simul.toString(), "true")) {
		   showParameter = MMCUtils.createFormShowParameter("pdm_productconfig", ShowType.MainNewTabPage, paras, null);
		   return showParameter;
		}
		// validPara returns an empty string when all required keys are present, otherwise the
		// message for the first missing one.
		String errStr = validPara(paras);
		if(errStr.length() > 0) {
			//返回失败信息
			paras.put("error", errStr);
			return showParameter;
		}
		//单据类型
	    String billType = String.valueOf(paras.get("billype"));
	    //单据实体
	    String srcentity = String.valueOf(paras.get("srcentity"));
	    //单据分录实体
	    String srcentryentity = String.valueOf(paras.get("srcentryentity"));
	    //单据id
	    String srcid = String.valueOf(paras.get("srcid"));
	    //单据分录id
	    String srcentryid = String.valueOf(paras.get("srcentryid"));
	    
		// Loads the source bill by id, takes the named entry collection and picks the entry whose
		// id matches srcentryid.
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(srcid,srcentity);
	    DynamicObjectCollection billEntryObjs = billObj.getDynamicObjectCollection(srcentryentity);
	    DynamicObject billEntryObj = DynamicObjUtils.getObjByID(billEntryObjs, Long.parseLong(srcentryid));
	    
	    // Only the sales bill type fills the organization and material, from the bill header's org
	    // field and the entry's materialmasterid. Any other type leaves both null and ends in the
	    // not-found error below.
	    if(StringUtils.equalsIgnoreCase(MatchBillTypeEnum.SALE.getValue() , billType)) {
	    	//获取组织字段
	        tempObj = MMCUtils.getDynamicObjectData(billObj, KEY_ORG);
	        if(StringUtils.isNotBlank(tempObj)) {
	            org = (DynamicObject) tempObj;
	        }
	        tempObj = MMCUtils.getDynamicObjectData(billEntryObj, KEY_MATERIALMASTERID);
	        if(StringUtils.isNotBlank(tempObj)) {
	        	materiel = (DynamicObject) tempObj;
	        }
	    }

	    if (org == null || materiel == null) {
	    	paras.put("error", ResManager.loadKDString("未找到匹配的选配模拟器参数。","SimulaMatchServiceImpl_0", "mmc-pdm-mservice"));
			return showParameter;
	    }
	    // The primary keys are stored as strings under org and material so the configurator form
	    // receives them with the rest of the parameters.
	    paras.put("org", String.valueOf(org.getPkValue()));
	    paras.put("material", String.valueOf(materiel.getPkValue()));
	    showParameter = MMCUtils.createFormShowParameter("pdm_productconfig", ShowType.MainNewTabPage, paras, null);
	    log.info("结束 获取参数 getFormShowParameter ");
	    return showParameter;
	}
	
	@Override
	public void backProductConfigure(Set<Long> billids) {
		// 回退单据上的配置
		ProductConfigureBackHelper.backProductConfigure(billids);
	}

	//校验参数
	private String validPara(Map<String, Object> paras) {
		String errStr = "";
		// Checks run in a fixed order (entity, entry entity, bill id, entry id, bill type) and
		// stop at the first missing or blank value, so only one message is reported.
		if (!paras.containsKey("srcentity") || StringUtils.isBlank(paras.get("srcentity"))) {
			//单据实体参数不存在。
			errStr = ResManager.loadKDString("单据实体参数不存在。","SimulaMatchServiceImpl_1", "mmc-pdm-mservice");
		} else if(!paras.containsKey("srcentryentity") || StringUtils.isBlank(paras.get("srcentryentity"))) {
			//单据分录实体参数不存在。
			errStr = ResManager.loadKDString("单据分录实体参数不存在。","SimulaMatchServiceImpl_2", "mmc-pdm-mservice");
		} else if(!paras.containsKey("srcid") || StringUtils.isBlank(paras.get("srcid"))) {
			//单据内码参数不存在。
			errStr = ResManager.loadKDString("单据内码参数不存在。","SimulaMatchServiceImpl_3", "mmc-pdm-mservice");
		} else if(!paras.containsKey("srcentryid") || StringUtils.isBlank(paras.get("srcentryid"))) {
			//单据分录内码参数不存在。
			errStr = ResManager.loadKDString("单据分录内码参数不存在。","SimulaMatchServiceImpl_4", "mmc-pdm-mservice");
		} else if(!paras.containsKey("billype") || StringUtils.isBlank(paras.get("billype"))) {
			//单据类型参数不存在。
			errStr = ResManager.loadKDString("单据类型参数不存在。","SimulaMatchServiceImpl_5", "mmc-pdm-mservice");
		}
		return errStr;
	}
}
