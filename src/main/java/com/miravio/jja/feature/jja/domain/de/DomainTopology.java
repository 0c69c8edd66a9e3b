/*
 * The three layouts a domain can take: closed interior, closed same-world, or open.
 */
package com.miravio.jja.feature.jja.domain.de;

public enum DomainTopology {
    CLOSED_IP_INTERIOR,
    CLOSED_SAME_WORLD,
    OPEN_SAME_WORLD
}
