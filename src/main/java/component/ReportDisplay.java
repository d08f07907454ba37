/*
 * Shows a Report as read-only, wrapping text with one line per entry, each line starting with the
 * entry's level as a German label in brackets. A listener on the report property rebuilds the
 * text, so the constructor, setReport and direct writes to reportProperty all redraw the area the
 * same way.
 */
package component;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextArea;

import queries.data.Report;

public class ReportDisplay extends TextArea {

    public static final Map<Report.Level, String> REPORT_LEVEL_TO_STRING = ImmutableMap.<Report.Level, String>builder()
            .put(Report.Level.Error, "Fehler")
            .put(Report.Level.Warn, "Warnung")
            .put(Report.Level.Info, "Information")
            .build();

    private ObjectProperty<Report> report;

    public ReportDisplay() {
        this(null);
    }

    public ReportDisplay(Report report) {
        this.report = new SimpleObjectProperty();
        // The listener is attached before the constructor's set call, so the initial report is
        // rendered too. A null report leaves the area cleared.
        this.report.addListener((ChangeListener<Report>) (obs, o, n) -> {
            this.clear();
            Optional.ofNullable(n)
                    .ifPresent(rep -> {
                        StringBuilder s = new StringBuilder();
                        for (Report.Entry e : rep.getEntries()) {
                            // Each entry ends with a line break: a Warn entry "x" becomes
                            // "[Warnung] x" followed by a newline.
                            s.append("[" + REPORT_LEVEL_TO_STRING.get(e.getLevel()) + "] " + e.getMessage() + "\n");
                        }
                        this.setText(s.toString());
                    });
        });
        this.report.set(report);
        setEditable(false);
        setWrapText(true);
    }

    public Report getReport() {
        return report.get();
    }

    public void setReport(Report value) {
        report.set(value);
    }

    public ObjectProperty<Report> reportProperty() {
        return report;
    }
}
