/*
 * Static facade over JujutsuCraft entity, item and player data for the rest of the mod. A few
 * persistent-data values (Damage, guard, attack, DomainAttack, effect, effectConfirm and the
 * cnt<N> counters) are read or written here directly through getBoolean, getDouble and putDouble.
 * Everything else is passed to JjaJujutsucraftDataAccess or, for player variables, fame, technique
 * use, curse techniques and neutralization, to JjaJujutsucraftCompat. Each jja-prefixed method
 * forwards to its unprefixed twin, so both names end in the same implementation. The class holds
 * no mutable state, only constant key names, and cannot be instantiated.
 */
package com.miravio.jja.compat.jujutsucraft;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime-api facade for JujutsuCraft interoperability.
 */
public final class JjaJujutsucraftRuntimeApi {
    // Persistent-data key names read and written directly by this class.
    private static final String KEY_DAMAGE = "Damage";
    /**
     * Read only, through getBoolean; this class has no setter for guard, attack or DomainAttack.
     */
    private static final String KEY_GUARD = "guard";
    private static final String KEY_ATTACK = "attack";
    private static final String KEY_DOMAIN_ATTACK = "DomainAttack";
    /**
     * Read only, through getDouble; a null entity yields 0.0 for both.
     */
    private static final String KEY_EFFECT = "effect";
    private static final String KEY_EFFECT_CONFIRM = "effectConfirm";

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private JjaJujutsucraftRuntimeApi() {
    }

    public static double getCurrentSkillValue(@Nullable Entity entity) {
        // Null handling for the skill accessors lives in JjaJujutsucraftDataAccess; this class
        // adds no check of its own before delegating.
        return JjaJujutsucraftDataAccess.jjaGetCurrentSkillValue(entity);
    }

    public static int getCurrentSkillId(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetCurrentSkillId(entity);
    }

    public static void setCurrentSkillValue(@Nullable Entity entity, double skillValue) {
        JjaJujutsucraftDataAccess.jjaSetCurrentSkillValue(entity, skillValue);
    }

    /**
     * Reads the copied skill id stored on an ItemStack.
     */
    public static int getCopiedSkillId(@Nullable ItemStack stack) {
        // Takes an ItemStack rather than an entity, and hands the stack straight to
        // JjaJujutsucraftDataAccess.
        return JjaJujutsucraftDataAccess.jjaGetCopiedSkillId(stack);
    }

    /**
     * Reads the {@code Damage} persistent-data value; 0 for a null entity.
     */
    public static double getDamage(@Nullable Entity entity) {
        return getDouble(entity, KEY_DAMAGE);
    }

    /**
     * Writes the {@code Damage} persistent-data value; does nothing for a null entity.
     */
    public static void setDamage(@Nullable Entity entity, double damage) {
        putDouble(entity, KEY_DAMAGE, damage);
    }

    public static boolean isGuardFlagSet(@Nullable Entity entity) {
        // A null entity gives false without touching persistent data, because getBoolean
        // short-circuits.
        return getBoolean(entity, KEY_GUARD);
    }

    public static boolean isAttackFlagSet(@Nullable Entity entity) {
        return getBoolean(entity, KEY_ATTACK);
    }

    /**
     * Reads the {@code DomainAttack} persistent-data flag.
     */
    public static boolean isDomainAttackFlagSet(@Nullable Entity entity) {
        return getBoolean(entity, KEY_DOMAIN_ATTACK);
    }

    public static double getEffect(@Nullable Entity entity) {
        // Returns 0.0 for a null entity; effect has no writer in this class.
        return getDouble(entity, KEY_EFFECT);
    }

    public static double getEffectConfirm(@Nullable Entity entity) {
        return getDouble(entity, KEY_EFFECT_CONFIRM);
    }

