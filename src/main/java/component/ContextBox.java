/*
 * Component that shows the current context object choice and turns it into a ContextClause for
 * search queries. The ContextDialog holds the chosen context; the change button opens it, the
 * remove button clears it, and setContextObject sets it directly. Each refresh updates the title
 * and object-count labels, rebuilds or clears the clause property, and fires ON_REFRESH_CONTENT so
 * listeners can reload their content.
 */
package component;

import dialog.ContextDialog;
import dialog.DialogHelper;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;

import util.ComponentUtils;
import util.Context;
import util.ContextInfo;

public class ContextBox extends HBox implements CustomComponent {
	
	@FXML
	private Label lblContextRelDisplayTitle, lblNumObjects;
	@FXML
	private Button btnChangeContext, btnRemoveContext;
	
	private ObjectProperty<ContextClause> contextClause;
	
	private ContextDialog dialog;
	
	public ContextBox() {
		loadComponent(ContextBox.class);
		this.contextClause = new SimpleObjectProperty<>();
		
		this.dialog = new ContextDialog();
	}
	
	public ObjectProperty<ContextClause> contextClauseProperty() {
		return contextClause;
	}
	
	public void addContextRelation(ContextInfo ctxInfo) {
		dialog.addContextRelation(Objects.requireNonNull(ctxInfo));
	}
	
	public void setContextObject(Context ctx) {
		// Labels and clause are refreshed only when the dialog returns true for the new context.
		if (dialog.setContext(ctx))
			refresh(ctx);
	}
	
	@FXML
	private void btnChangeContextOnAction(ActionEvent event) {
		Optional<Optional<Context>> result = DialogHelper.customDialog(dialog, "Kontextobjektauswahl", getScene().getWindow());
		// An empty outer Optional leaves everything as is; an empty inner Optional refreshes with
		// null, which clears the labels and the clause.
		if (result.isPresent())
			refresh(result.get().orElse(null));
	}
	
	@FXML
	private void btnRemoveContextOnAction(ActionEvent event) {
		setContextObject(null);
	}
	
	private void refresh(Context ctx) {
		if (ctx == null) {
			lblContextRelDisplayTitle.setText("-");
			lblNumObjects.setText("");
			contextClause.set(null);
		} else {
			String contextRelationTitle = ctx.getContextInfo().getRelationTitle();
			lblContextRelDisplayTitle.setText(ctx.getSourceObjectClass().name() + " - " + contextRelationTitle);
			int numObjects = ctx.getContextObjects().size();
			// Plural suffix: 1 gives "(1 Objekt)", while 0 or 3 give "(0 Objekte)" and "(3
			// Objekte)".
			lblNumObjects.setText(String.format("(%d Objekt" + (numObjects != 1 ? "e" : "") + ")", numObjects));
			// The clause holds a single criterion built from the context's reverse relation path,
			// related to its context objects and combined with its combinator.
			contextClause.set(ContextClause.builder().add(ContextCriterion.builder(ctx.getReverseContextRelationPath().stream().toArray(GeneralRelationView[]::new)).relatedTo(ctx.getContextObjects()).combinator(ctx.getContextCombinator()).build()).build());
		}
		
		fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
	}
	
	public Context getContext() {
		return dialog.contextProperty().get();
	}
}
