/*
 * Defines the request objects for three imports, each answered with a ReportResult and each
 * carrying a simulate flag. ImportVPE2 carries raw XML bytes plus four flags. ImportSkXsd carries
 * a list of schema files, an id and a Mode. ImportCsv carries CSV bytes and a set of Schema
 * values. The classes only store what they are given, and OVal annotations state the constraints
 * that validation checks.
 */
package queries.system;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sf.oval.constraint.NotNull;

import queries.base.Query;
import queries.base.ReportResult;
import queries.data.FileContainer;

public interface ImportQuery {

class ImportVPE2 extends Query<ReportResult> {
	private static final long serialVersionUID = 1L;

	/**
	 * The array is kept by reference, so any later change by the caller shows through getXmlData.
	 */
	private byte[] xmlData;
	private boolean simulate;
	private boolean incrementAMVPE2Version;
	private boolean ignoreObsoleteObjects;
	private boolean obfuscated;

	public ImportVPE2(byte[] xmlData, boolean simulate, boolean incrementAMVPE2Version, boolean ignoreObsoleteObjects, boolean obfuscated) {
		this.xmlData = xmlData;
		this.simulate = simulate;
		this.incrementAMVPE2Version = incrementAMVPE2Version;
		this.ignoreObsoleteObjects = ignoreObsoleteObjects;
		this.obfuscated = obfuscated;
	}

	public byte[] getXmlData() {
		return xmlData;
	}
	public boolean isSimulate() {
		return simulate;
	}
	public boolean isIncrementAMVPE2Version() {
		return incrementAMVPE2Version;
	}
	public boolean isIgnoreObsoleteObjects() {
		return ignoreObsoleteObjects;
	}
	public boolean isObfuscated() {
		return obfuscated;
	}
}

class ImportSkXsd extends Query<ReportResult> {
	private static final long serialVersionUID = 1L;

	public enum Mode {
		Import, Reload, Update
	}

	private List<FileContainer> schemaFiles;
	private int skTid;
	private Mode mode;
	private boolean simulate;

	public ImportSkXsd(List<FileContainer> schemaFiles, int skTid, Mode mode, boolean simulate) {
		// The list is copied into a new ArrayList so later changes to the caller's list do not
		// reach the query; a null list throws NullPointerException here.
		this.schemaFiles = new ArrayList<>(schemaFiles);
		this.skTid = skTid;
		this.mode = mode;
		this.simulate = simulate;
	}
	public List<FileContainer> getSchemaFiles() {
		return schemaFiles;
	}
	public int getSkTid() {
		return skTid;
	}
	public Mode getMode() {
		return mode;
	}
	public boolean isSimulate() {
		return simulate;
	}
}

class ImportCsv extends Query<ReportResult> {
	private static final long serialVersionUID = 1L;

	public enum Schema {
		L,
		LRE,
		LRIE,
		O,
		G,
		FP1IO,
		ZP3
	}

	/**
	 * The constructors accept null; only OVal validation rejects it.
	 */
	@NotNull
	private byte[] csvData;
	private boolean simulate;
	
	@NotNull
	private Set<Schema> schemaRestriction;

	public ImportCsv(byte[] csvData, boolean simulate, Schema... schemaRestriction) {
		this.csvData = csvData;
		this.simulate = simulate;
		// ImmutableSet.copyOf drops duplicates and keeps first-seen order, so (O, L, O) becomes
		// {O, L}. Passing no varargs yields an empty set, and a null element throws
		// NullPointerException.
		this.schemaRestriction = ImmutableSet.copyOf(schemaRestriction);
	}
	/**
	 * This overload does the same as the varargs form but accepts any Iterable, such as an
	 * existing set.
	 */
	public ImportCsv(byte[] csvData, boolean simulate, Iterable<Schema> schemaRestriction) {
		this.csvData = csvData;
		this.simulate = simulate;
		this.schemaRestriction = ImmutableSet.copyOf(schemaRestriction);
	}

	public byte[] getCsvData() {
		return csvData;
	}
	public boolean isSimulate() {
		return simulate;
	}
	/**
	 * The returned set is immutable, so callers cannot add to it or remove from it.
	 */
	public Set<Schema> getSchemaRestriction() {
		return schemaRestriction;
	}
}

}
