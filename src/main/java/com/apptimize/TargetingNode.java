package com.apptimize;

import java.util.List;

/**
 * A node of a targeting tree; its children are nodes of the same kind.
 */
public interface TargetingNode {
    // whether this node matches the given criteria
    boolean matches(Criteria criteria);

    // child nodes of this node
    List<TargetingNode> getChildren();
}
