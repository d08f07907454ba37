/*
 * Starts a FimServer on seeded store data, connects the QuerySender singleton to it without SSL,
 * and then checks login and the full create, search, change and delete cycle of objects over that
 * one connection. The server and sender are static and shared by both tests. The connection is
 * closed only once, after all tests.
 */
package fimserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import queries.base.ListObjectResult;
import queries.base.ObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.SpecLRE;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;
import queries.system.VPlanObjectResult;

import sender.QuerySender;
import sender.QuerySenderException;

/** Drives the stand-in server through the client's own QuerySender. */
class FimServerTest {

	static FimServer server;
	static QuerySender sender = QuerySender.getInstance();

	@BeforeAll
	static void start() throws Exception {
		server = new FimServer(Store.seeded());
		// The connect address below is built from the port the server reports through getPort, not
		// from a fixed number.
		server.start(0);
		sender.setUseSSL(false);
		sender.connect("localhost:" + server.getPort(), 10000);
	}

	@AfterAll
	static void stop() {
		sender.disconnect();
		server.stop();
	}

	@Test
	void loginChecksThePassword() throws Exception {
		// A wrong password must fail with exactly this message. The right password then yields a
		// result whose USERNAME field is the login name, and the server info holds the store's
		// display name.
		QuerySenderException wrong = assertThrows(QuerySenderException.class, () -> sender.login("admin", "falsch"));
		assertEquals("Benutzername oder Passwort ist falsch.", wrong.getMessage());
		assertEquals("admin", sender.login("admin", "fimplus").getField(queries.spec.SpecVN.USERNAME));
		assertEquals(Store.DISPLAY_NAME, sender.serverInfoProperty().get().getDisplayName());
	}

	@Test
	void objectsAreCreatedFoundChangedAndDeleted() throws Exception {
		sender.login("admin", "fimplus");
		// The entry is created with a parent relation to this register, and that link is what
		// blocks the plain delete further down.
		int lr = create(new VPlanObject(ObjectClass.LR).setTitle("Register"));
		int lre = sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.LRE).setTitle("Eintrag"))
				.addRelation(SpecLRE.REL_PARENT_LR, lr)).getTid();

		VPlanObjectQuery.Search byTitle = new VPlanObjectQuery.Search(ObjectClass.LRE)
				.filterByFields(FieldClause.builder().add(FieldCriterion.builder().equals(SpecVPlanObject.TITLE, "eintrag")).build())
				.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
		// The filter value is lower case but finds the entry titled "Eintrag". VPLAN_ID is
		// requested as an additional field so that getVplanID is filled, and the first entry is
		// expected to be numbered "LRE-1".
		assertEquals(List.of("LRE-1"), vplanIds(sender.sendQuery(byTitle)));
		VPlanObjectQuery.Search inRegister = new VPlanObjectQuery.Search(ObjectClass.LRE).filterByRelatedObjets(ContextClause
				.builder().add(ContextCriterion.builder(SpecLRE.REL_PARENT_LR.grvSelf()).relatedTo(lr)).build());
		assertEquals(List.of(lre), tids(sender.sendQuery(inRegister)));

		// The new object has only a title, and VPLAN_ID is listed among the fields to set, so the
		// server is expected to clear that field to null, as the check below shows.
		sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.LRE, lre, new VPlanObject().setTitle("Neu"),
				List.of(SpecVPlanObject.VPLAN_ID)));
		VPlanObject changed = sender.sendQuery(new VPlanObjectQuery.GetDetails(ObjectClass.LRE, lre)).getObject();
		assertEquals("Neu", changed.getTitle());
		assertEquals(null, changed.getVplanID());

		// Deleting a register that still has an entry fails, but the exception still carries the
		// Delete result, flagged as still used.
		QuerySenderException used = assertThrows(QuerySenderException.class,
				() -> sender.sendQuery(new VPlanObjectQuery.Delete(ObjectClass.LR, lr)));
		assertTrue(((VPlanObjectResult.Delete) used.getResult().get()).isStillUsed());
		// A forced delete goes through and also removes the entry and the parent relation, as the
		// two empty lists below show.
		sender.sendQuery(new VPlanObjectQuery.Delete(ObjectClass.LR, lr).setForce(true));
		assertEquals(List.of(), tids(sender.sendQuery(new VPlanObjectQuery.Search(ObjectClass.LRE))));
		assertEquals(List.of(), tids(sender.sendQuery(new RelationQuery.List(SpecLRE.REL_PARENT_LR.grvOther().concrete(lr)))));
	}

	private static int create(VPlanObject object) throws QuerySenderException {
		return sender.sendQuery(new VPlanObjectQuery.Create(object)).getTid();
	}

	/**
	 * Maps each returned object to its tid, keeping the server's order.
	 */
	private static List<Integer> tids(ListObjectResult result) {
		return result.getObjects().stream().map(VPlanObject::getTid).collect(Collectors.toList());
	}

	private static List<String> vplanIds(ListObjectResult result) {
		return result.getObjects().stream().map(VPlanObject::getVplanID).collect(Collectors.toList());
	}
}
