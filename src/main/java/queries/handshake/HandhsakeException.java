/*
 * Declares an empty class with no members and no supertype besides Object.
 */
package queries.handshake;

public class HandhsakeException {
}
