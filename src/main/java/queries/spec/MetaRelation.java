/*
 * Describes a typed relation between two ObjectClass ends, Self and Other, with a cardinality and
 * display title for each end. Implementations supply the ends, cardinalities and titles. Default
 * methods pick the per-position value, map an ObjectClass back to its Position, and hand out
 * GeneralRelationView instances cached per relation in two shared maps, one for each direction.
 */
package queries.spec;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import queries.data.ObjectClass;

public interface MetaRelation {

    public static enum Position {
        Self, Other;

        public MetaRelation.Position getPartner() {
            return this == Self ? Other : Self;
        }

    }

    public static enum Cardinality {
        One,
        OneMandatory,
        Many,
        ManyMandatory;

        /**
         * Each constant is exactly one of isOne or isMany, and the Mandatory variants add
         * isMandatory; for example, ManyMandatory is isMany and isMandatory but not isOne.
         */
        public boolean isOne() {
            return this == One || this == OneMandatory;
        }

        public boolean isMany() {
            return this == Many || this == ManyMandatory;
        }

        public boolean isMandatory() {
            return this == OneMandatory || this == ManyMandatory;
        }

    }

    /**
     * Keeps the cache map in a private field, so the public interface constants expose no mutable
     * map; only this interface's default methods reach it.
     */
    public static final class HiddenGeneralRelationViewMap { // hiddenClass
        private ConcurrentMap<MetaRelation, GeneralRelationView> map = new ConcurrentHashMap<>();
    }

    public final static HiddenGeneralRelationViewMap SELF_GENERAL_RELATION_VIEWS = new HiddenGeneralRelationViewMap();
    public final static HiddenGeneralRelationViewMap OTHER_GENERAL_RELATION_VIEWS = new HiddenGeneralRelationViewMap();

    public String getName();

    /**
     * Specifies from which objects the relation is defined.
     */
    public ObjectClass getSelf();

    public ObjectClass getOther();

    /**
     * Liefert die zwischengespeicherte GeneralRelationView
     * 
     * @param pos beschreibt in welcher Richtung die Relation durchlaufen wird
     */
    public default GeneralRelationView grv(Position pos) {
        return Objects.requireNonNull(pos) == Position.Self ? grvSelf() : grvOther();
    }

    public default GeneralRelationView grv(ObjectClass objectClass) {
        return grv(this.getPosition(Objects.requireNonNull(objectClass)));
    }

    public default GeneralRelationView grvSelf() {
        // computeIfAbsent keeps one view per relation and direction, so repeated calls return the
        // same instance. For a wildcard relation the constructor throws and nothing is cached.
        return SELF_GENERAL_RELATION_VIEWS.map.computeIfAbsent(this, r -> new GeneralRelationView(r, Position.Self));
    }

    public default GeneralRelationView grvOther() {
        return OTHER_GENERAL_RELATION_VIEWS.map.computeIfAbsent(this, r -> new GeneralRelationView(r, Position.Other));
    }

    public default ObjectClass getObjectClass(Position pos) {
        return pos == Position.Self ? getSelf() : getOther();
    }

    public default Position getPosition(ObjectClass objectClass) throws IllegalArgumentException {
        // Comparison is by identity. An ObjectClass at neither end is rejected, and so is one at
        // both ends, because a self-referencing relation has no unique position; for example,
        // ParentAS with AS yields Other.
        if (!(objectClass == getSelf() || objectClass == getOther())) throw new IllegalArgumentException("MetaRelation " + getName() + " and ObjectClass " + objectClass.name() + " do not got together.");
        if (objectClass == getSelf() && objectClass == getOther()) throw new IllegalArgumentException("ObjectClass is not unique in combination with the self referencing MetaRelation " + getName() + ".");
        return getSelf() == objectClass ? Position.Self : Position.Other;
    }

    public Cardinality getCardinalitySelf();

    public Cardinality getCardinalityOther();

    public default Cardinality getCardinality(Position pos) {
        return pos == Position.Self ? getCardinalitySelf() : getCardinalityOther();
    }

    public default boolean isInvolved(ObjectClass objectClass) {
        return getSelf() == objectClass || getOther() == objectClass;
    }

    public default boolean isWildcard() {
        return getOther() == ObjectClass.Wildcard;
    }

    public String getDisplayTitleSelf();

    public String getDisplayTitleOther();

    public default String getDisplayTitle(Position pos) {
        return pos == Position.Self ? getDisplayTitleSelf() : getDisplayTitleOther();
    }

}
