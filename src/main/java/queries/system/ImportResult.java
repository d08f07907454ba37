package queries.system;

/**
 * An empty interface that declares no nested types or members.
 */
public interface ImportResult {

}
