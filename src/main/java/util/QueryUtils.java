/*
 * Static helpers that build queries, send them through the QuerySender singleton, and write the
 * results back into VPlanObjectProperty fields or into relation changes. Relation lookups fill
 * extra fields on a list of properties. They use one graph-path query per single-step relation
 * when several objects are involved, and otherwise one list-path query per object and path.
 * Another method finds the N objects an AM gets through ANP1 and reconciles the ANP8's REL_USED_N
 * relations with them, creating the ANP8 when needed. The last method uses TreeItemIterator to
 * flatten a hierarchy after cutting out a selected subtree.
 */
package util;

import adapter.VPlanObjectProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TreeItem;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecANP8;
import queries.spec.SpecAP4;
import queries.spec.SpecAS;
import queries.spec.SpecDP1;
import queries.spec.SpecDP5;
import queries.spec.SpecTL;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.RelationResult;
import queries.system.VPlanObjectQuery;
import queries.system.VPlanObjectResult;

import sender.QuerySender;
import sender.QuerySenderException;

/**
 * Methoden für verschiedene Standard-Abfragen, die im gesamten System nötig sind.
 *
 */
public class QueryUtils
{
    /**
     * Wraps each object in a new VPlanObjectProperty and keeps the input order; an empty list
     * yields an empty list.
     */
    public static final List<VPlanObjectProperty> convertToVPlanObjectPropertyList(final List<VPlanObject> list)
    {
        return list.stream().map(VPlanObjectProperty::new).collect(Collectors.toList());
    }

