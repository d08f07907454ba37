package queries.data.permission;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.spec.MetaRelation;

/**
 * Klasse, die alle notwendigen Informationen beleinhaltet um die Berechtigungen
 * für eine Klasse mit Berechtigungen zu beschreiben
 */
public final class ObjectPermissionSpec extends PermissionSpec {


	/**
	 * Objektklasse
	 */
	public final ObjectClass objectClass;


	/**
	 * Konstruktor - richtet den Pfad zum AM und bw des Hauptobjekts ein.
	 * Legt weiterhin fest, welche Rechte auf die Objekte zugreifbar zu machen sind.
	 * Wird anhand des Buildermuster erzeugt
	 * 
	 * {@link PermissionSpecs.ObjectClassContext#object()}
	 * 
	 * @param objectClass Objektklasse, um die es hier geht.
	 * @param pathToAm Pfad zum AM
	 * @param createDeleteReq Anforderungen um
	 * Objekte der Objektklasse erzeugen bzw. für diese Objketklasse eine neue Beziehung anlegen oder eine existierende Beziehung der objectClass abzugleichen.
	 * @param modifyReq Anforderungen um
	 * Objekte der Objektklasse zu bearbeiten bzw. bestehenden Beziehungen der objectClass abzugleichen.
	 * @param viewReq Anforderungen um
	 *  Objekte der Objektklasse zu betrachten bzw. Beziehungen der objectClass anzuzeigen.
	 */
	private ObjectPermissionSpec(ObjectClass objectClass, ImmutableList<GeneralRelationView> pathToAm,
								 PermissionRequirement createDeleteReq, PermissionRequirement modifyReq,
								 PermissionRequirement viewReq) {
		super(pathToAm, createDeleteReq, modifyReq, viewReq);
		// Fails with NullPointerException if the builder was created without an object class.
		this.objectClass = Objects.requireNonNull(objectClass);
	}


	/**
	 * Test, ob wir eine Kindobjektklasse betreffen.
	 * Die objectClass ist genau dann Kindobketklasse, wenn per Definition des Metamodells die ObjektClass über OneMandatory mit der Elternobjektklasse verbunden ist.
	 * Es wird die erste Metaverbindung im Pfad zum AM herangezogen.
	 */
	public boolean isChildObject() {
		// Only the first hop decides, and its cardinality is read at this view's position. An
		// empty path throws IndexOutOfBoundsException.
		final GeneralRelationView parentRelation = pathToAm.get(0);
		return parentRelation.getMetaRelation().getCardinality(parentRelation.getPosition()) ==
				MetaRelation.Cardinality.OneMandatory;
	}


	/**
	 * Liefer die Elternobjektklasse zurück für eine Kindobjektklasse.
	 * @return Elternobjektklasse
	 */
	public ObjectClass getParentObjectClass() {
		// Does not check isChildObject first; for a non-child class it still returns the partner
		// of the first hop.
		return getParentRelation().getPartnerObjectClass();
	}


	/**
	 * Liefert die Metaverbindung zur Elternobjektklasse und damit zum AM zurück
	 * @return Metaverbindung
	 */
	public GeneralRelationView getParentRelation() {
		return pathToAm.get(0);
	}


	/** 
	 * Liefert für das Kindobjekt den verkürzten Pfad zum AM zurück.
	 * Lässt demnach in der gesamtverpfadung die Metaverbindung weg, die auf das Elternobjekt führt.
	 */
	public List<GeneralRelationView> getParentPathToAm() {
		// This is a view of the immutable path without its first hop. For a path [A, B, C] it
		// returns [B, C]; an empty path throws.
		return pathToAm.subList(1, pathToAm.size());
	}


	/**
	 * Creating builder
	 * @param objectClass Objektklasse bezüglich der die Berechtgiungsinformationen generiert werden sollen.
	 */
	protected static Builder builder(ObjectClass objectClass) {
		return new Builder(objectClass);
	}


	/**
	 * Builder-Klasse um damit ObjectPermissionSpec zu erzeugen.
	 */
	protected final static class Builder extends PermissionSpec.Builder<Builder> {

		private ObjectClass objectClass;


		/**
		 * Instanziiert den Builder und legt die Objektklasse fest, um
		 * die es geht.
		 * @param objectClass Objektklasse, um die es geht.
		 */
		public Builder(ObjectClass objectClass) {
			this.objectClass = objectClass;
		}


		/**
		 * Erzeugt daraus die ObjectPermissionSpec
		 */
		public ObjectPermissionSpec build() {
			// Must run before the fields are read: it checks the path, fills unset requirements
			// and expands supersets.
			prepareBuild();

			return new ObjectPermissionSpec(objectClass, pathToAm, createDeleteReq, modifyReq, viewReq);
		}


		@Override
		protected ObjectClass getStartObjectClass() {
			// prepareBuild checks that the path runs from this class to AM.
			return objectClass;
		}


	}

}
