/*
 * Pairs a file name with its raw bytes; the array is stored and returned as passed, without a
 * copy.
 */
package queries.data;

/**
 * Eine Datei mit Namen und Inhalt.
 */
public class FileContainer {

	private String name;
	private byte[] content;

	public FileContainer(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}
}