    /**
     * For each relation path in the map, stores the first relation partner found on every object
     * under the meta relation of the path's last segment. Along with the requested extra fields,
     * each partner also carries short title, title, VPlan id and userdef id. Nothing is sent for
     * an empty map. An object without a partner keeps its field unchanged.
     */
    @SuppressWarnings("unchecked")
    public static final void sendAdditionalListRelationQueries(final List<VPlanObjectProperty> objects,
        final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalListRelations) throws QuerySenderException
    {
        if (!additionalListRelations.isEmpty())
        {
            final BatchQuery<RelationQuery.ListPath, ListObjectResult> listInformationBatch = new BatchQuery<>();
            final BatchQuery<RelationQuery.GraphPath, RelationResult.GraphPath> graphPath = new BatchQuery<>();
            for (final Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : additionalListRelations
                .entrySet())
            {
                final List<GeneralRelationView> relationPath = entry.getKey();
                final Set<MetaDataField<?>> additionalAttributes = entry.getValue();

                // A single-segment path with several objects is answered by one graph query over
                // all TIDs. One object, or a longer path, falls back to one list query per object.
                if (objects.size() > 1 && relationPath.size() == 1)
                {
                    graphPath.addQuery(new RelationQuery.GraphPath(relationPath.get(0).getObjectClass(),
                        objects.stream().map(VPlanObjectProperty::getTID).collect(Collectors.toList()),
                        Arrays.asList(new RelationQuery.PathSegement(relationPath.get(0), true)
                            .addAdditionalFields(additionalAttributes)
                            .addAdditionalFields(SpecVPlanObject.SHORT_TITLE, SpecVPlanObject.TITLE, SpecVPlanObject.VPLAN_ID,
                                SpecVPlanObject.USERDEF_ID))));
                }
                else
                {
                    // Queries are appended object by object in list order, and the result loop
                    // below relies on this grouping: each list-style path contributes exactly
                    // objects.size() consecutive queries.
                    for (final VPlanObjectProperty vpop : objects)
                    {
                        listInformationBatch.addQuery(new RelationQuery.ListPath(vpop.getObjectClass(), vpop.getTID(),
                            entry.getKey()).addAdditionalFields(entry.getValue())
                                .addAdditionalFields(SpecVPlanObject.SHORT_TITLE, SpecVPlanObject.TITLE, SpecVPlanObject.VPLAN_ID,
                                    SpecVPlanObject.USERDEF_ID));
                    }
                }
            }
            if (!listInformationBatch.getQueries().isEmpty())
            {
                final List<ListObjectResult> listInformationResult = QuerySender
                    .getInstance().sendQuery(listInformationBatch)
                        .getResults();
                // Results come back in query order, so the block for the k-th list-style path
                // starts at k * objects.size(). For example, with 3 objects and 2 such paths,
                // results 3 to 5 belong to the second path, and result 4 belongs to
                // objects.get(1).
                for (int i = 0; i < listInformationResult.size(); i += objects.size())
                {
                    for (int objIdx = 0; objIdx < objects.size(); ++objIdx)
                    {
                        final List<VPlanObject> relationPartners = listInformationResult.get(i + objIdx).getObjects();
                        if (!relationPartners.isEmpty())
                        {
                            // The field key is read from the query at the same index as the
                            // result, so it always matches the path that produced that result;
                            // only the first partner is stored.
                            objects.get(objIdx)
                                .setField(DataUtils
                                    .getLastItem(listInformationBatch.getQueries().get(i + objIdx).getRelationPath())
                                    .getMetaRelation(), relationPartners.get(0));
                        }
                    }
                }
            }
            if (!graphPath.getQueries().isEmpty())
            {
                final List<RelationResult.GraphPath> graphPathResult = QuerySender
                    .getInstance().sendQuery(graphPath)
                        .getResults();
                // Each graph result maps TIDs to objects with their relations. Objects whose TID
                // is not a key of this map are left untouched.
                for (final RelationResult.GraphPath result : graphPathResult)
                {
                    final Map<Integer, RelationResult.ObjectWithRelations> objectGraph = result.getObjects();
                    for (final VPlanObjectProperty object : objects)
                    {
                        final RelationResult.ObjectWithRelations relations = objectGraph.get(object.getTID());
                        if (relations != null)
                        {
                            for (final GeneralRelationView relation : relations.getRelations().keySet())
                            {
                                // The partner is the first TID in the relation's target set,
                                // resolved to its object through the same TID map.
                                final VPlanObject relationPartner = objectGraph
                                    .get(relations.getRelations().get(relation).iterator().next()).getObject();
                                object.setField(relation.getMetaRelation(), relationPartner);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ruft für jedes DP1 der Liste das zugehörige DP5 (mit {@link SpecVPlanObject#USERDEF_ID}) ab und setzt
     * es als Feld {@link SpecDP5#REL_USED_IN_L}; ohne Treffer wird ein leeres {@link VPlanObject} gesetzt.
     *
     * @param dp1List
     * @throws QuerySenderException
     */
    public static final void dp1FetchDP5WithUserdefID(final List<VPlanObjectProperty> dp1List)
            throws QuerySenderException
    {
        // One search per DP1 is batched so that all of them go out in a single request. The
        // results are matched back by position.
        final BatchQuery<VPlanObjectQuery.Search, ListObjectResult> dp5Queries = new BatchQuery<>();
        for (final VPlanObjectProperty dp1 : dp1List)
        {
            // Both criteria are anchored at the same DP1 TID. The first goes from DP5 over TL to
            // the DP1; the second joins DP5 and DP1 through their REL_USED_DT relations.
            final ContextCriterion relatedToTL = ContextCriterion.builder(SpecDP5.REL_USED_IN_L.grvSelf(),
                            SpecTL.REL_PARENT_L.grvOther(), SpecDP1.REL_USED_IN_TL.grvOther())
                    .relatedTo(new int[] { dp1.getTID() }).build();

            final ContextCriterion relatedToDT = ContextCriterion
                    .builder(SpecDP5.REL_USED_DT.grvSelf(), SpecDP1.REL_USED_DT.grvOther())
                    .relatedTo(new int[] { dp1.getTID() }).build();

            final ContextClause ctx = ContextClause.builder()
                    .add(relatedToTL)
                    .add(relatedToDT)
                    .build();

            dp5Queries.addQuery(new VPlanObjectQuery.Search(ObjectClass.DP5).filterByRelatedObjets(ctx)
                    .addAdditionalFields(SpecVPlanObject.USERDEF_ID));
        }
        final BatchResult<ListObjectResult> dp5Results = QuerySender.getInstance()
                .sendQuery(dp5Queries);
        // Result i belongs to dp1List.get(i) because the queries were added in list order. When
        // several DP5 match, only the first is kept.
        for (int i = 0; i < dp1List.size(); ++i)
        {
            final List<VPlanObject> dp5List = dp5Results.getResults().get(i).getObjects();
            dp1List.get(i).setField(SpecDP5.REL_USED_IN_L, dp5List.size() == 0 ? new VPlanObject() : dp5List.get(0));
        }
    }

    /**
     * Methode zum Überprüfen der zugewiesenen und bestimmten N-Objekte. Es werden die zugewiesenen
     * N-Objekte mit den über ANP1 bestimmten verglichen und falls sich etwas unterscheidet, die fehlenden/neuen
     * N-Objekte hinzugefügt oder gelöscht. Existiert noch keine ANP8, wird sie bei Bedarf angelegt.
     *
     * @param parentAM
     *            AM-Vater der ANP8
     * @param anp8TID
     *            TID der ANP8, oder {@code null}, falls noch keine existiert
     * @throws QuerySenderException
     */
    public static final void anp8CheckAndSetDeterminedUsedN(final VPlanObjectProperty parentAM, Integer anp8TID)
            throws QuerySenderException
    {
        Objects.requireNonNull(parentAM);
        final QuerySender sender = QuerySender.getInstance();

        // Assigned N: those reached from the AM through an ANP8 belonging to it and its REL_USED_N
        // relation.
        final ContextCriterion relatedToAMAssigned = ContextCriterion
                .builder(SpecANP8.REL_USED_N.grvOther(), SpecANP8.REL_BELONGS_TO_AM.grvSelf())
                .relatedTo(new int[] { parentAM.getTID() }).build();
        final ContextClause ctxAssigned = ContextClause.builder().add(relatedToAMAssigned).build();

        final VPlanObjectQuery.Search assignedQuery = new VPlanObjectQuery.Search(SpecANP8.REL_USED_N.getOther())
                .filterByRelatedObjets(ctxAssigned);
        final List<VPlanObject> assignedN = sender.sendQuery(assignedQuery).getObjects();

        // Determined N: those reached from the AM over AS, A, AP4 and ANP1 to the ANP1's possible
        // N.
        final ContextCriterion relatedToAMDetermined = ContextCriterion
                .builder(SpecANP1.REL_POSSIBLE_N.grvOther(), SpecANP1.REL_BELONGS_TO_AP4.grvSelf(),
                        SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf(),
                        SpecAS.REL_PARENT_AM.grvSelf())
                .relatedTo(new int[] { parentAM.getTID() }).build();
        final ContextClause ctxDetermined = ContextClause.builder().add(relatedToAMDetermined).build();

        final VPlanObjectQuery.Search determinedNQuery = new VPlanObjectQuery.Search(SpecANP8.REL_USED_N.getOther())
                .filterByRelatedObjets(ctxDetermined);
        final List<VPlanObject> determinedN = sender.sendQuery(determinedNQuery).getObjects();

        // Set differences by TID. For example, assigned {1, 2} and determined {2, 3} give toAddN
        // [3] and toRemoveN [1]; if both sets are equal, nothing is sent.
        final List<VPlanObject> toAddN = new FilteredList<>(FXCollections.observableArrayList(determinedN),
                dN -> assignedN.stream().noneMatch(aN -> Objects.equals(aN.getTid(), dN.getTid())));
        final List<VPlanObject> toRemoveN = new FilteredList<>(FXCollections.observableArrayList(assignedN),
                aN -> determinedN.stream().noneMatch(dN -> Objects.equals(dN.getTid(), aN.getTid())));

        // This check runs before any write, so nothing is created or changed in this case. It also
        // means toRemoveN, which is taken from assignedN, is only non-empty when anp8TID is set.
        if (anp8TID == null && !assignedN.isEmpty())
        {
            throw new IllegalStateException("Wenn es zugewiesene N gibt, muss auch die ANP8-TID vorliegen!");
        }

        if (!toAddN.isEmpty())
        {
            // The ANP8 is created only when there is something to add. It is linked to the AM at
            // creation, and its new TID is used for the relation queries below.
            if (anp8TID == null)
            {
                final VPlanObject anp8 = new VPlanObject(ObjectClass.ANP8)
                        .setTitle(DataUtils.getANP8Title(parentAM.getVPlanID()));

                final VPlanObjectResult.Create result = sender.sendQuery(
                        new VPlanObjectQuery.Create(anp8).addRelation(SpecANP8.REL_BELONGS_TO_AM, parentAM.getTID()));
                anp8TID = result.getTid();
            }

            final BatchQuery<RelationQuery.Add, Result> addDerivedNQueries = new BatchQuery<>();
            for (final VPlanObject n : toAddN)
            {
                addDerivedNQueries.addQuery(
                        new RelationQuery.Add(SpecANP8.REL_USED_N.grvSelf().concrete(anp8TID), n.getTid()));
            }
            // All additions go out as one batch request; removals follow in a separate request
            // afterwards.
            sender.sendQuery(addDerivedNQueries);
        }

        if (!toRemoveN.isEmpty())
        {
            final BatchQuery<RelationQuery.Remove, Result> addDerivedNQueries = new BatchQuery<>();
            for (final VPlanObject n : toRemoveN)
            {
                addDerivedNQueries.addQuery(
                        new RelationQuery.Remove(SpecANP8.REL_USED_N.grvSelf().concrete(anp8TID), n.getTid()));
            }
            sender.sendQuery(addDerivedNQueries);
        }
    }

    /**
     * Baut aus den Kandidaten eine Hierarchie, entfernt den selektierten Eintrag samt Unterbaum daraus und
     * liefert die übrigen Einträge in serialisierter Reihenfolge.
     *
     * @param candidates
     *            Liste von {@link VPlanObjectProperty}s, aus der möglichst eine serialisierte Hierarchie
     *            gebaut werden soll
     * @param selected
     *            Ein selektierter Eintrag mit einem {@link VPlanObject} aus {@code candidates},
     *            der beim Bauen der Hierarchie nicht berücksichtigt wird.
     * @param hierarchyFunction
     *            Funktion, um eine serialisierte Hierarchie zu generieren.
     * @return Lineare Liste von {@link VPlanObjectProperty}s, die die Hierarchie unter
     *         {@code hierarchyFunction} darstellen
     */
    public static List<VPlanObjectProperty> serializeHierarchyCandidates(final List<VPlanObjectProperty> candidates, final VPlanObjectProperty selected,
        final Function<List<VPlanObjectProperty>, List<TreeItem<VPlanObjectProperty>>> hierarchyFunction)
    {
        // The hierarchy roots are placed under a fresh root without a value. The whole forest can
        // then be walked and cut as one tree, and every visited item has a parent.
        final List<TreeItem<VPlanObjectProperty>> hierarchy = hierarchyFunction.apply(candidates);
        final TreeItem<VPlanObjectProperty> root = new TreeItem<>();
        root.getChildren().addAll(hierarchy);

        // Pre-order walk that skips the artificial root. The first item whose TID equals the
        // selected one is detached together with its subtree.
        final TreeItemIterator<VPlanObjectProperty> it = new TreeItemIterator<>(root, true);
        while (it.hasNext())
        {
            final TreeItem<VPlanObjectProperty> elem = it.next();
            if (Objects.equals(elem.getValue().getTID(), selected.getTID()))
            {
                elem.getParent().getChildren().remove(elem);
                // Stopping here keeps the iterator from going on into the detached item's
                // children, which next() has already pushed onto its stack.
                break;
            }
        }

        // Reads the remaining values in pre-order, again without the artificial root. If no TID
        // matched, all items of the hierarchy are returned.
        final List<VPlanObjectProperty> candidateLREs = TreeItemIterator.valuesToList(root, true);
        return candidateLREs;
    }
}
