package com.apptimize;

import java.util.List;

public interface RuleNode2 {
    // whether this node matches the given criteria
    boolean matches(Criteria criteria);

    // child nodes of this node
    List<RuleNode2> getChildren();
}
