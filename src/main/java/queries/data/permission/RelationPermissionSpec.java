package queries.data.permission;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;

/**
 * Klasse, die alle notwendigen Informationen enthält um Berechtigungsinformationen
 * für eine Beziehung zu beschreiben
 */
public class RelationPermissionSpec extends PermissionSpec {

	/**
	 * Modelbeziehung
	 */
	public final GeneralRelationView relation;


	/**
	 * Konstruktor - richtet den Pfad zum AM und bw der Beziehung ein.
	 * Legt weiterhin fest, welche Rechte auf die Beziehung zugreifbar zu machen sind.
	 * Wird anhand des Buildermuster erzeugt
	 *
	 * {@link PermissionSpecs.ObjectClassContext#relation(GeneralRelationView)}
	 *
	 * @param relation
	 * @param pathToAm Pfad zum AM
	 * @param createDeleteReq Anforderungen um
	 * Objekte der Objektklasse erzeugen bzw. für diese Objketklasse eine neue Beziehung anlegen oder eine existierende Beziehung der objectClass abzugleichen.
	 * @param modifyReq Anforderungen um
	 * Objekte der Objektklasse zu bearbeiten bzw. bestehenden Beziehungen der objectClass abzugleichen.
	 * @param viewReq Anforderungen um
	 *  Objekte der Objektklasse zu betrachten bzw. Beziehungen der objectClass anzuzeigen.
	 */
	private RelationPermissionSpec(GeneralRelationView relation, ImmutableList<GeneralRelationView> pathToAm,
								   PermissionRequirement createDeleteReq, PermissionRequirement modifyReq, PermissionRequirement viewReq) {
		super(pathToAm, createDeleteReq, modifyReq, viewReq);
		// Fails with NullPointerException if the builder was created without a relation.
		this.relation = Objects.requireNonNull(relation);
	}


	/**
	 * Creating builder
	 * @param relation Beziehung, um die es geht.
	 */
	protected static Builder builder(GeneralRelationView relation) {
		return new Builder(relation);
	}


	/**
	 * Builder-Klasse um damit RelationPermissionSpec zu erzeugen.
	 */
	protected static class Builder extends PermissionSpec.Builder<Builder> {

		/**
		 * This view is also the key PermissionSpecs uses to register and look up the spec.
		 */
		private GeneralRelationView relation;

		/**
		 * Instanziiert den Builder und legt die Beziehung fest, um
		 * die es geht.
		 * @param relation Beziehung, um die es geht.
		 */
		public Builder(GeneralRelationView relation) {
			this.relation = relation;
		}

		/**
		 * Erzeugt daraus die RelationPermissionSpec
		 */
		public RelationPermissionSpec build() {
			// Must run first: it checks the path from the relation's own class to AM, fills
			// defaults, merges modify into view and expands supersets.
			prepareBuild();
			return new RelationPermissionSpec(relation, pathToAm, createDeleteReq, modifyReq, viewReq);
		}

		@Override
		protected ObjectClass getStartObjectClass() {
			// The path start is the side the view is taken from, so the same meta relation seen
			// from the other side needs a different path.
			return relation.getObjectClass();
		}
	}

}
