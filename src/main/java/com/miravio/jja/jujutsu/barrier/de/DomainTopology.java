package com.miravio.jja.jujutsu.barrier.de;

/**
 * Where a domain sits: a closed interior, a closed barrier in the same world, or a barrierless
 * domain in the same world.
 */
enum DomainTopology {
    /**
     * Only the closed interior sits outside the caster's world.
     */
    CLOSED_IP_INTERIOR,
    CLOSED_SAME_WORLD,
    BARRIERLESS_SAME_WORLD
}
