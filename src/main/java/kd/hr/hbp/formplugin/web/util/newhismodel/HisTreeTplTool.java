/*
 * Checks, when a tree node is saved or a change is confirmed, whether its ancestors have
 * historical versions with enable "0" during the node's effective period.
 * validateTreeSaveOrConfirmChange splits the parent's long number into ancestor numbers and
 * queries their versions that overlap the period. It returns those versions sorted by level and
 * fills a tip message when a builder is supplied.
 */
package kd.hr.hbp.formplugin.web.util.newhismodel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;

public class HisTreeTplTool {
    private static final Log LOGGER = LogFactory.getLog(HisTreeTplTool.class);


    /**
     * 保存或确认变更时校验上级数据的有效性，若其与当前数据的有效期存在有效状态的空挡则返回对应的父节数据,空挡时段数据不存在的情况不包含在内
     *
     * @param opNum            操作编码
     * @param effStartDate     有效起始时间
     * @param effEndDate       有效结束时间
     * @param parentLongNumber 上级的长编码
     * @param tips             用于存放校验结果提示语
     * @return 上级数据有效性判断结果
     */
    public static List<Map<String, Object>> validateTreeSaveOrConfirmChange(String entityId, String opNum, Date effStartDate, Date effEndDate,
                                                                            String parentLongNumber, StringBuilder tips) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A null result means there is nothing to report: a missing start date, a missing parent
        // long number, a failed parse of the default end, or no matching rows.
        if (effStartDate == null) {
            return null;
        }
        if (effEndDate == null) {
            try {
                // An open end is replaced by a fixed far-future date so that the overlap query has
                // an upper bound.
                effEndDate = format.parse("2999-12-31");
            } catch (ParseException ex) {
                LOGGER.error(ex);
                return null;
            }
        }
        if (parentLongNumber == null) {
            return null;
        }
        String longNumberDLM = ".";
        // The delimiter comes from the entity's parent property when that is a ParentBasedataProp;
        // otherwise "." is used.
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityId).getProperties().get("parent");
        if (property instanceof ParentBasedataProp) {
            longNumberDLM = ((ParentBasedataProp) property).getLongNumberDLM();
        }
        String[] numbers;
        if (parentLongNumber.contains(longNumberDLM)) {
            if (HRStringUtils.equals(longNumberDLM, ".")) {
                // split takes a regular expression, so "." is escaped; unescaped, it would match
                // every character and give no numbers. With escaping, "A.B.C" gives A, B and C.
                longNumberDLM = "\\.";
            }
            numbers = parentLongNumber.split(longNumberDLM);
        } else {
            numbers = new String[]{parentLongNumber};
        }
        List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(numbers.length);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        QFilter numberQFilter = new QFilter("number", "in", numbers);
        QFilter dataStatusQFilter = new QFilter("datastatus", "in",
                Arrays.asList(
                        EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus()
                        , EnumHisDataVersionStatus.EFFECTING.getStatus()
                        , EnumHisDataVersionStatus.INVALIDED.getStatus()));
        // Only historical versions ('0') are searched, limited to to-be-effective, effective or
        // invalid statuses and to enable equal to "0".
        QFilter versionQFilter = new QFilter("iscurrentversion", "=", '0');
        QFilter enableQFilter = new QFilter("enable", "=", "0");
        // Overlap test: an ancestor version counts if it ends on or after the node's start and
        // begins on or before the node's end.
        QFilter effDateQFilter = new QFilter("bsled", ">=", effStartDate);
        effDateQFilter.and(new QFilter("bsed", "<=", effEndDate));
        // try-with-resources closes the DataSet once every row has been copied into its own map of
        // id, name and level.
        try(DataSet dataSet = helper.queryDataSet(HisTreeTplTool.class.getName() + ".validateTreeSaveOrConfirmChange", "id, name, level",
                new QFilter[]{numberQFilter, dataStatusQFilter, versionQFilter, enableQFilter, effDateQFilter})) {
            for (Row row : dataSet) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
                map.put("id", row.get("id"));
                map.put("name", row.get("name"));
                map.put("level", row.get("level"));
                results.add(map);
            }
        }
        if (results.isEmpty()) {
            return null;
        }
        // tips is optional. Any opNum other than save selects the confirm-change text, and both
        // texts show the period formatted as yyyy-MM-dd.
        if (tips != null) {
            tips.append(ResManager.loadKDString("若数据是“可用”状态，其上级数据必须同样为“可用”状态。", "HisLineTimeTreeTplFormEdit_0", "hrmp-hbp-formplugin", new Object[0]));
            tips.append("\r\n");
            String startDateStr = format.format(effStartDate);
            String endDateStr = format.format(effEndDate);
            if (HRStringUtils.equals(opNum, "save")) {
                tips.append(String.format(
                        ResManager.loadKDString("保存后，数据将在[%1$s~%2$s]被置为“可用”状态，检测到树形分支中，上级数据在此时段存在“禁用”状态，如下图所示，请先将其启用。", "HisLineTimeTreeTplFormEdit_1", "hrmp-hbp-formplugin", new Object[0])
                        , startDateStr, endDateStr));
            } else {
                tips.append(String.format(
                        ResManager.loadKDString("确认变更后，数据将在[%1$s~%2$s]被置为“可用”状态，检测到树形分支中，上级数据在此时段存在“禁用”状态，如下图所示，请先将其启用。", "HisLineTimeTreeTplFormEdit_2", "hrmp-hbp-formplugin", new Object[0])
                        , startDateStr, endDateStr));
            }
        }
        // Sorts by ascending level, so lower levels come first; the cast expects level to be an
        // Integer.
        return results.stream().sorted(Comparator.comparing(map -> (Integer) map.get("level"))).collect(Collectors.toList());
    }
}
