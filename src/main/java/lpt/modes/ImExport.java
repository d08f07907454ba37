/*
 * Offers an import/export mode that is enabled only for users who may edit access rights. Each
 * start creates a new ImExportView from the config file and hands it to the node consumer. Nothing
 * is cached between starts, so stop has nothing to release.
 */
package lpt.modes;

import adapter.VPlanObjectProperty;

import component.imexport.ImExportView;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.scene.Node;

import lpt.ModeSelection;

import queries.spec.SpecVN;

import util.ConfigFile;

public class ImExport extends ModeSelection.Mode {

	private static final String TITLE = "Ex-/Import";

	private Consumer<Node> nodeConsumer;
	private ConfigFile config;

	public ImExport(final Consumer<Node> nodeConsumer, final VPlanObjectProperty loggedInUser, final ConfigFile config) {
		this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
		this.config = Objects.requireNonNull(config);

		disableProperty().bind(BooleanExpression
				.booleanExpression(
					loggedInUser.getProperty(SpecVN.CAN_EDIT_ACCESS_RIGHTS))
					.not());
		// A null CAN_EDIT_ACCESS_RIGHTS value counts as false and gives NoAccess; only true gives
		// Edit.
		accessProperty().bind(Bindings.createObjectBinding(
				() -> (Optional
					.ofNullable(loggedInUser.getField(SpecVN.CAN_EDIT_ACCESS_RIGHTS))
					.orElse(false))
					? ModeSelection.ModeAccess.Edit
					: ModeSelection.ModeAccess.NoAccess,
				loggedInUser.getProperty(SpecVN.CAN_EDIT_ACCESS_RIGHTS)));
	}

	@Override
	public String getModeTitle() {
		return TITLE;
	}

	@Override
	protected boolean start() {
		final ImExportView view = new ImExportView(config);
		nodeConsumer.accept(view);
		return true;
	}

	@Override
	protected void stop() throws Exception {
	}

}
