/*
 * SDK interface for filtering the data set of a BOM report.
 */
package kd.sdk.mmc.pdm;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public interface IBomReportFilterServiceSdk {
    DataSet bomReportFilter(DataSet dataSet, ReportQueryParam reportQueryParam, String reportType);
}
