/*
 * Import variant of the shared import/export handler for report results; it only adds the dialog
 * title.
 */
package model.imexport;

import component.ReportDisplay;

import queries.base.Query;
import queries.base.ReportResult;

public class ImportHandler extends ImExportHandler<ReportResult> {

	public ImportHandler(ReportDisplay report, Query<ReportResult> query) {
		super(report, query);
	}

	@Override
	public String getDialogTitle() {
		return "Import";
	}

}
