// Stand-in for the Kingdee Cosmic platform: a report column's sort and filter settings (passed through only).
package kd.bos.report.events;

public class SortAndFilterEvent {
}
