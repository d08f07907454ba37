/*
 * Defines the request objects for exports. Three queries are answered with an ExportXMLFile
 * result, and one is answered with a plain ReportResult. Each class only stores its constructor
 * arguments and exposes them through getters, with no checks in the constructors. ExportKP copies
 * its ids into a new HashSet, so duplicate ids collapse and the caller's iterable is not kept.
 */
package queries.system;

import com.google.common.collect.Sets;

import java.util.Set;

import net.sf.oval.constraint.MinSize;
import net.sf.oval.constraint.NotNull;

import queries.base.Query;
import queries.base.ReportResult;

public interface ExportQuery {

class ExportVPE2 extends Query<ExportResult.ExportXMLFile> {
	private static final long serialVersionUID = 1L;

	private int amTid;
	private boolean obfuscate;

	public ExportVPE2(int amTid, boolean obfuscate) {
		this.amTid = amTid;
		this.obfuscate = obfuscate;
	}
	public int getAmTid() {
		return amTid;
	}
	public boolean isObfuscate() {
		return obfuscate;
	}
}

class ExportKP extends Query<ExportResult.ExportXMLFile> {
	private static final long serialVersionUID = 1L;

	/**
	 * Under OVal validation the set must be non-null and hold at least one id, so an empty
	 * iterable builds a query that fails validation.
	 */
	@NotNull
	@MinSize(1)
	private Set<Integer> asTids;
	private boolean obfuscate;

	public ExportKP(Iterable<Integer> asTids, boolean obfuscate) {
		this.obfuscate = obfuscate;
		// For example, ids [3, 3, 5] become the set {3, 5}.
		this.asTids = Sets.newHashSet(asTids);
	}
	public Set<Integer> getAsTids() {
		return asTids;
	}
	public boolean isObfuscate() {
		return obfuscate;
	}
}

class ExportOtXsd extends Query<ExportResult.ExportXMLFile> {
	private static final long serialVersionUID = 1L;

	private int amTid;
	private String version;

	public ExportOtXsd(int amTid, String version) {
		this.amTid = amTid;
		this.version = version;
	}
	public int getAmTid() {
		return amTid;
	}
	public String getVersion() {
		return version;
	}
}

/**
 * This query is answered with a plain ReportResult rather than an ExportXMLFile.
 */
class DeleteObsoleteObjectsForAm extends Query<ReportResult> {
	private static final long serialVersionUID = 1L;

	private int amTid;

	public DeleteObsoleteObjectsForAm(int amTid) {
		this.amTid = amTid;
	}

	public int getAmTid() {
		return amTid;
	}
}

}