    /**
     * Reads JujutsuCraft's numeric counter stored under {@code cnt<N>}; the index must be at least 1.
     */
    public static double getCounter(@Nullable Entity entity, int index) {
        // counterKey runs before getDouble looks at the entity, so an index below 1 throws even
        // for a null entity; index 3 reads key cnt3.
        return getDouble(entity, counterKey(index));
    }

    /**
     * Writes JujutsuCraft's numeric counter stored under {@code cnt<N>}; the index must be at least 1.
     */
    public static void setCounter(@Nullable Entity entity, int index, double value) {
        // The index is validated before putDouble's null check, so setCounter(null, 0, v) still
        // throws instead of doing nothing.
        putDouble(entity, counterKey(index), value);
    }

    /**
     * Reads the stored owner UUID.
     */
    public static String getOwnerUuid(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetOwnerUuid(entity);
    }

    /**
     * Stores the UUID of the given owner on the entity.
     */
    public static void setOwnerUuid(@Nullable Entity entity, @Nullable Entity owner) {
        // Picked over the String overload by the static type of owner; a bare null second argument
        // matches both overloads and needs a cast to compile.
        JjaJujutsucraftDataAccess.jjaSetOwnerUuid(entity, owner);
    }

    /**
     * Stores a raw owner UUID string on the entity.
     */
    public static void setOwnerUuid(@Nullable Entity entity, @Nullable String ownerUuid) {
        // Passes ownerUuid on unchanged; any check of its form happens, if at all, in
        // JjaJujutsucraftDataAccess.
        JjaJujutsucraftDataAccess.jjaSetOwnerUuid(entity, ownerUuid);
    }

    /**
     * Stores the owner name data on the entity.
     */
    public static void setOwnerNameData(@Nullable Entity entity, @Nullable String ownerName) {
        JjaJujutsucraftDataAccess.jjaSetOwnerNameData(entity, ownerName);
    }

    /**
     * Resolves an owner entity from a stored owner UUID.
     */
    @Nullable
    public static Entity resolveOwnerByUuid(@Nullable LevelAccessor world, @Nullable String ownerUuid) {
        // Calls a different JjaJujutsucraftDataAccess method than resolveEntityByUuid, so the two
        // are not aliases of one lookup.
        return JjaJujutsucraftDataAccess.jjaResolveOwnerByUuid(world, ownerUuid);
    }

    /**
     * Resolves an entity from a UUID string.
     */
    @Nullable
    public static Entity resolveEntityByUuid(@Nullable LevelAccessor world, @Nullable String uuid) {
        return JjaJujutsucraftDataAccess.jjaResolveEntityByUuid(world, uuid);
    }

