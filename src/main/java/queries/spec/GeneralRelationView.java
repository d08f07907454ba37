/*
 * Describes a MetaRelation seen from one of its two ends. The Position names the view's own end,
 * and for wildcard relations a replacement supplies the Other class. Views compare by relation,
 * position and replacement, and concrete(tid) turns one into a ConcreteRelationView.
 */
package queries.spec;

import java.util.Objects;
import java.util.Optional;

import net.sf.oval.constraint.NotNull;

import queries.data.ObjectClass;
import queries.spec.MetaRelation.Position;

/**
 * Ein GeneralRelationView ist die View auf eine Relation aus Sicht eines ObjectClasses. Es beschreibt in welche Richtung die Relation
 * durchlaufen wird und wie die Relation heißt.
 * 
 * Ein GeneralRelationView enthält nur statische Informationen, eine Referenz auf Objekte kann nicht dargestellt werden.
 */
public class GeneralRelationView {

    @NotNull
    private final MetaRelation metaRelation;
    @NotNull
    private final Position position;
    @NotNull
    private final Optional<ObjectClass> wildcardReplacement;

    public GeneralRelationView(MetaRelation metaRelation, ObjectClass objectClass) {
        this(metaRelation, metaRelation.getPosition(objectClass));
    }

    public GeneralRelationView(MetaRelation metaRelation, Position position) {
        // A wildcard relation cannot resolve its Other class without a replacement, so it is
        // refused here. This means MetaRelation.grvSelf and grvOther throw for such relations.
        if (metaRelation.isWildcard()) throw new IllegalArgumentException("MetaRelation " + metaRelation.getName() + " is a wildcard relation, you have to provide a replacement for the wildcard.");
        this.metaRelation = metaRelation;
        this.position = position;
        this.wildcardReplacement = Optional.empty();
    }

    public GeneralRelationView(MetaRelation metaRelation, Position position, ObjectClass wildcardReplacement) {
        this.metaRelation = metaRelation;
        this.position = position;
        // Accepts any relation and stores a null replacement as empty. For a wildcard relation, an
        // empty replacement makes getObjectClass(Other) throw NoSuchElementException.
        this.wildcardReplacement = Optional.ofNullable(wildcardReplacement);
    }

    public MetaRelation getMetaRelation() {
        return metaRelation;
    }

    public Position getPosition() {
        return position;
    }

    public ObjectClass getObjectClass() {
        return getObjectClass(position);
    }

    public ObjectClass getPartnerObjectClass() {
        return getObjectClass(position.getPartner());
    }

    public Optional<ObjectClass> getWildcardReplacement() {
        return wildcardReplacement;
    }

    public ObjectClass getObjectClass(Position position) {
        // The parameter shadows the field. For ParentAS seen from Other, getObjectClass() is AS
        // and getPartnerObjectClass() is A; on a wildcard relation the Other end is the
        // replacement.
        return position == Position.Self ? metaRelation.getSelf() :  (metaRelation.isWildcard() ? getWildcardReplacement().get() : metaRelation.getOther());
    }
    
    public ConcreteRelationView concrete(int tid) {
        // Goes through the replacement-taking constructor, so views of wildcard relations can also
        // be made concrete.
        return new ConcreteRelationView(this, tid);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeneralRelationView)) return false;
        GeneralRelationView castOther = (GeneralRelationView) other;
        return Objects.equals(metaRelation, castOther.metaRelation) && Objects.equals(position, castOther.position) && Objects.equals(wildcardReplacement, castOther.wildcardReplacement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metaRelation, position, wildcardReplacement);
    }

    @Override
    public String toString() {
        return getObjectClass() + " -> " + getMetaRelation().getName() + " -> " + getPartnerObjectClass();
    }

}
