/*
 * Criteria node with a null second argument, filtered by a MatchingFilter over itself.
 */
package com.apptimize;

public class DefaultSettings extends CriteriaNode {

	public DefaultSettings(final Criteria child) {
		super(child, null);
		this.filter = new MatchingFilter(this);
	}
}
