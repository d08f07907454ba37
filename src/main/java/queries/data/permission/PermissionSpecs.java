package queries.data.permission;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.spec.MetaRelation;
import queries.spec.SpecAS;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecLRIE;
import queries.spec.SpecTL;
import queries.spec.SpecVRIE;
import queries.util.RelationUtils;

/**
 * Klasse, die alle Spezifikationen von Berechtigungsinformationen zusammenführt
 * Singelton Pattern
 */
public class PermissionSpecs {

	/**
	 * These are HashMaps while init runs and ImmutableMaps after it, so the getters return
	 * unmodifiable maps.
	 */
	private Map<ObjectClass, ObjectPermissionSpec> objectClassSpecs;
	private Map<GeneralRelationView, RelationPermissionSpec> relationSpecs;


	/**
	 * Liefert die Berechtigungsspezifikation für die übergebene Objektklasse zurück
	 * @param objectClass
	 * @return
	 */
	public ObjectPermissionSpec getObjectClassSpec(ObjectClass objectClass) {
		return objectClassSpecs.get(objectClass);
	}


	/**
	 * Liefert eine Map mit ObjectClass/ObjectPermissionSpec zurück mit denen die Objekte der ObjectClass verändert werden können
	 * @return Unveränderbare Map mit ObjectClass Objekten
	 */
	public Map<ObjectClass, ObjectPermissionSpec> getObjectClassSpecs() {
		return objectClassSpecs;
	}


	/**
	 * Liefert die Rechte zurück die benötigt werden um die übergebene Relation zu verändern
	 * @param relation Relation
	 * @return Rechte
	 */
	public RelationPermissionSpec getRelationSpec(GeneralRelationView relation) {
		return relationSpecs.get(relation);
	}


	/**
	 * Liefert eine Map mit GeneralRelationView/RelationPermissionSpec zurück mit denen die Beziehungen der ObjectClass verändert werden können
	 * @return Unveränderbare Map mit GeneralRelationView Objekten
	 */
	public Map<GeneralRelationView, RelationPermissionSpec> getRelationSpecs() {
		return relationSpecs;
	}


	/**
	 * Holder Klasse
	 */
	private static class Holder {

		/**
		 * Holder idiom: the JVM creates the instance, and runs init, lazily and once, on the first
		 * getInstance call.
		 */
		static final PermissionSpecs INSTANCE = new PermissionSpecs();

	}


	/**
	 * Liefert die Instanz von PermissionSpecs
	 * @return PermissionSpecs
	 */
	public static PermissionSpecs getInstance() {
		return Holder.INSTANCE;
	}


	private PermissionSpecs() {
		// An inconsistent spec throws here. The first getInstance then fails with
		// ExceptionInInitializerError and later calls with NoClassDefFoundError.
		init();
	}


