/*
 * Declares class SpecOA with no members, so it defines no metadata fields or relations.
 */
package queries.spec;

public class SpecOA {

}
