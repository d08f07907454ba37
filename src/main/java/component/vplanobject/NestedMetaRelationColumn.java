/*
 * Builds a parent column that groups one MetaDataFieldColumn per field, and passes the same chain
 * of MetaRelations to every child. The main constructor needs at least one relation and no null
 * relation. It then uses DEFAULT_FIELDS when no fields are given, and finally sets the header text
 * and minimum width. The shorter constructors fill in the header, taken from the last relation's
 * own display title, or the fields, using the empty set, which leads to the defaults.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javafx.scene.control.TreeTableColumn;

import queries.spec.MetaDataField;
import queries.spec.MetaRelation;

import util.ComponentUtils;
import util.DataUtils;

public class NestedMetaRelationColumn extends TreeTableColumn<VPlanObjectProperty, Void> {
	
	/*
	 * Standardfelder wie bei VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS, nur eben auch
	 * mit dem Anzeigetitel.
	 */
	public static final Set<MetaDataField<?>> DEFAULT_FIELDS =
			Sets.union(
					VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS,
					Sets.newHashSet(DataUtils.DISPLAY_TITLE)
				);
	
	private ImmutableList<MetaRelation> relations;
	
	public NestedMetaRelationColumn(String text, Set<MetaDataField<?>> fields, MetaRelation... relations) {
		
		if (Objects.requireNonNull(relations).length < 1)
			throw new IllegalArgumentException("Es muss mindestens eine MetaRelation angegeben werden!");
		else for (MetaRelation mr : relations) Objects.requireNonNull(mr);
		this.relations = ImmutableList.copyOf(relations);
		
		// The check uses identity: only the catalog's own default set object is replaced. An equal
		// copy of it is used as given.
		if (fields == null || fields.isEmpty() || fields == VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS)
			fields = DEFAULT_FIELDS;
		else fields.forEach(Objects::requireNonNull);
		
		for (MetaDataField<?> field : fields) {
			// Each child column gets the whole relation array, so all children follow the same
			// chain.
			getColumns().add(new MetaDataFieldColumn(field, relations));
		}
		
		setText(text);
		ComponentUtils.setColumnMinWidthByTextWidth(this);
	}
	
	public NestedMetaRelationColumn(Set<MetaDataField<?>> fields, MetaRelation... relations) {
		// An empty relations array fails here with ArrayIndexOutOfBoundsException, before the main
		// constructor's check can run.
		this(relations[relations.length - 1].getDisplayTitleSelf(), fields, relations);
	}
	
	public NestedMetaRelationColumn(String text, MetaRelation... relations) {
		this(text, null, relations);
	}
	
	public NestedMetaRelationColumn(MetaRelation... relations) {
		this(Collections.emptySet(), relations);
	}
	
	public ImmutableList<MetaRelation> getRelations() {
		return relations;
	}
	
}
