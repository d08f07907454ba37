/*
 * Declares class SpecNP3 with no members, so it defines no metadata fields or relations.
 */
package queries.spec;

public class SpecNP3 {

}
