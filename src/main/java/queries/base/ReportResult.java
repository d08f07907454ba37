/*
 * Result type that carries one report, which stays null until it is set.
 */
package queries.base;

import queries.data.Report;

public class ReportResult extends Result {
	private static final long serialVersionUID = 1L;

	private Report report;

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}
}