	@SuppressWarnings("javadoc")
	private void init() {
		objectClassSpecs = new HashMap<>();
		relationSpecs = new HashMap<>();

		// Root context. Every context derived below prepends its own hops to this path.
		ObjectClassContext lContext =
				oc(ObjectClass.L, SpecAS.REL_SUPPORTED_L.grvOther(), SpecAS.REL_PARENT_AM.grvSelf());
		add(lContext.object()
				.createDeleteReq(AdminRight.L)
				.modifyReq(AdminRight.L, AmRightDefinition.FB)
				.viewReq(AmRightDefinition.FL));

		// TL's path is the REL_PARENT_L view from TL followed by the L path, so isChildObject
		// reads that first hop.
		add(lContext.object(ObjectClass.TL, SpecTL.REL_PARENT_L)
				.createDeleteReq(AmRightDefinition.FB)
				.modifyReq(AmRightDefinition.FB)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		add(lContext.relation(SpecL.REL_ASSIGNED_LRE)
				.createDeleteReq(AmRightDefinition.FB)
				.modifyReq(AmRightDefinition.FB)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		// Only view is set; create/delete and modify default to nothing required, and view gains
		// nothing from modify.
		add(lContext.relation(SpecLRIE.REL_ASSIGNED_L)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		add(lContext.relation(SpecL.REL_ASSIGNED_VRE)
				.createDeleteReq(AmRightDefinition.FB)
				.modifyReq(AmRightDefinition.FB)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		add(lContext.relation(SpecVRIE.REL_ASSIGNED_L)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		add(lContext.relation(SpecL.REL_ASSIGNED_PF)
				.createDeleteReq(AmRightDefinition.FB)
				.modifyReq(AmRightDefinition.FB)
				.viewReq(AdminRight.L, AmRightDefinition.FL));
		add(lContext.relation(SpecL.REL_ASSIGNED_LA)
				.createDeleteReq(AmRightDefinition.FB)
				.modifyReq(AmRightDefinition.FB)
				.viewReq(AdminRight.L, AmRightDefinition.FL));

		// context checks that the hops connect LR to L, then prepends them to the L path.
		ObjectClassContext lrContext =
				lContext.context(ObjectClass.LR, SpecLRE.REL_PARENT_LR.grvOther(), SpecL.REL_ASSIGNED_LRE.grvOther());
		add(lrContext.object()
				.createDeleteReq(AdminRight.LR)
				.modifyReq(AdminRight.LR)
				.viewReq(AmRightDefinition.FL));

		ObjectClassContext lreContext = lContext.context(ObjectClass.LRE, SpecL.REL_ASSIGNED_LRE.grvOther());
		add(lreContext.object()
				.createDeleteReq(AdminRight.LR)
				.modifyReq(AdminRight.LR)
				.viewReq(AmRightDefinition.FL));
		// This is the same meta relation as registered from the L context, but viewed from LRE, so
		// it is registered under a separate key.
		add(lreContext.relation(SpecL.REL_ASSIGNED_LRE)
				.viewReq(AdminRight.LR, AmRightDefinition.FL));

		ObjectClassContext lriContext =
				lContext.context(ObjectClass.LRI, SpecLRIE.REL_PARENT_LRI.grvOther(), SpecLRIE.REL_ASSIGNED_L.grvSelf());
		add(lriContext.object()
				.createDeleteReq(AdminRight.LRI)
				.modifyReq(AdminRight.LRI)
				.viewReq(AmRightDefinition.FL));

		ObjectClassContext lrieContext = lContext.context(ObjectClass.LRIE, SpecLRIE.REL_ASSIGNED_L.grvSelf());
		add(lrieContext.object()
				.createDeleteReq(AdminRight.LRI)
				.modifyReq(AdminRight.LRI)
				.viewReq(AmRightDefinition.FL));
		// Modify's admin right LRI is merged into view, because view sets no admin right of its
		// own.
		add(lrieContext.relation(SpecLRIE.REL_ASSIGNED_L)
				.modifyReq(AdminRight.LRI)
				.viewReq(AmRightDefinition.FL));

		ObjectClassContext pfContext = lContext.context(ObjectClass.PF, SpecL.REL_ASSIGNED_PF.grvOther());
		add(pfContext.object()
				.createDeleteReq(AdminRight.PF)
				.modifyReq(AdminRight.PF)
				.viewReq(AmRightDefinition.FL));
		add(pfContext.relation(SpecL.REL_ASSIGNED_PF)
				.viewReq(AdminRight.PF, AmRightDefinition.FL));

		// Freezing the maps: add must not run after this point, or put throws
		// UnsupportedOperationException.
		objectClassSpecs = ImmutableMap.copyOf(objectClassSpecs);
		relationSpecs = ImmutableMap.copyOf(relationSpecs);
	}


	/**
	 * Bildet aus dem Builder Objekt ein Objekt der Klasse ObjectPermissionSpec
	 * und fügt dieses der Map hinzu
	 * @param objectBuilder
	 */
	private void add(ObjectPermissionSpec.Builder objectBuilder) {
		ObjectPermissionSpec objectPerm = objectBuilder.build();
		// Each object class may be registered only once; a second registration fails init.
		if (objectClassSpecs.containsKey(objectPerm.objectClass)) {
			throw new IllegalArgumentException("Berechtigungen für Objektklasse sind bereits registriert!");
		}

		objectClassSpecs.put(objectPerm.objectClass, objectPerm);
	}


	/**
	 * Bildet aus dem Builder Objekt ein Objekt der Klasse RelationPermissionSpec
	 * und fügt dieses der Map hinzu
	 * @param relationBuilder
	 */
	private void add(RelationPermissionSpec.Builder relationBuilder) {
		RelationPermissionSpec relationPerm = relationBuilder.build();
		// Each relation view may be registered only once; a second registration fails init.
		if (relationSpecs.containsKey(relationPerm.relation)) {
			throw new IllegalArgumentException("Berechtigungen für Beziehung sind bereits registriert!");
		}

		relationSpecs.put(relationPerm.relation, relationPerm);
	}


	/**
	 * Erzeugt ein neues Kontextobjekt für Berechtigungsspezifikationen. Dieses extrahiert ein neues {@link ObjectPermissionSpec.Builder} bzw. {@link RelationPermissionSpec.Builder} und liefert diese mit vorgeneriertem Gesamtpfad zum AM.
	 * Soll anschaulich die Verpfadung in der Zeile reduzieren.
	 * @param objectClass
	 * @param pathToAm
	 * 		Metaverbindungen, die zum AM führen.
	 * Der Weg bei dem verbinden man im AM landet ist immer der erste (ganz links), eine Seite (z.B. AM-L),
	 * so spricht man von einem Teilweg zum AM.
	 * Richtung wird am GeneralRelationView interpretiert.
	 * @return
	 */
	private static ObjectClassContext oc(ObjectClass objectClass,
										 GeneralRelationView... pathToAm) {
		return new ObjectClassContext(objectClass, ImmutableList.copyOf(pathToAm));
	}


	private static class ObjectClassContext {
		private final ObjectClass objectClass;
		private final ImmutableList<GeneralRelationView> pathToAm;


		public ObjectClassContext(ObjectClass objectClass, ImmutableList<GeneralRelationView> pathToAm) {
			this.objectClass = objectClass;
			this.pathToAm = pathToAm;
		}


		/**
		 * Erzeugt kontextualisierten Folgekontext
		 * @param childObjectClass
		 * @param pathToThis
		 * @return
		 */
		public ObjectClassContext context(ObjectClass childObjectClass, GeneralRelationView... pathToThis) {
			if (!RelationUtils.isRelationPath(childObjectClass, objectClass, pathToThis)) {
				throw new IllegalArgumentException(
						String.format("Kein durchgehender Pfad von %s zu %s.", childObjectClass.name(), objectClass.name()));
			}

			// The child's hops come first, then the parent's path, so the path always runs from
			// the start class towards AM.
			return new ObjectClassContext(childObjectClass,
					ImmutableList.<GeneralRelationView>builder().add(pathToThis).addAll(pathToAm).build());
		}


		/**
		 * Erzeugt kontextualisierten Builder
		 * @return
		 */
		public ObjectPermissionSpec.Builder object() {
			return ObjectPermissionSpec.builder(objectClass).pathToAm(pathToAm);
		}


		/**
		 * Erzeugt kontextualisierten Builder
		 * @param childObjectClass
		 * @return
		 */
		public ObjectPermissionSpec.Builder object(ObjectClass childObjectClass, MetaRelation parentRelation) {
			// Both classes must take part in the relation, or grv below has no side to view it
			// from.
			if (!parentRelation.isInvolved(childObjectClass)) {
				throw new IllegalArgumentException("Kind-Objektklasse ist nicht an Beziehung beteiligt.");
			}
			if (!parentRelation.isInvolved(objectClass)) {
				throw new IllegalArgumentException("Eltern-Objektklasse ist nicht an Beziehung beteiligt.");
			}

			// Prepends one hop seen from the child class; getParentRelation and isChildObject
			// later read this hop.
			return ObjectPermissionSpec.builder(childObjectClass).pathToAm(
					ImmutableList
							.<GeneralRelationView>builder()
							.add(parentRelation.grv(childObjectClass))
							.addAll(pathToAm)
							.build());
		}


		/**
		 * Erzeugt kontextualisierten Builder
		 * @param relation
		 * @return
		 */
		public RelationPermissionSpec.Builder relation(MetaRelation relation) {
			return relation(relation.grv(objectClass));
		}


		/**
		 * Erzeugt kontextualisierten Builder
		 * @param relation
		 * @return
		 */
		public RelationPermissionSpec.Builder relation(GeneralRelationView relation) {
			// The view must start at the context class, because prepareBuild checks the context
			// path from relation.getObjectClass().
			if (relation.getObjectClass() != objectClass) {
				throw new IllegalArgumentException("Beziehung geht nicht von Objektklasse des Kontexts aus.");
			}

			return RelationPermissionSpec.builder(relation).pathToAm(pathToAm);
		}

	}

}
