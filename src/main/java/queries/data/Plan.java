/*
 * Fixed set of plan kinds, with None as an explicit value.
 */
package queries.data;

public enum Plan {
	None, LPlan, ZPlan, DPlan, IPlan, NPlan, FPlan, APlan, ANPlan, MPlan, AFPlan, KPlan
}
