package queries.data.permission;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.util.RelationUtils;

/**
 * Klasse, die allgemeine Information enthält, um Berechtigte zu beschreiben
 */
public class PermissionSpec {

	/**
	 * Metaverbindungen, die zum AM führen.
	 * Der Weg bei dem verbinden man im AM landet ist immer der erste (ganz links), eine Seite (z.B. AM-L),
	 * so spricht man von einem Teilweg zum AM.
	 * Die Metaverbindungen werden von "source to target"
	 * gelesen.
	 */
	public final ImmutableList<GeneralRelationView> pathToAm;

	/**
	 * Anforderungen um Objekte der objectClass bzw
	 * für diese Objketklasse eine neue Beziehung anlegen oder eine existierende Beziehung der objectClass abzugleichen.
	 */
	public final PermissionRequirement createDeleteReq;

	/**
	 * Anforderungen um Objekte der objectClass
	 * zu bearbeiten bzw.
	 * bestehenden Beziehungen der objectClass abzugleichen.
	 */
	public final PermissionRequirement modifyReq;

	/**
	 * Anforderungen um Objekte der objectClass
	 *  zu betrachten bzw. Beziehungen der objectClass anzuzeigen.
	 */
	public final PermissionRequirement viewReq;


	/**
	 * @param pathToAm Pfad des Objekts
	 * @param createDeleteReq Rechte zum erstellen und löschen
	 * @param modifyReq Rechte zum Bearbeiten
	 * @param viewReq Rechte zum Ansehen
	 */
	protected PermissionSpec(ImmutableList<GeneralRelationView> pathToAm,
							 PermissionRequirement createDeleteReq,
							 PermissionRequirement modifyReq,
							 PermissionRequirement viewReq) {

		// No null checks are made here; the builders fill every requirement in prepareBuild before
		// construction.
		this.pathToAm = pathToAm;
		this.createDeleteReq = createDeleteReq;
		this.modifyReq = modifyReq;
		this.viewReq = viewReq;
	}


	/**
	 * Getter Methode
	 * @param operation AccessOperation
	 * @return PermissionRequirement für die übergebene AccessOperation
	 */
	public PermissionRequirement req(AccessOperation operation) {
		// A null operation throws NullPointerException at the switch. The default branch is
		// reached only by a constant that has no case here.
		switch (operation) {
			case CreateDelete:
				return createDeleteReq;
			case Modify:
				return modifyReq;
			case View:
				return viewReq;
			default:
				throw new IllegalArgumentException();
		}
	}




	/**
	 * Builder Klasse
	 * @param <T> konkreter Builder-Typ
	 */
	protected static abstract class Builder<T extends Builder<?>> {

		/**
		 * These stay null until set. prepareBuild replaces unset requirements with defaults, but
		 * an unset path fails.
		 */
		protected ImmutableList<GeneralRelationView> pathToAm;
		protected PermissionRequirement createDeleteReq;
		protected PermissionRequirement modifyReq;
		protected PermissionRequirement viewReq;


		/**
		 * Setter Methode
		 * @param pathToAm path zum objekt
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T pathToAm(GeneralRelationView... pathToAm) {
			// Replaces any earlier path. The copy rejects null elements.
			this.pathToAm = ImmutableList.copyOf(pathToAm);
			return (T) this;
		}


		/**
		 * Setter Methode
		 * @param pathToAm path zum objekt
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T pathToAm(List<GeneralRelationView> pathToAm) {
			this.pathToAm = ImmutableList.copyOf(pathToAm);
			return (T) this;
		}


		/**
		 * Setzt die Rechte, die zum Erstellen und Löschen des Objekts notwendig sind.
		 * Ist keine Rolle in erster Parameter gesetzt wird nothing required eingetragen
		 * @param adminRight Admin-Rechte
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T createDeleteReq(AdminRight adminRight, AmRightDefinition... amRights) {
			// Replaces any earlier create/delete requirement. A null adminRight is allowed and
			// means no admin right.
			createDeleteReq = new PermissionRequirement(adminRight, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Setzt die am-Regeln, die zum Erstellen und Löschen des Objekts notwendig sind.
		 * Admin Rechte werden nicht getestet
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T createDeleteReq(AmRightDefinition... amRights) {
			// Also clears any admin right set by an earlier call.
			createDeleteReq = new PermissionRequirement(null, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Setzt die Rechte, die zum Ändern des Objekts notwendig sind.
		 * Ist keine Rolle in erster Parameter gesetzt wird nothing required eingetragen
		 * @param adminRight Admin-Rechte
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T modifyReq(AdminRight adminRight, AmRightDefinition... amRights) {
			modifyReq = new PermissionRequirement(adminRight, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Setzt die am-Regeln, die zum Ändern des Objekts notwendig sind.
		 * Admin Rechte werden nicht betrachtet
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T modifyReq(AmRightDefinition... amRights) {
			// Also clears any admin right set by an earlier call.
			modifyReq = new PermissionRequirement(null, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Setzt die Rechte, die zum Ansehen des Objekts notwendig sind.
		 * Ist keine Rolle in erster Parameter gesetzt wird nothing required eingetragen
		 * @param adminRight Admin-Rechte
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T viewReq(AdminRight adminRight, AmRightDefinition... amRights) {
			viewReq = new PermissionRequirement(adminRight, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Setzt die am-Regeln, die zum Ansehen des Objekts notwendig sind.
		 * Admin Rechte werden nicht getestet
		 * @param amRights Rechte im Abhängigkeitsmodell
		 * @return builder
		 */
		@SuppressWarnings("unchecked")
		public T viewReq(AmRightDefinition... amRights) {
			// Also clears any admin right set by an earlier call.
			viewReq = new PermissionRequirement(null, ImmutableSet.copyOf(amRights));

			return (T) this;
		}


