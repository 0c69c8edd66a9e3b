/*
 * Wraps a boogie-woogie skill in a cursed-energy particle context. It also records whose
 * persistent data is about to be written, so that the betrayal flag write can be checked against
 * that owner. capturePersistentDataOwner must run before resolveBoogieWoogieBetrayal, which
 * consumes the stored owner. The two swap-teleport helpers turn the caster around when the caster
 * is the one teleported.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.jujutsu.ct.jjc.character.todo.TodoBoogieWoogieReflectionRules;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SkillBoogieWoogieProcedureAdapter
{
    private static final ThreadLocal<Entity> PERSISTENT_DATA_OWNER = new ThreadLocal<>();

    private SkillBoogieWoogieProcedureAdapter()
    {
    }

    public static void enterCEParticleContext(final Entity entity)
    {
        // Drops any owner left over from an earlier run before the context opens.
        PERSISTENT_DATA_OWNER.remove();
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext()
    {
        CursedEnergyParticles.exit();
        PERSISTENT_DATA_OWNER.remove();
    }

    /**
     * Returns the tag unchanged so the call can sit inline where the data is fetched. Its only
     * effect is to store the owner.
     */
    public static CompoundTag capturePersistentDataOwner(final Entity entity, final CompoundTag persistentData)
    {
        PERSISTENT_DATA_OWNER.set(entity);
        return persistentData;
    }

    public static boolean resolveBoogieWoogieBetrayal(final CompoundTag tag,
                                                      final String key,
                                                      final boolean value)
    {
        final Entity owner = PERSISTENT_DATA_OWNER.get();
        // The owner is removed on read, so a second call without a new capture gets null.
        PERSISTENT_DATA_OWNER.remove();
        // If the rule allows the write, the new value is used. Otherwise the tag's current boolean
        // for the key is returned, so the stored value stays the same.
        return TodoBoogieWoogieReflectionRules.shouldWriteBetrayal(owner, key, value) ? value : tag.m_128471_(key);
    }

    public static float resolveSwapTeleportYaw(final ServerPlayer teleportedPlayer,
                                               final Entity caster,
                                               final float originalYaw)
    {
        // Uses an identity comparison. Only when the caster itself was swapped is the yaw turned
        // by 180 degrees; for example, 30 becomes 210.
        return teleportedPlayer != caster ? originalYaw : originalYaw + 180.0F;
    }

    public static float resolveSwapTeleportPitch(final ServerPlayer teleportedPlayer,
                                                 final Entity caster,
                                                 final float originalPitch)
    {
        // The caster's pitch is mirrored, so 20 becomes -20. Every other player keeps the original
        // pitch.
        return teleportedPlayer != caster ? originalPitch : -originalPitch;
    }
}
