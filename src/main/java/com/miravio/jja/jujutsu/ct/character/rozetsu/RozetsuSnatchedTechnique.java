/*
 * Immutable record that bundles a snatched curse technique's ids with its source's UUID, origin,
 * display name and entity type id.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

record RozetsuSnatchedTechnique(
        int curseTechniqueId,
        int profileSkillId,
        @Nullable UUID sourceId,
        String origin,
        Component sourceName,
        String sourceEntityTypeId
) {
}
