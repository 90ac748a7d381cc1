/*
 * Builds the default QFilter lists for the history-model F7 selection lists. There are two paths:
 * business-date lookups over current-version rows, and version-date lookups over historical
 * versions. addVersionF7QFilters hands the date condition to getEffDateQFilter. That method takes
 * the date from the change-date map, then the view's model, then the list's custom parameters,
 * writes the chosen date back into the model, and builds either a single-date filter or a
 * range-overlap filter. transDate and getToday are shared helpers: one turns custom parameters
 * into dates, the other gives local midnight. Callers get the handler through getInstance and pass
 * in the mutable filter list to append to.
 */
package kd.hr.hbp.formplugin.web.util.newhismodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;
import kd.hr.hbp.common.constants.newhismodel.HisFieldNameConstants;
import kd.hr.hbp.common.constants.newhismodel.HisLineTimeTplConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class HisLineF7FilterHandler implements HisLineTimeTplConstants, HisFieldNameConstants {

    private static final Log LOGGER = LogFactory.getLog(HisLineF7FilterHandler.class);
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * addBdQFilter also reads this field directly.
     */
    private static volatile HisLineF7FilterHandler handler = null;

    private HisLineF7FilterHandler() {
    }

    public static HisLineF7FilterHandler getInstance() {
        // The first check avoids locking once the instance exists; the second check, inside the
        // lock, stops two threads that both passed the first check from each creating an instance.
        if (handler == null) {
            synchronized (HisLineF7FilterHandler.class) {
                if (handler == null) {
                    handler = new HisLineF7FilterHandler();
                }
            }
        }
        return handler;
    }

    /**
     * 业务日期打开的F7，默认条件
     */
    public void addBusinessF7QFilters(ListShowParameter listParameter, List<QFilter> qFilters) {
        // Limits the list to rows flagged as the current version with the character '1', whereas
        // the version F7 uses '0' for historical versions.
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '1');
        qFilters.add(currentVersionFilter);
        // 只能选择生效中或待生效的数据
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Stream
                .of(EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(), EventOperateEnums.CHANGE_BEFORE_STATUS_TOBEEFFECT.getValue()).collect(Collectors.toSet()));
        qFilters.add(dataStatusFilter);
        // 若通过自定义参数传递业务生效日期，则按照业务生效日期进行过滤
        Date effDate = transDate(listParameter.getCustomParam("effectdate"));
        if (effDate != null) {
            // Keeps only business objects whose first business effective date is on or before the
            // requested date.
            QFilter effDateFilter = new QFilter("firstbsed", "<=", effDate);
            qFilters.add(effDateFilter);
        }
    }

    /**
     * 版本日期 打开的F7，默认条件
     */
    public void addVersionF7QFilters(ListShowParameter listParameter, List<QFilter> qFilters, IFormView view,
                                     Map<String, Date> changeDateMap) {
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
        qFilters.add(currentVersionFilter);
        // 只能选择生效中、待生效或已失效的版本
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Stream
                .of(EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()
                        , EventOperateEnums.CHANGE_BEFORE_STATUS_TOBEEFFECT.getValue()
                        , EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue()).collect(Collectors.toSet()));
        qFilters.add(dataStatusFilter);
        // 传入boid时，列表按boid过滤
        Long boId = HRLongValueParseService.getInstance().getLongValueFromMap(listParameter.getCustomParams(), "boid");
        // An absent or zero boid skips this filter, so the list is not narrowed to one business
        // object.
        if (boId != null && boId != 0L) {
            QFilter boIdQFilter = new QFilter("boid", "=", boId);
            qFilters.add(boIdQFilter);
        }
        // 过滤有效日期
        QFilter effDateQFilter = this.getEffDateQFilter(listParameter, view, changeDateMap);
        if (effDateQFilter != null) {
            qFilters.add(effDateQFilter);
        }
    }

    private QFilter getEffDateQFilter(ListShowParameter listParameter, IFormView view, Map<String, Date> changeDateMap) {
        Object useDefaultDate = listParameter.getCustomParam("useDefaultDate");
        // 是否使用默认的日期作为条件
        boolean isUseDefaultDate = (Boolean) Optional.ofNullable(useDefaultDate).orElse(true);
        String dateFieldType = (String) listParameter.getCustomParam("effDateFieldType");
        QFilter effDateQFilter;
        // The value "effDate" selects single-date mode; any other value, including none, selects
        // range mode.
        if (HRStringUtils.equals(dateFieldType, "effDate")) {
            Date modelEffectDate = (Date)view.getModel().getValue("effectdate");
            // A changeDate entry in the map overrides the model value; the custom parameter is
            // read only when both are null.
            modelEffectDate = Optional.ofNullable(changeDateMap.get("changeDate")).orElse(modelEffectDate);
            if (modelEffectDate == null) {
                modelEffectDate = this.transDate(listParameter.getCustomParam("effectdate"));
            }
            if (modelEffectDate == null && !isUseDefaultDate) {
                return null;
            }
            // Reaching here with null means defaults are allowed, so the current time is used
            // before truncation.
            modelEffectDate = Optional.ofNullable(modelEffectDate).orElseGet(Date::new);
            // Truncates to midnight in the default time zone, so a version starting that day still
            // passes bsed <= date.
            Calendar cal = Calendar.getInstance();
            cal.setTime(modelEffectDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            modelEffectDate = cal.getTime();
            // Writing the truncated date back keeps the form field in step with the filter
            // actually applied.
            view.getModel().setValue("effectdate", modelEffectDate);
            // Together the two conditions select versions whose bsed–bsled range contains the
            // date. For example, a date in June matches a version running January to December but
            // not one that ended in May.
            effDateQFilter = new QFilter("bsed", "<=", modelEffectDate);
            effDateQFilter.and(new QFilter("bsled", ">=", modelEffectDate));
        } else {
            Date effDateStart = (Date)view.getModel().getValue("effdatestart");
            Date effDateEnd = (Date)view.getModel().getValue("effdateend");
            effDateStart = Optional.ofNullable(changeDateMap.get("changeDateStart")).orElse(effDateStart);
            effDateEnd = Optional.ofNullable(changeDateMap.get("changeDateEnd")).orElse(effDateEnd);
            // If either bound is missing, both are reloaded from the custom parameters, so a
            // single bound found in the model or the map is discarded.
            if (effDateStart == null || effDateEnd == null) {
                effDateStart = this.transDate(listParameter.getCustomParam("effdatestart"));
                effDateEnd = this.transDate(listParameter.getCustomParam("effdateend"));
            }
            effDateQFilter = this.getVersionDateRangeQFilter(effDateStart, effDateEnd, isUseDefaultDate, view);
        }
        return effDateQFilter;
    }

    /**
     * Returns null only when both bounds are absent and defaults are off. Otherwise a missing
     * start becomes today's local midnight and a missing end becomes a fixed far-future date, and
     * both are written back to the model when a view is given.
     */
    private QFilter getVersionDateRangeQFilter(Date effDateStart, Date effDateEnd, boolean isUseDefaultDate, IFormView view) {
        if (effDateStart == null && effDateEnd == null && !isUseDefaultDate) {
            return null;
        } else {
            if (effDateStart == null) {
                effDateStart = this.getToday();
            }
            if (effDateEnd == null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    effDateEnd = sdf.parse("2999-12-31");
                } catch (ParseException ex) {
                    LOGGER.error(ex);
                }
            }
            if (view != null) {
                view.getModel().setValue("effdatestart", effDateStart);
                view.getModel().setValue("effdateend", effDateEnd);
            }
            // Overlap test: a version qualifies when it ends on or after the start and begins on
            // or before the end, so a version lying partly inside the range is still listed.
            QFilter effDateQFilter = new QFilter("bsled", ">=", effDateStart);
            effDateQFilter.and(new QFilter("bsed", "<=", effDateEnd));
            return effDateQFilter;
        }
    }

    /**
     * Dates pass through unchanged. Any other non-null value is cast to String and parsed; a parse
     * failure is logged and gives null.
     */
    public Date transDate(Object transDate) {
        if (transDate == null) {
            return null;
        } else if (transDate instanceof Date) {
            return (Date)transDate;
        } else {
            Date date = null;
            try {
                date = HRDateTimeUtils.parseDate((String)transDate);
            } catch (ParseException ex) {
                LOGGER.error(ex);
            }
            return date;
        }
    }

    public boolean isBusinessF7(IFormView view) {
        // A missing selData counts as a business F7; otherwise the Boolean custom parameter
        // decides.
        ListShowParameter listParameter = (ListShowParameter)view.getFormShowParameter();
        Object isBdObj = listParameter.getCustomParam("selData");
        if (Objects.isNull(isBdObj)) {
            return true;
        } else {
            return (Boolean)isBdObj;
        }
    }

    /**
     * Appends an id/masterid-or-firstbsed condition only when hasBdQFilter reports a base-data
     * filter for the form; the date defaults to today's local midnight.
     */
    public void addBdQFilter(String formId, FormShowParameter parameter, List<QFilter> qFilters) {
        Date customEffDate = handler.transDate(parameter.getCustomParam("effectdate"));
        if (customEffDate == null) {
            customEffDate = this.getToday();
        }

        if (!HisModelListCommonTool.hasBdQFilter(formId, qFilters)) {
            return;
        }
        qFilters.add((new QFilter("id", "=", "masterid", true)).or(new QFilter("firstbsed", "<=", customEffDate)));
    }

    private Date getToday() {
        long current = System.currentTimeMillis();
        // Subtracts the time elapsed since local midnight. With an offset of +8h and an instant at
        // 20:00 UTC, current+offset falls at 04:00 local, so 4h is removed, giving 16:00 UTC,
        // which is local midnight.
        long dayTime = current - (current + TimeZone.getDefault().getOffset(current)) % 86400000L;
        return new Date(dayTime);
    }
}
