/*
 * Fixed set of partition categories, including an Unknown value.
 */
package queries.data;

public enum ObjectPartition {
	Management, Muster, Indiv, Common, Unknown, Config
}
