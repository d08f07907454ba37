/*
 * Runs one import or export query in a fixed order: handle sends the query, puts the report from
 * any result into the display, and then shows an information or an error dialog. sendQuery fills
 * the result and error fields, and the later steps only read them, so a subclass that overrides a
 * step must still leave these fields set before updateReport, isSuccess and the notifications run.
 */
package model.imexport;

import component.ReportDisplay;

import dialog.DialogHelper;

import java.util.Objects;

import javafx.scene.control.Alert.AlertType;

import org.apache.commons.lang3.StringUtils;

import queries.base.Query;
import queries.base.ReportResult;

import sender.QuerySender;
import sender.QuerySenderException;

/**
 * Sendet eine Im- oder Export-Query, zeigt deren Bericht an und meldet Erfolg oder Fehler.
 */
public abstract class ImExportHandler<T extends ReportResult> {
	/**
	 * Evaluates to 300000 and is passed as the timeout of the single send in sendQuery.
	 */
	private static final int IMEXPORT_QUERY_TIMEOUT = 5*60*1000;

	private ReportDisplay report;
	private Query<T> query;

	public T getResult() {
		return result;
	}

	protected void setError(String error) {
		this.error = error;
	}

	private T result;
	private String error;

	public abstract String getDialogTitle();

	public ImExportHandler(ReportDisplay report, Query<T> query) {
		this.report = Objects.requireNonNull(report);
		this.query = Objects.requireNonNull(query);
	}

	public void handle() {
		sendQuery();
		updateReport();
		if (isSuccess())
			successNotification();
		else
			failureNotification();
	}

	protected void sendQuery() {
		try {
			result =
					QuerySender.getInstance().sendQuery(query, IMEXPORT_QUERY_TIMEOUT);
		} catch (QuerySenderException e) {
			// A failed send can still carry a result, which is kept (unchecked cast) so
			// updateReport and isSuccess can use its report and flag. The exception message
			// becomes the error text that failureNotification appends.
			e.getResult().ifPresent(res -> result = (T)res);
			error = e.getMessage();
		}
	}

	protected void updateReport() {
		if (result != null)
			report.setReport(result.getReport());
	}

	/**
	 * A missing result, as after a failed send that carried none, counts as failure.
	 */
	protected boolean isSuccess() {
		if (result != null)
			return result.wasSuccessful();
		else
			return false;
	}

	protected void successNotification() {
		var text = "Der Vorgang wurde erfolgreich abgeschlossen.";
		DialogHelper.dialog(AlertType.INFORMATION, getDialogTitle(), text,
				report.getScene().getWindow());
	}

	protected void failureNotification() {
		var text = "Der Vorgang konnte nicht abgeschlossen werden!";
		// The error text is added only when a failed send or setError filled it. Otherwise the
		// dialog shows just the fixed sentence.
		if (StringUtils.isNotEmpty(error)) {
			text += "\n\n" + error;
		}
		DialogHelper.dialog(AlertType.ERROR, getDialogTitle(), text,
				report.getScene().getWindow());
	}

}
