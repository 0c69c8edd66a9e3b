/*
 * Answers whether an entity, or a class given by name, matches a JjcEntityKind; JjcEntityKinds
 * delegates both checks here.
 */
package com.miravio.jja.world.jjc.entity;

import net.minecraft.world.entity.Entity;

/**
 * Narrow JJC entity-class query.
 */
public interface JjcEntityKindPort {
    boolean is(Entity entity, JjcEntityKind kind);

    boolean hasClassName(String className, JjcEntityKind kind);
}