    /**
     * Resolves the direct owner of an entity when available.
     */
    @Nullable
    public static Entity resolveDirectOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        // Direct, root and root living owner resolution is all done by JjaJujutsucraftDataAccess;
        // the world argument is passed through for that lookup.
        return JjaJujutsucraftDataAccess.jjaResolveDirectOwner(world, entity);
    }

    /**
     * Resolves the root owner of an ownership chain.
     */
    @Nullable
    public static Entity resolveRootOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaResolveRootOwner(world, entity);
    }

    /**
     * Resolves the root living owner of an ownership chain.
     */
    @Nullable
    public static Entity resolveRootLivingOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        // Declared to return Entity, not LivingEntity, so callers must cast to use living-entity
        // members.
        return JjaJujutsucraftDataAccess.jjaResolveRootLivingOwner(world, entity);
    }

    public static String getTargetUuid(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetTargetUuid(entity);
    }

    public static double getTargetCount(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetTargetCount(entity);
    }

    public static void clearTargetUuid(@Nullable Entity entity) {
        JjaJujutsucraftDataAccess.jjaClearTargetUuid(entity);
    }

    /**
     * Same overload rule as setOwnerUuid: the static type of target picks the Entity or String
     * version, and a bare null is ambiguous.
     */
    public static void setTargetUuid(@Nullable Entity entity, @Nullable Entity target) {
        JjaJujutsucraftDataAccess.jjaSetTargetUuid(entity, target);
    }

    public static void setTargetUuid(@Nullable Entity entity, @Nullable String targetUuid) {
        JjaJujutsucraftDataAccess.jjaSetTargetUuid(entity, targetUuid);
    }

    public static void setTargetCount(@Nullable Entity entity, double targetCount) {
        // Target count is a double, matching what getTargetCount returns, not an int.
        JjaJujutsucraftDataAccess.jjaSetTargetCount(entity, targetCount);
    }

    public static void clearMobTarget(@Nullable Mob mob) {
        // Accepts only a Mob, unlike the neighbouring Entity-based target accessors.
        JjaJujutsucraftDataAccess.jjaClearMobTarget(mob);
    }

    public static double getFriendNum(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetFriendNum(entity);
    }

    public static void setFriendNum(@Nullable Entity entity, double friendNum) {
        JjaJujutsucraftDataAccess.jjaSetFriendNum(entity, friendNum);
    }

    public static double ensureFriendNum(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaEnsureFriendNum(entity);
    }

    public static double ensureFriendNum(@Nullable Entity entity, double preferredFriendNum) {
        // The preferredFriendNum value is passed on as is; how it is used is decided in
        // JjaJujutsucraftDataAccess.
        return JjaJujutsucraftDataAccess.jjaEnsureFriendNum(entity, preferredFriendNum);
    }

    public static double getFriendNumWorker(@Nullable Entity entity) {
        // The worker friend number is a separate value from the friend number, with its own getter
        // and setter.
        return JjaJujutsucraftDataAccess.jjaGetFriendNumWorker(entity);
    }

    public static void setFriendNumWorker(@Nullable Entity entity, double friendNumWorker) {
        JjaJujutsucraftDataAccess.jjaSetFriendNumWorker(entity, friendNumWorker);
    }

    /**
     * Checks whether the entity holds a domain flag.
     */
    public static boolean hasDomainFlag(@Nullable Entity entity) {
        // Domain flag, learn count and ownership checks are answered by JjaJujutsucraftDataAccess;
        // null handling follows that class.
        return JjaJujutsucraftDataAccess.jjaHasDomainFlag(entity);
    }

    /**
     * Reads the domain-learning counter.
     */
    public static double getDomainLearnCount(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetDomainLearnCount(entity);
    }

    /**
     * Checks whether the entity can own a domain.
     */
    public static boolean canOwnDomain(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaCanOwnDomain(entity);
    }

    /**
     * Reports whether the entity has a stored domain center.
     */
    public static boolean hasDomainCenter(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaHasDomainCenter(entity);
    }

    /**
     * Reads the stored domain center.
     */
    @Nullable
    public static Vec3 getDomainCenter(@Nullable Entity entity) {
        // May return null per its annotation, so test the result or call hasDomainCenter first.
        return JjaJujutsucraftDataAccess.jjaGetDomainCenter(entity);
    }

    /**
     * Stores the domain center.
     */
    public static void setDomainCenter(@Nullable Entity entity, @Nullable Vec3 center) {
        // center may be null per its annotation; whether a null acts like clearDomainCenter is
        // decided in JjaJujutsucraftDataAccess.
        JjaJujutsucraftDataAccess.jjaSetDomainCenter(entity, center);
    }

    /**
     * Clears the stored domain center.
     */
    public static void clearDomainCenter(@Nullable Entity entity) {
        JjaJujutsucraftDataAccess.jjaClearDomainCenter(entity);
    }

    /**
     * Reports whether the entity has a stored domain pattern origin.
     */
    public static boolean hasDomainPatternOrigin(@Nullable Entity entity) {
        // Pattern origin has the same has, get, set and clear calls as the domain center, each
        // going to its own JjaJujutsucraftDataAccess method.
        return JjaJujutsucraftDataAccess.jjaHasDomainPatternOrigin(entity);
    }

    /**
     * Reads the stored domain pattern origin.
     */
    @Nullable
    public static Vec3 getDomainPatternOrigin(@Nullable Entity entity) {
        return JjaJujutsucraftDataAccess.jjaGetDomainPatternOrigin(entity);
    }

    /**
     * Stores the domain pattern origin.
     */
    public static void setDomainPatternOrigin(@Nullable Entity entity, @Nullable Vec3 patternOrigin) {
        JjaJujutsucraftDataAccess.jjaSetDomainPatternOrigin(entity, patternOrigin);
    }

    /**
     * Clears the stored domain pattern origin.
     */
    public static void clearDomainPatternOrigin(@Nullable Entity entity) {
        JjaJujutsucraftDataAccess.jjaClearDomainPatternOrigin(entity);
    }

    @Nullable
    public static JujutsucraftModVariables.PlayerVariables getPlayerVariables(@Nullable Entity entity) {
        // Player-variable access goes to JjaJujutsucraftCompat instead of
        // JjaJujutsucraftDataAccess, and this method may return null.
        return JjaJujutsucraftCompat.jjaGetPlayerVariables(entity);
    }

    public static JujutsucraftModVariables.PlayerVariables resolvePlayerVariablesOrDefault(
        @Nullable JujutsucraftModVariables.PlayerVariables variables) {
        // Turns a possibly null PlayerVariables into a result declared without @Nullable, via
        // JjaJujutsucraftCompat.
        return JjaJujutsucraftCompat.jjaResolvePlayerVariablesOrDefault(variables);
    }

    public static JujutsucraftModVariables.PlayerVariables getPlayerVariablesOrDefault(@Nullable Entity entity) {
        // Entity-based counterpart of resolvePlayerVariablesOrDefault, also handled by
        // JjaJujutsucraftCompat.
        return JjaJujutsucraftCompat.jjaGetPlayerVariablesOrDefault(entity);
    }

    /**
     * Reads a player's fame value from the JujutsuCraft player variables.
     */
    public static double getPlayerFame(@Nullable Entity entity) {
        return JjaJujutsucraftCompat.jjaGetPlayerFame(entity);
    }

    /**
     * Reads the technique-usage counter from the JujutsuCraft player variables.
     */
    public static double getPlayerTechniqueUsedNumber(@Nullable Entity entity) {
        return JjaJujutsucraftCompat.jjaGetPlayerTechniqueUsedNumber(entity);
    }

    public static int getActiveCurseTechniqueId(@Nullable Entity entity) {
        // This Entity overload and the PlayerVariables overload below both go to
        // JjaJujutsucraftCompat; the latter works from variables already fetched.
        return JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(entity);
    }

    public static int getActiveCurseTechniqueId(@Nullable JujutsucraftModVariables.PlayerVariables variables) {
        return JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(variables);
    }

    /**
     * Checks whether the entity has the given JujutsuCraft curse technique.
     */
    public static boolean hasCurseTechnique(@Nullable Entity entity, int techniqueId) {
        return JjaJujutsucraftCompat.jjaHasCurseTechnique(entity, techniqueId);
    }

    public static boolean hasNeutralization(@Nullable LivingEntity entity) {
        // Takes a LivingEntity, narrower than the Entity accepted by hasCurseTechnique.
        return JjaJujutsucraftCompat.jjaHasNeutralization(entity);
    }

    public static double jjaGetCurrentSkillValue(@Nullable Entity entity) {
        // Going through getCurrentSkillValue rather than JjaJujutsucraftDataAccess means a change
        // to the unprefixed method reaches this name too.
        return getCurrentSkillValue(entity);
    }

    public static int jjaGetCurrentSkillId(@Nullable Entity entity) {
        return getCurrentSkillId(entity);
    }

    public static void jjaSetCurrentSkillValue(@Nullable Entity entity, double skillValue) {
        setCurrentSkillValue(entity, skillValue);
    }

    public static int jjaGetCopiedSkillId(@Nullable ItemStack stack) {
        return getCopiedSkillId(stack);
    }

    public static String jjaGetOwnerUuid(@Nullable Entity entity) {
        return getOwnerUuid(entity);
    }

    public static void jjaSetOwnerUuid(@Nullable Entity entity, @Nullable Entity owner) {
        // The forwarded call picks the Entity version of setOwnerUuid by the static type of owner,
        // mirroring the overload rule above.
        setOwnerUuid(entity, owner);
    }

    public static void jjaSetOwnerUuid(@Nullable Entity entity, @Nullable String ownerUuid) {
        setOwnerUuid(entity, ownerUuid);
    }

    public static void jjaSetOwnerNameData(@Nullable Entity entity, @Nullable String ownerName) {
        setOwnerNameData(entity, ownerName);
    }

    @Nullable
    public static Entity jjaResolveOwnerByUuid(@Nullable LevelAccessor world, @Nullable String ownerUuid) {
        return resolveOwnerByUuid(world, ownerUuid);
    }

    @Nullable
    public static Entity jjaResolveEntityByUuid(@Nullable LevelAccessor world, @Nullable String uuid) {
        return resolveEntityByUuid(world, uuid);
    }

    @Nullable
    public static Entity jjaResolveDirectOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        return resolveDirectOwner(world, entity);
    }

    @Nullable
    public static Entity jjaResolveRootOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        return resolveRootOwner(world, entity);
    }

    @Nullable
    public static Entity jjaResolveRootLivingOwner(@Nullable LevelAccessor world, @Nullable Entity entity) {
        return resolveRootLivingOwner(world, entity);
    }

    public static String jjaGetTargetUuid(@Nullable Entity entity) {
        return getTargetUuid(entity);
    }

    public static double jjaGetTargetCount(@Nullable Entity entity) {
        return getTargetCount(entity);
    }

    public static void jjaClearTargetUuid(@Nullable Entity entity) {
        clearTargetUuid(entity);
    }

    public static void jjaSetTargetUuid(@Nullable Entity entity, @Nullable Entity target) {
        setTargetUuid(entity, target);
    }

    public static void jjaSetTargetUuid(@Nullable Entity entity, @Nullable String targetUuid) {
        setTargetUuid(entity, targetUuid);
    }

    public static void jjaSetTargetCount(@Nullable Entity entity, double targetCount) {
        setTargetCount(entity, targetCount);
    }

    public static void jjaClearMobTarget(@Nullable Mob mob) {
        clearMobTarget(mob);
    }

    public static double jjaGetFriendNum(@Nullable Entity entity) {
        return getFriendNum(entity);
    }

    public static void jjaSetFriendNum(@Nullable Entity entity, double friendNum) {
        setFriendNum(entity, friendNum);
    }

    public static double jjaEnsureFriendNum(@Nullable Entity entity) {
        // Both ensureFriendNum forms are forwarded separately, keeping the one-argument and
        // preferred-value variants distinct.
        return ensureFriendNum(entity);
    }

    public static double jjaEnsureFriendNum(@Nullable Entity entity, double preferredFriendNum) {
        return ensureFriendNum(entity, preferredFriendNum);
    }

    public static double jjaGetFriendNumWorker(@Nullable Entity entity) {
        return getFriendNumWorker(entity);
    }

    public static void jjaSetFriendNumWorker(@Nullable Entity entity, double friendNumWorker) {
        setFriendNumWorker(entity, friendNumWorker);
    }

    public static boolean jjaHasDomainFlag(@Nullable Entity entity) {
        return hasDomainFlag(entity);
    }

    public static double jjaGetDomainLearnCount(@Nullable Entity entity) {
        return getDomainLearnCount(entity);
    }

    public static boolean jjaCanOwnDomain(@Nullable Entity entity) {
        return canOwnDomain(entity);
    }

    public static boolean jjaHasDomainCenter(@Nullable Entity entity) {
        return hasDomainCenter(entity);
    }

    @Nullable
    public static Vec3 jjaGetDomainCenter(@Nullable Entity entity) {
        // Can return null, passed straight from getDomainCenter.
        return getDomainCenter(entity);
    }

    public static void jjaSetDomainCenter(@Nullable Entity entity, @Nullable Vec3 center) {
        setDomainCenter(entity, center);
    }

    public static void jjaClearDomainCenter(@Nullable Entity entity) {
        clearDomainCenter(entity);
    }

    public static boolean jjaHasDomainPatternOrigin(@Nullable Entity entity) {
        return hasDomainPatternOrigin(entity);
    }

    @Nullable
    public static Vec3 jjaGetDomainPatternOrigin(@Nullable Entity entity) {
        return getDomainPatternOrigin(entity);
    }

    public static void jjaSetDomainPatternOrigin(@Nullable Entity entity, @Nullable Vec3 patternOrigin) {
        setDomainPatternOrigin(entity, patternOrigin);
    }

    public static void jjaClearDomainPatternOrigin(@Nullable Entity entity) {
        clearDomainPatternOrigin(entity);
    }

    @Nullable
    public static JujutsucraftModVariables.PlayerVariables jjaGetPlayerVariables(@Nullable Entity entity) {
        // Can return null, passed straight from getPlayerVariables.
        return getPlayerVariables(entity);
    }

    public static JujutsucraftModVariables.PlayerVariables jjaResolvePlayerVariablesOrDefault(
        @Nullable JujutsucraftModVariables.PlayerVariables variables) {
        return resolvePlayerVariablesOrDefault(variables);
    }

    public static JujutsucraftModVariables.PlayerVariables jjaGetPlayerVariablesOrDefault(@Nullable Entity entity) {
        return getPlayerVariablesOrDefault(entity);
    }

    public static double jjaGetPlayerFame(@Nullable Entity entity) {
        return getPlayerFame(entity);
    }

    public static double jjaGetPlayerTechniqueUsedNumber(@Nullable Entity entity) {
        return getPlayerTechniqueUsedNumber(entity);
    }

    public static int jjaGetActiveCurseTechniqueId(@Nullable Entity entity) {
        return getActiveCurseTechniqueId(entity);
    }

    public static int jjaGetActiveCurseTechniqueId(@Nullable JujutsucraftModVariables.PlayerVariables variables) {
        // Forwards the PlayerVariables overload; the parameter type binds it to the matching
        // unprefixed method.
        return getActiveCurseTechniqueId(variables);
    }

    public static boolean jjaHasCurseTechnique(@Nullable Entity entity, int techniqueId) {
        return hasCurseTechnique(entity, techniqueId);
    }

    public static boolean jjaHasNeutralization(@Nullable LivingEntity entity) {
        return hasNeutralization(entity);
    }

    private static boolean getBoolean(@Nullable Entity entity, String key) {
        // && stops at a null entity, giving false without calling getPersistentData.
        return entity != null && entity.getPersistentData().m_128471_(key);
    }

    private static double getDouble(@Nullable Entity entity, String key) {
        // A null entity yields 0.0D; otherwise the stored double under key is returned.
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(key);
    }

    private static void putDouble(@Nullable Entity entity, String key, double value) {
        // A null entity is ignored silently: nothing is written and no error is raised.
        if (entity != null) {
            entity.getPersistentData().m_128347_(key, value);
        }
    }

    private static String counterKey(int index) {
        // Rejects 0 and negatives before any lookup; there is no upper bound, so index 1 gives
        // cnt1 and Integer.MAX_VALUE gives cnt2147483647.
        if (index < 1) {
            throw new IllegalArgumentException("JujutsuCraft counter index must be >= 1");
        }
        return "cnt" + index;
    }
}
