/*
 * Visitor that appends each candidate it is given to a list supplied by the caller.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends VariantVisitor {

	final List variants;

	final ExperimentData experimentData;

	VariantCollector (ExperimentData experimentData, List variants) {
		this.experimentData = experimentData;
		this.variants = variants;
	}

	@Override
	public boolean collect (Candidate candidate) {

		// The caller's list is filled in place, and true is returned for every candidate.
		variants.add(candidate);
		return true;

	}
}
