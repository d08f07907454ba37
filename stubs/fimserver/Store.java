/*
 * Stand-in for the FIM+ server (not part of the client): the in-memory state of the replacement server and the
 * queries it answers. See README, "Replacement server".
 */
package fimserver;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import io.netty.channel.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import queries.base.ListObjectResult;
import queries.base.ObjectResult;
import queries.base.OptionalObjectResult;
import queries.base.Query;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.data.TidRelation;
import queries.data.VPlanObject;
import queries.data.permission.AdminRight;
import queries.data.permission.AdminRights;
import queries.data.permission.AmRight;
import queries.data.permission.AmRightDefinition;
import queries.data.permission.ObjectPermissionSpec;
import queries.data.permission.PerAmRight;
import queries.data.permission.PermissionSpecs;
import queries.data.search.AbstractClause;
import queries.data.search.Combinator;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldCriterion;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.MetaRelation.Position;
import queries.spec.SpecVN;
import queries.spec.SpecVN.AccessRight;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRAM;
import queries.spec.SpecVRBK;
import queries.system.RelationQuery;
import queries.system.RelationResult;
import queries.system.ServerQuery;
import queries.system.ServerResult;
import queries.system.UserQuery;
import queries.system.UserResult;
import queries.system.VPlanObjectQuery;
import queries.system.VPlanObjectResult;

/**
 * The state of the stand-in FIM+ server: objects by TID, relations per {@link MetaRelation}, users with passwords,
 * sessions and AM contexts. Every answer is computed from what clients sent.
 */
public class Store {

	public static final String DISPLAY_NAME = "FIM+ Ersatzserver Test";

	/** One stored relation: {@code self} at {@link Position#Self}, {@code other} at {@link Position#Other}. */
	private static final class Link {
		final MetaRelation relation;
		final int self;
		final int other;

		Link(MetaRelation relation, int self, int other) {
			this.relation = relation;
			this.self = self;
			this.other = other;
		}

		int at(Position position) {
			return position == Position.Self ? self : other;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Link && ((Link) o).relation == relation && ((Link) o).self == self && ((Link) o).other == other;
		}

		@Override
		public int hashCode() {
			return Objects.hash(relation, self, other);
		}
	}

	private final Map<Integer, VPlanObject> objects = new LinkedHashMap<>();
	private final Set<Link> links = new LinkedHashSet<>();
	private final Map<String, ObjectClass> deletedVPlanIds = new HashMap<>();
	private final Map<Integer, String> passwords = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<Channel, Integer> sessions = new HashMap<>();
	private final Map<Integer, List<Integer>> amContexts = new HashMap<>();
	private final Map<Class<?>, BiConsumer<Query<?>, Result>> handlers = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextTid = 1;
	private Integer user;

	public Store() {
		on(ServerQuery.Info.class, (q, r) -> r.setDisplayName(DISPLAY_NAME));
		onUserQueries();
		onObjectQueries();
		onRelationQueries();
		ImExport.register(this, this::on);
	}

	/** A store holding the administrator described in {@code admin.properties} and the objects in {@code objects.properties}. */
	public static Store seeded() {
		Properties admin = properties("admin.properties");
		Store store = new Store();
		int tid = store.createUser(admin.getProperty("username"), admin.getProperty("password"));
		VPlanObject vn = store.objects.get(tid);
		vn.setField(SpecVN.FIRSTNAME, admin.getProperty("firstname"));
		vn.setField(SpecVN.LASTNAME, admin.getProperty("lastname"));
		for (MetaDataField<AccessRight> access : List.of(SpecVN.ACCESS_TO_MV, SpecVN.ACCESS_TO_AP, SpecVN.ACCESS_TO_KP,
				SpecVN.ACCESS_TO_VO, SpecVN.ACCESS_TO_VN))
			vn.setField(access, AccessRight.Edit);
		vn.setField(SpecVN.CAN_EDIT_ACCESS_RIGHTS, true);
		int vrbk = store.insert(new VPlanObject(ObjectClass.VRBK).setTitle("Administratoren")
				.setField(SpecVRBK.GRANTED_RIGHTS, new AdminRights(EnumSet.allOf(AdminRight.class))));
		store.links.add(new Link(SpecVRBK.REL_AUTHORIZED_USERS, vrbk, tid));
		Properties objects = properties("objects.properties");
		for (String vplanId : objects.stringPropertyNames())
			store.insert(new VPlanObject(ObjectClass.valueOf(vplanId.split("-")[0])).setVplanID(vplanId)
					.setTitle(objects.getProperty(vplanId)));
		return store;
	}