		/**
		 * Prüft die übergebenen Mengen und setzt Standartwerte, wenn notwendig
		 */
		protected void prepareBuild() {
			// Runs first, so an unset or broken path fails before any requirement is touched.
			if (!RelationUtils.isRelationPath(pathToAm, getStartObjectClass(), ObjectClass.AM)) {
				throw new IllegalArgumentException(
						String.format("Pfad zu AM ist kein durchgehender Pfad von %s zu AM.", getStartObjectClass()));
			}

			// An unset requirement becomes "nothing required": no admin right and no AM rules.
			createDeleteReq = createDeleteReq != null ?
					createDeleteReq :
					new PermissionRequirement(null, Collections.<AmRightDefinition>emptySet());
			modifyReq = modifyReq != null ?
					modifyReq :
					new PermissionRequirement(null, Collections.<AmRightDefinition>emptySet());
			viewReq = viewReq != null ?
					viewReq :
					new PermissionRequirement(null, Collections.<AmRightDefinition>emptySet());

			// The merged view requirement below can hold only one admin right, so two different
			// ones are rejected.
			if (viewReq.adminRight.isPresent() && modifyReq.adminRight.isPresent() &&
					viewReq.adminRight.get() != modifyReq.adminRight.get()) {
				throw new IllegalStateException(
						"Unterschiedliche Admin-Rechte in \"nur Anzeigen\" und \"Anzeigen / Bearbeiten\" werden nicht unterstützt.");
			}

			// Whoever may modify may also view. View gains modify's rules, and modify's admin
			// right if it has none of its own. For example, view {FL} and modify {FB} give view
			// {FL, FB}.
			viewReq = new PermissionRequirement(viewReq.adminRight.orElse(modifyReq.adminRight.orElse(null)),
					Iterables.concat(viewReq.amRights, modifyReq.amRights));

			// Expansion comes after the merge, so the rules added to view are expanded too.
			createDeleteReq = expandSuperset(createDeleteReq);
			modifyReq = expandSuperset(modifyReq);
			viewReq = expandSuperset(viewReq);
		}


		/**
		 * Liefert die Objektklasse, von der der Pfad zum AM ausgeht
		 * @return ObjctClass
		 */
		protected abstract ObjectClass getStartObjectClass();


		/**
		 * Ergänzt die Rechte um die im Modell enthaltenen superset
		 * @param req Menge an Rechten die ergänzt werden soll
		 * @return ergänzte Menge von Rechten
		 */
		private PermissionRequirement expandSuperset(PermissionRequirement req) {
			// ImmutableSet.Builder keeps first-insertion order and drops duplicates.
			final ImmutableSet.Builder<AmRightDefinition> expanded = ImmutableSet.builder();

			Iterator<AmRightDefinition> iterator = req.amRights.iterator();
			while (iterator.hasNext()) {
				AmRightDefinition amRight = iterator.next();
				expanded.add(amRight);
				// Only one level is added; supersets of supersets are not followed. For example,
				// {FL} becomes {FL, FB}.
				expanded.addAll(amRight.getSuperset());
			}

			// The admin right is passed through unchanged.
			return new PermissionRequirement(req.adminRight.orElse(null), expanded.build());
		}


	}

}
