package model.data;

import queries.spec.MetaDataField;

/**
 * Ein {@link MetaDataField}, das nur im Client verwendet und nicht an den Server gesendet wird.
 */
@FunctionalInterface
public interface ClientMetaDataField<T> extends MetaDataField<T> {

	@Override
	default String getName() {
		return getClass().getName();
	}

	@Override
	default String getDisplayTitle() {
		return getName();
	}

}
