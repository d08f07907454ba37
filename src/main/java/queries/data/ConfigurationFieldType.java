/*
 * Kinds of input a configuration field can take, from free text to list selection.
 */
package queries.data;

public enum ConfigurationFieldType {
	Text,
	Email,
	Number,
	Password,
	SingleSelection,
	ListSelection
}
