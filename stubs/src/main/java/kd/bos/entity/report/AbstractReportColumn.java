// Stand-in for the Kingdee Cosmic platform: the base of report list columns.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
