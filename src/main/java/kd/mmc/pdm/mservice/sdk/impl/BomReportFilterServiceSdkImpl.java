/*
 * Implements the BOM report filter SDK as a pass-through: bomReportFilter returns the given
 * DataSet as is and does not use the query parameter or the report type.
 */
package kd.mmc.pdm.mservice.sdk.impl;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.sdk.mmc.pdm.IBomReportFilterServiceSdk;

public class BomReportFilterServiceSdkImpl implements IBomReportFilterServiceSdk {
    @Override
    public DataSet bomReportFilter(DataSet dataSet, ReportQueryParam reportQueryParam, String reportType) {
       return dataSet;
    }
}
