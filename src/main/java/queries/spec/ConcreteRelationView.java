package queries.spec;

import net.sf.oval.constraint.Min;

import queries.data.ObjectClass;
import queries.spec.MetaRelation.Position;

/**
 * Die spezifizierenden Enums enthalten nur statische Informationen über die Objektklassen, Objekte können hiermit nicht referenziert werden.
 * Diese Klasse stellt diese Referenz dar, durch Erweitern um eine Tid.
 */
public class ConcreteRelationView extends GeneralRelationView {

    /** die Tid des selben in der View enthaltenen Objektes */
    @Min(1)
    private int tid;

    /**
     * getPosition throws if objectClass is not an end of the relation, or if it is both ends.
     */
    public ConcreteRelationView(MetaRelation metaRelation, ObjectClass objectClass, int tid) {
        this(metaRelation, metaRelation.getPosition(objectClass), tid);
    }

    /**
     * Goes through the GeneralRelationView constructor that rejects wildcard relations.
     */
    public ConcreteRelationView(MetaRelation metaRelation, Position position, int tid) {
        super(metaRelation, position);
        this.tid = tid;
    }

    public ConcreteRelationView(MetaRelation metaRelation, Position position, int tid, ObjectClass wildcardReplacement) {
        super(metaRelation, position, wildcardReplacement);
        this.tid = tid;
    }

    /**
     * Erzeuge eine ConcreteRelationView unter Verwendung einer GeneralRelationView als Unterstützung.
     */
    public ConcreteRelationView(GeneralRelationView baseRelationView, int tid) {
        // An absent replacement is passed as null, which super stores again as an empty Optional.
        // This path skips the wildcard check.
        this(baseRelationView.getMetaRelation(), baseRelationView.getPosition(), tid, baseRelationView.getWildcardReplacement().orElse(null));
    }

    public int getTid() {
        return tid;
    }

}