	private static Properties properties(String name) {
		Properties properties = new Properties();
		try (InputStream in = Store.class.getResourceAsStream(name)) {
			properties.load(Objects.requireNonNull(in, name + " fehlt"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	@SuppressWarnings("unchecked")
	private <Q extends Query<R>, R extends Result> void on(Class<Q> type, BiConsumer<Q, R> handler) {
		handlers.put(type, (q, r) -> handler.accept((Q) q, (R) r));
	}

	/** Answers {@code query} of the client on {@code session} into {@code result}. */
	public synchronized void execute(Channel session, Query<?> query, Result result) {
		BiConsumer<Query<?>, Result> handler = handlers.get(query.getClass());
		if (handler == null) {
			result.setStatus(Result.Status.Unknown);
			return;
		}
		user = sessions.get(session);
		boolean open = query instanceof ServerQuery.Info || query instanceof UserQuery.Login
				|| query instanceof UserQuery.Authenticate || query instanceof UserQuery.Logout;
		if (user == null && !open) {
			result.setStatus(Result.Status.Denied).setMessage("Nicht angemeldet.");
			return;
		}
		result.setStatus(Result.Status.Successful);
		handler.accept(query, result);
		if (query instanceof UserQuery.Login || query instanceof UserQuery.Authenticate || query instanceof UserQuery.Logout) {
			if (user == null)
				sessions.remove(session);
			else
				sessions.put(session, user);
		}
	}

	public synchronized void logout(Channel session) {
		sessions.remove(session);
	}

	/** Answers {@code query} into {@code result} from within the handler of another query (see {@link ImExport}). */
	void answer(Query<?> query, Result result) {
		result.setStatus(Result.Status.Successful);
		handlers.get(query.getClass()).accept(query, result);
	}

	/** Saves objects and relations; running the returned task puts them back (simulated imports). */
	Runnable snapshot() {
		Map<Integer, VPlanObject> savedObjects = new LinkedHashMap<>();
		objects.forEach((tid, object) -> savedObjects.put(tid, object.clone()));
		Set<Link> savedLinks = new LinkedHashSet<>(links);
		Map<String, ObjectClass> savedDeleted = new HashMap<>(deletedVPlanIds);
		int savedNextTid = nextTid;
		return () -> {
			objects.clear();
			objects.putAll(savedObjects);
			links.clear();
			links.addAll(savedLinks);
			deletedVPlanIds.clear();
			deletedVPlanIds.putAll(savedDeleted);
			nextTid = savedNextTid;
		};
	}

	private static void fail(Result result, String message) {
		result.setStatus(Result.Status.Failed).setError(Result.Error.SEE_MESSAGE_FOR_DETAILS).setMessage(message);
	}

	// ---------------------------------------------------------------- users

	private void onUserQueries() {
		this.<UserQuery.Login, UserResult.Login>on(UserQuery.Login.class, (q, r) -> {
			Integer tid = findUser(q.getName());
			if (tid == null || !passwords.get(tid).equals(q.getPassword())) {
				fail(r, "Benutzername oder Passwort ist falsch.");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, tid);
			user = tid;
			r.setAuthenticationToken(token);
		});
		on(UserQuery.Authenticate.class, (q, r) -> {
			user = tokens.get(q.getToken());
			if (user == null)
				fail(r, "Die Anmeldung ist nicht mehr gültig.");
		});
		on(UserQuery.Logout.class, (q, r) -> {
			tokens.values().remove(user);
			user = null;
		});
		this.<UserQuery.GetCurrent, ObjectResult>on(UserQuery.GetCurrent.class, (q, r) -> r.setObject(objects.get(user).clone()));
		this.<UserQuery.GetAdminRights, UserResult.GetAdminRights>on(UserQuery.GetAdminRights.class, (q, r) -> {
			Set<AdminRight> rights = new HashSet<>();
			for (int vrbk : partners(user, SpecVRBK.REL_AUTHORIZED_USERS.grvOther()))
				Optional.ofNullable(objects.get(vrbk).getField(SpecVRBK.GRANTED_RIGHTS))
						.ifPresent(granted -> rights.addAll(granted.getAdminRightes()));
			r.setAdminRights(rights);
		});
		this.<UserQuery.Create, UserResult.Create>on(UserQuery.Create.class, (q, r) -> {
			if (findUser(q.getName()) != null) {
				fail(r, "Der Benutzername " + q.getName() + " ist bereits vergeben.");
				return;
			}
			int tid = createUser(q.getName(), q.getPassword());
			objects.get(tid).setField(SpecVN.FIRSTNAME, q.getFirstname()).setField(SpecVN.LASTNAME, q.getLastname())
					.setField(SpecVN.EMAIL, q.getEmail());
			r.setUserId(tid);
		});
		on(UserQuery.ChangePassword.class, (q, r) -> {
			if (!passwords.get(user).equals(q.getOldPassword()))
				fail(r, "Das alte Passwort ist falsch.");
			else
				passwords.put(user, q.getNewPassword());
		});
		this.<UserQuery.ResetPassword, UserResult.ResetPassword>on(UserQuery.ResetPassword.class, (q, r) -> {
			if (!passwords.containsKey(q.getUserID())) {
				fail(r, "Unbekannter Benutzer.");
				return;
			}
			String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 10; i++)
				password.append(chars.charAt(random.nextInt(chars.length())));
			passwords.put(q.getUserID(), password.toString());
			r.setNewPassword(password.toString());
		});
		this.<UserQuery.GetPossibleAmContext, ListObjectResult>on(UserQuery.GetPossibleAmContext.class,
				(q, r) -> r.setObjects(stubs(ofClass(ObjectClass.AM), List.of())));
		this.<UserQuery.GetAmContext, ListObjectResult>on(UserQuery.GetAmContext.class, (q, r) -> r.setObjects(
				stubs(amContexts.getOrDefault(user, List.of()).stream().filter(objects::containsKey)
						.collect(Collectors.toList()), List.of())));
		on(UserQuery.SetAmContext.class, (q, r) -> amContexts.put(user, new ArrayList<>(q.getAms())));
	}

	private static final Set<MetaDataField<?>> TITLE_FIELDS = Set.of(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID,
			SpecVPlanObject.TITLE, SpecVPlanObject.SHORT_TITLE);

	private Integer findUser(String name) {
		return passwords.keySet().stream().filter(tid -> name.equals(objects.get(tid).getField(SpecVN.USERNAME)))
				.findFirst().orElse(null);
	}

	private int createUser(String name, String password) {
		int tid = insert(new VPlanObject(ObjectClass.VN).setField(SpecVN.USERNAME, name));
		passwords.put(tid, password);
		return tid;
	}

	// ---------------------------------------------------------------- objects

	private void onObjectQueries() {
		this.<VPlanObjectQuery.ListAll, ListObjectResult>on(VPlanObjectQuery.ListAll.class,
				(q, r) -> r.setObjects(stubs(ofClass(q.getObjectClass()), q.getAdditionalFields())));
		this.<VPlanObjectQuery.Search, ListObjectResult>on(VPlanObjectQuery.Search.class, (q, r) -> {
			List<Integer> found = ofClass(q.getObjectClass()).stream()
					.filter(tid -> !q.hasInitialObjects() || q.getInitialObjects().contains(tid))
					.filter(tid -> !q.hasFieldClause() || matches(q.getFieldClause(), c -> matches(tid, c)))
					.filter(tid -> !q.hasContextClause() || matches(q.getContextClause(), c -> matches(tid, c)))
					.collect(Collectors.toList());
			r.setObjects(stubs(found, q.getAdditionalFields()));
		});
		this.<VPlanObjectQuery.GetDetails, ObjectResult>on(VPlanObjectQuery.GetDetails.class,
				(q, r) -> r.setObject(withAmRights(require(q.getTid()).clone())));
		on(VPlanObjectQuery.SetDetails.class, (q, r) -> {
			VPlanObject object = require(q.getTid());
			String vplanId = q.getData().getVplanID();
			if (vplanId != null && !vplanId.equals(object.getVplanID()) && vplanIdInUse(vplanId)) {
				fail(r, "Die FIM+ ID " + vplanId + " ist bereits vergeben.");
				return;
			}
			q.getData().getFieldMap().forEach((field, value) -> {
				if (field != SpecVPlanObject.TABLE_ID && field != SpecVPlanObject.OBJECTCLASS)
					object.setFieldUntyped(field, value);
			});
			q.getFieldsToBeDeleted().forEach(field -> object.setFieldUntyped(field, null));
		});
		this.<VPlanObjectQuery.Create, VPlanObjectResult.Create>on(VPlanObjectQuery.Create.class, (q, r) -> {
			VPlanObject object = q.getObject().clone().setTid(null);
			String vplanId = object.getVplanID();
			if (vplanId != null && vplanIdInUse(vplanId)) {
				r.setDuplicateVPlanId(true);
				fail(r, "Die FIM+ ID " + vplanId + " ist bereits vergeben.");
				return;
			}
			if (vplanId != null && deletedVPlanIds.containsKey(vplanId) && !q.isReactivateDeletedObject()) {
				r.setDeletedVPlanId(true);
				fail(r, "Die FIM+ ID " + vplanId + " gehörte zu einem gelöschten Objekt.");
				return;
			}
			for (Map.Entry<MetaRelation, TidRelation> relation : q.getRelations().entries())
				require(relation.getValue().getTid());
			if (vplanId != null)
				deletedVPlanIds.remove(vplanId);
			int tid = insert(object);
			q.getRelations().forEach((relation, partner) -> link(relation, tid, partner.getTid()));
			r.setTid(tid);
		});
		this.<VPlanObjectQuery.Delete, VPlanObjectResult.Delete>on(VPlanObjectQuery.Delete.class, (q, r) -> {
			require(q.getTid());
			if (!q.isForce() && !usages(q.getTid()).isEmpty()) {
				r.setStillUsed(true);
				fail(r, "Das Objekt wird noch von anderen Objekten verwendet.");
				return;
			}
			delete(q.getTid());
		});
	}

	/**
	 * {@code object} with the AM rights of the user on it: what the VRAMs authorizing the user grant for the AMs at the
	 * end of the object class's path to an AM, their default right for the other AMs and for an object without AM.
	 */
	private VPlanObject withAmRights(VPlanObject object) {
		ObjectPermissionSpec spec = PermissionSpecs.getInstance().getObjectClassSpec(object.getObjectClass());
		if (spec == null)
			return object;
		Set<Integer> ams = follow(Set.of(object.getTid()), spec.pathToAm);
		Set<AmRightDefinition> rights = new HashSet<>();
		for (int vram : partners(user, SpecVRAM.REL_AUTHORIZED_USERS.grvOther())) {
			VPlanObject definition = objects.get(vram);
			Map<String, AmRight> perAm = Optional.ofNullable(definition.getField(SpecVRAM.PER_AM_RIGHT))
					.map(PerAmRight::getPerAmRight).orElse(Map.of());
			Optional<AmRight> defaultRight = Optional.ofNullable(definition.getField(SpecVRAM.DEFAULT_RIGHT));
			if (ams.isEmpty())
				defaultRight.ifPresent(right -> rights.addAll(right.getAmRightDefinitions()));
			for (int am : ams)
				Optional.ofNullable(perAm.get(objects.get(am).getVplanID())).or(() -> defaultRight)
						.ifPresent(right -> rights.addAll(right.getAmRightDefinitions()));
		}
		/* a right to edit includes the right to read */
		for (AmRightDefinition right : AmRightDefinition.values())
			if (right.getSuperset().stream().anyMatch(rights::contains))
				rights.add(right);
		object.setAmRights(rights);
		return object;
	}

	private int insert(VPlanObject object) {
		int tid = nextTid++;
		ObjectClass objectClass = object.getObjectClass();
		if (object.getVplanID() == null) {
			String prefix = objectClass.name() + "-" + (objectClass.getPartition() == ObjectPartition.Indiv ? "2-"
					: objectClass.getPartition() == ObjectPartition.Config ? "4-" : "");
			int n = 1;
			while (vplanIdInUse(prefix + n) || deletedVPlanIds.containsKey(prefix + n))
				n++;
			object.setVplanID(prefix + n);
		}
		objects.put(tid, object.setTid(tid));
		return tid;
	}

	/** Deletes the object with its mandatory dependants and all their relations. */
	private void delete(int tid) {
		VPlanObject object = objects.remove(tid);
		if (object == null)
			return;
		deletedVPlanIds.put(object.getVplanID(), object.getObjectClass());
		passwords.remove(tid);
		List<ConcreteRelationView> usages = usages(tid);
		links.removeIf(link -> link.self == tid || link.other == tid);
		for (ConcreteRelationView usage : usages)
			if (usage.getMetaRelation().getCardinality(usage.getPosition()).isMandatory())
				delete(usage.getTid());
	}

	private boolean vplanIdInUse(String vplanId) {
		return objects.values().stream().anyMatch(o -> vplanId.equals(o.getVplanID()));
	}

	private VPlanObject require(int tid) {
		VPlanObject object = objects.get(tid);
		if (object == null)
			throw new IllegalArgumentException("Das Objekt mit der TID " + tid + " existiert nicht.");
		return object;
	}

	private List<Integer> ofClass(ObjectClass objectClass) {
		return objects.values().stream().filter(o -> o.getObjectClass() == objectClass).map(VPlanObject::getTid)
				.collect(Collectors.toList());
	}

	/**
	 * The object {@code tid} with TABLE_ID, OBJECTCLASS, its IDs and titles (which the client shows wherever it shows an
	 * object) and the requested fields.
	 */
	private VPlanObject stub(int tid, Collection<MetaDataField<?>> fields) {
		VPlanObject object = objects.get(tid);
		VPlanObject stub = new VPlanObject(object.getObjectClass()).setTid(tid);
		for (MetaDataField<?> field : Sets.union(TITLE_FIELDS, new HashSet<>(fields)))
			stub.setFieldUntyped(field, object.getField(field));
		return stub;
	}

	private List<VPlanObject> stubs(Collection<Integer> tids, Collection<MetaDataField<?>> fields) {
		return tids.stream().map(tid -> stub(tid, fields)).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- search

	private static <T> boolean matches(AbstractClause<T> clause, java.util.function.Predicate<T> criterion) {
		boolean result = clause.getCombinator() == Combinator.And ? clause.getElements().stream().allMatch(criterion)
				: clause.getElements().stream().anyMatch(criterion);
		return result != clause.hasModifiers(AbstractClause.ClauseModifier.Negate);
	}

	private boolean matches(int tid, FieldCriterion criterion) {
		Object value = objects.get(tid).getField(criterion.getField());
		boolean caseSensitive = criterion.hasModifiers(FieldCriterion.FieldModifier.CaseSensitive);
		boolean result;
		switch (criterion.getOperator()) {
			case Equals:
				result = same(value, criterion.getArgument(), caseSensitive);
				break;
			case In:
				result = Arrays.stream((Object[]) criterion.getArgument()).anyMatch(a -> same(value, a, caseSensitive));
				break;
			default:
				throw new UnsupportedOperationException("Operator " + criterion.getOperator() + " wird nicht unterstützt.");
		}
		return result != criterion.hasModifiers(FieldCriterion.FieldModifier.Negate);
	}

	private static boolean same(Object value, Object argument, boolean caseSensitive) {
		if (value instanceof String && argument instanceof String && !caseSensitive)
			return ((String) value).equalsIgnoreCase((String) argument);
		return Objects.equals(value, argument);
	}

	private boolean matches(int tid, ContextCriterion criterion) {
		Set<Integer> end = follow(Set.of(tid), criterion.getRelationPath());
		List<Integer> tids = criterion.getTids();
		boolean result = tids.isEmpty() ? !end.isEmpty()
				: criterion.getCombinator() == Combinator.And ? end.containsAll(tids) : tids.stream().anyMatch(end::contains);
		return result != criterion.hasModifiers(ContextCriterion.ContextModifier.Negate);
	}

	// ---------------------------------------------------------------- relations

	private void onRelationQueries() {
		this.<RelationQuery.List, ListObjectResult>on(RelationQuery.List.class,
				(q, r) -> r.setObjects(stubs(partners(q.getRelationView()), q.getAdditionalFields())));
		this.<RelationQuery.Get, OptionalObjectResult>on(RelationQuery.Get.class, (q, r) -> r.setObject(
				partners(q.getRelationView()).stream().findFirst().map(tid -> stub(tid, q.getAdditionalFields())).orElse(null)));
		on(RelationQuery.Add.class, (q, r) -> {
			ConcreteRelationView crv = q.getRelationView();
			require(crv.getTid());
			require(q.getPartnerTid());
			link(crv, q.getPartnerTid());
		});
		on(RelationQuery.Remove.class, (q, r) -> links.remove(link(q.getRelationView(), q.getRelationView().getTid(),
				q.getPartnerTid())));
		on(RelationQuery.Set.class, (q, r) -> {
			ConcreteRelationView crv = q.getRelationView();
			require(crv.getTid());
			q.getPartnerTid().ifPresent(this::require);
			for (int partner : partners(crv))
				links.remove(link(crv, crv.getTid(), partner));
			q.getPartnerTid().ifPresent(partner -> link(crv, partner));
		});
		this.<RelationQuery.ListPath, ListObjectResult>on(RelationQuery.ListPath.class, (q, r) -> r.setObjects(
				stubs(follow(Set.of(q.getTid()), q.getRelationPath()), q.getAdditionalFields())));
		this.<RelationQuery.GraphPath, RelationResult.GraphPath>on(RelationQuery.GraphPath.class, (q, r) -> {
			Map<Integer, VPlanObject> found = new LinkedHashMap<>();
			Map<Integer, SetMultimap<GeneralRelationView, Integer>> relations = new HashMap<>();
			Set<Integer> level = new LinkedHashSet<>(q.getTids());
			level.retainAll(objects.keySet());
			level.forEach(tid -> found.put(tid, stub(tid, List.of())));
			for (RelationQuery.PathSegement segment : q.getRelationPath()) {
				Set<Integer> next = new LinkedHashSet<>();
				for (int tid : level)
					for (int partner : partners(tid, segment.getRelation())) {
						relations.computeIfAbsent(tid, t -> HashMultimap.create()).put(segment.getRelation(), partner);
						next.add(partner);
						if (segment.isReturnObjects() || !found.containsKey(partner))
							found.put(partner, stub(partner, segment.getAdditionalFields()));
					}
				level = next;
			}
			Map<Integer, RelationResult.ObjectWithRelations> graph = new LinkedHashMap<>();
			found.forEach((tid, object) -> graph.put(tid,
					new RelationResult.ObjectWithRelations(object, relations.getOrDefault(tid, HashMultimap.create()))));
			r.setRootTids(q.getTids());
			r.setObjects(graph);
		});
		this.<RelationQuery.ListIncomingRelations, RelationResult.ListIncomingRelations>on(
				RelationQuery.ListIncomingRelations.class, (q, r) -> {
					require(q.getTid());
					Map<Integer, RelationResult.ObjectWithIncomingRelations> graph = new LinkedHashMap<>();
					listIncoming(q.getTid(), q.isRecurseMandatory(), q.getAdditionalFields(), graph);
					r.setRootTid(q.getTid());
					r.setObjects(graph);
				});
	}

	private void listIncoming(int tid, boolean recurse, Set<MetaDataField<?>> fields,
			Map<Integer, RelationResult.ObjectWithIncomingRelations> graph) {
		List<ConcreteRelationView> usages = usages(tid);
		graph.put(tid, new RelationResult.ObjectWithIncomingRelations(stub(tid, fields), usages));
		for (ConcreteRelationView usage : usages) {
			if (graph.containsKey(usage.getTid()))
				continue;
			if (recurse && usage.getMetaRelation().getCardinality(usage.getPosition()).isMandatory())
				listIncoming(usage.getTid(), true, fields, graph);
			else
				graph.put(usage.getTid(), new RelationResult.ObjectWithIncomingRelations(stub(usage.getTid(), fields),
						new ArrayList<>()));
		}
	}

	/**
	 * The relations through which other objects use {@code tid}, each seen from the using object: those that hold the
	 * relation to it at {@link Position#Self}, and those that need it as a mandatory partner.
	 */
	private List<ConcreteRelationView> usages(int tid) {
		List<ConcreteRelationView> usages = new ArrayList<>();
		for (Link link : links) {
			MetaRelation rel = link.relation;
			if (link.other == tid)
				usages.add(concrete(link, Position.Self));
			else if (link.self == tid && rel.getCardinalityOther().isMandatory())
				usages.add(concrete(link, Position.Other));
		}
		return usages;
	}

	private ConcreteRelationView concrete(Link link, Position position) {
		MetaRelation relation = link.relation;
		return new ConcreteRelationView(relation, position, link.at(position),
				relation.isWildcard() ? objects.get(link.other).getObjectClass() : null);
	}

	/** The partners of the objects {@code start} at the end of {@code path}. */
	private Set<Integer> follow(Set<Integer> start, List<GeneralRelationView> path) {
		Set<Integer> level = start;
		for (GeneralRelationView grv : path) {
			Set<Integer> next = new LinkedHashSet<>();
			for (int tid : level)
				next.addAll(partners(tid, grv));
			level = next;
		}
		return level;
	}

	private List<Integer> partners(ConcreteRelationView crv) {
		return partners(crv.getTid(), crv);
	}

	/**
	 * The partners of {@code tid} in the relation {@code grv}, seen from the side of {@code grv} whose object class
	 * {@code tid} has.
	 */
	private List<Integer> partners(int tid, GeneralRelationView grv) {
		Position position = grv.getPosition();
		ObjectClass objectClass = Optional.ofNullable(objects.get(tid)).map(VPlanObject::getObjectClass).orElse(null);
		if (objectClass != grv.getObjectClass() && objectClass == grv.getPartnerObjectClass())
			position = position.getPartner();
		Position own = position;
		Optional<ObjectClass> partnerClass = grv.getMetaRelation().isWildcard() && own == Position.Self
				? grv.getWildcardReplacement() : Optional.empty();
		return links.stream().filter(l -> l.relation == grv.getMetaRelation() && l.at(own) == tid)
				.map(l -> l.at(own.getPartner()))
				.filter(p -> partnerClass.map(c -> objects.get(p).getObjectClass() == c).orElse(true))
				.collect(Collectors.toList());
	}

	private Link link(GeneralRelationView grv, int tid, int partner) {
		return grv.getPosition() == Position.Self ? new Link(grv.getMetaRelation(), tid, partner)
				: new Link(grv.getMetaRelation(), partner, tid);
	}

	private void link(ConcreteRelationView crv, int partner) {
		link(crv.getMetaRelation(), crv.getPosition() == Position.Self ? crv.getTid() : partner,
				crv.getPosition() == Position.Self ? partner : crv.getTid());
	}

	/** Stores a relation; a side that allows one partner only loses its former one. */
	private void link(MetaRelation relation, int self, int other) {
		if (relation.getCardinalitySelf().isOne())
			links.removeIf(l -> l.relation == relation && l.self == self);
		if (relation.getCardinalityOther().isOne())
			links.removeIf(l -> l.relation == relation && l.other == other);
		links.add(new Link(relation, self, other));
	}
}
