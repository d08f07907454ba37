/*
 * A ReportResult that additionally carries exported XML as raw bytes, which the setter stores and
 * the getter returns as the same array.
 */
package queries.system;

import queries.base.ReportResult;

public interface ExportResult {

	class ExportXMLFile extends ReportResult {
		private static final long serialVersionUID = 1L; 

		private byte[] xmlData;

		public byte[] getXmlData() {
			return xmlData;
		}

		public void setXmlData(byte[] xmlData) {
			this.xmlData = xmlData;
		}
	}

}
