/*
 * Declares three relations from object class VPNR, to VPN, VL and VO, and no fields. Each is a
 * public constant backed by a private single-constant enum whose methods return fixed values. All
 * three are OneMandatory on the VPNR end and Many on the target end, so they differ only in target
 * class, key and titles.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Classpath relations for VPNR.
 * 
 *
 */
public class SpecVPNR {

	/*****************************************************************
	 * Relations specific to VPNR
	 */
	/**
	 * Refers to Product N(utzung) (VPN).
	 */
	public static final MetaRelation REL_REFERS_TO_VPN = RelationRefersToVPN.RefersToVPN;
	/**
	 * Points VPNR at VPN, the same target that SpecVPAN.REL_BELONGS_TO_VPN uses. The two relations
	 * keep separate keys.
	 */
	private enum RelationRefersToVPN implements MetaRelation {
		RefersToVPN;
		
		@Override
		public String getName() {
			return "REL_VPNR_REFERS_TO_VPN";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPNR;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VPN;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			return MetaRelation.Cardinality.OneMandatory;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public String getDisplayTitleSelf() {
			return "Produktnutzung";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Produktnutzungsrechte für Produktnutzung";
		}
	}
	
	/**
	 * Refers to Lizenz (VL).
	 */
	public static final MetaRelation REL_REFERS_TO_VL = RelationRefersToVL.RefersToVL;
	/**
	 * Same shape as REL_REFERS_TO_VPN, with VL as the target and its own key
	 * REL_VPNR_REFERS_TO_VL.
	 */
	private enum RelationRefersToVL implements MetaRelation {
		RefersToVL;
		
		@Override
		public String getName() {
			return "REL_VPNR_REFERS_TO_VL";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPNR;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VL;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			return MetaRelation.Cardinality.OneMandatory;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public String getDisplayTitleSelf() {
			return "Lizenz";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Produktnutzungsrechte zu Lizenz";
		}
	}
	
	/**
	 * Refers to Organisation (VO).
	 */
	public static final MetaRelation REL_REFERS_TO_VO = RelationRefersToVO.RefersToVO;
	/**
	 * Same shape again, with VO as the target. VO is also the target of SpecVRAM.REL_PARENT_VO,
	 * which uses a different self cardinality.
	 */
	private enum RelationRefersToVO implements MetaRelation {
		RefersToVO;
		
		@Override
		public String getName() {
			return "REL_VPNR_REFERS_TO_VO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPNR;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VO;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			return MetaRelation.Cardinality.OneMandatory;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public String getDisplayTitleSelf() {
			return "Organisation";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Hat Produktnutzungsrechte";
		}
	}

}
