/*
 * Client-side record of which entities should be drawn as incomplete. apply adds an entity's UUID
 * to a shared set or removes it, based on the flag. isIncomplete checks an entity against that set
 * and returns false for a null entity.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class IncompleteDivineDogVisualState {

        /**
         * A concurrent key set, so adds, removes and lookups need no extra locking even when they
         * come from different threads.
         */
        private static final Set<UUID> INCOMPLETE_IDS = ConcurrentHashMap.newKeySet();

        private IncompleteDivineDogVisualState() {
        }

        public static void apply(UUID entityId, boolean incomplete) {
                if (incomplete) {
                        INCOMPLETE_IDS.add(entityId);
                } else {
                        INCOMPLETE_IDS.remove(entityId);
                }
        }

        public static boolean isIncomplete(Entity entity) {
                return entity != null && INCOMPLETE_IDS.contains(entity.m_20148_());
        }
}
