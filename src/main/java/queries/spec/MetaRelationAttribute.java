package queries.spec;

/**
 * Type-safety specifying interface only.
 */
public interface MetaRelationAttribute<T> extends MetaDataField<T> {

}
