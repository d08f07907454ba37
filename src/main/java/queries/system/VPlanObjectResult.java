/*
 * Holds the answers to VPlanObjectQuery.Create and VPlanObjectQuery.Delete as mutable beans: the
 * executing side fills them through setters and the caller reads them.
 */
package queries.system;

import queries.base.Result;

/**
 * Results of creating and deleting objects.
 *
 */
public interface VPlanObjectResult {

	class Create extends Result {
		private static final long serialVersionUID = 1L;
		/**
		 * Stays 0 until setTid is called, so this field alone cannot tell an unset tid from a zero
		 * one.
		 */
		private int tid;
		/**
		 * Both flags start false and become true only through their setters.
		 */
		private boolean duplicateVPlanId = false;
		private boolean deletedVPlanId = false;

		public int getTid() {
			return tid;
		}

		public void setTid(final int tid) {
			this.tid = tid;
		}

		public boolean isDuplicateVPlanId() {
			return duplicateVPlanId;
		}

		public void setDuplicateVPlanId(final boolean duplicateVPlanId) {
			this.duplicateVPlanId = duplicateVPlanId;
		}

		public boolean isDeletedVPlanId() {
			return deletedVPlanId;
		}

		public void setDeletedVPlanId(final boolean deletedVPlanId) {
			this.deletedVPlanId = deletedVPlanId;
		}
	}

	class Delete extends Result {
		private static final long serialVersionUID = 1L;
		/**
		 * False unless setStillUsed(true) is called.
		 */
		private boolean stillUsed = false;

		public boolean isStillUsed() {
			return stillUsed;
		}

		public void setStillUsed(final boolean stillUsed) {
			this.stillUsed = stillUsed;
		}
	}

}
