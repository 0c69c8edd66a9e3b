/*
 * Tracks, per Rozetsu player and per source entity, how much damage he has dealt and which
 * technique profile the source hit him with, and registers a snatched entry once both have
 * happened. recordDamage adds up damage and, when the 5% threshold is reached, registers any
 * profile recordTechniqueExperience queued earlier; recordTechniqueExperience registers at once if
 * the threshold is already met, else queues its profile. tryRegisterDomainSnatch needs neither
 * condition. Both maps live only in memory and are trimmed through forgetSource and forgetPlayer.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityTechniqueIds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * How Rozetsu learns a technique: after dealing at least 5% of a source's max health and having
 * been hit by its technique (in either order), or by catching it in his domain.
 */
public final class RozetsuSnatchAcquisition {
    private static final int ROZETSU_CURSE_TECHNIQUE_ID = 43;
    private static final double REQUIRED_DAMAGE_RATIO = 0.05D;
    /** Damage dealt by each Rozetsu player, per source. */
    private static final Map<UUID, Map<UUID, DamageProgress>> DAMAGE_PROGRESS = new HashMap<>();
    /** Techniques experienced before enough damage was dealt, per Rozetsu player and source. */
    private static final Map<UUID, Map<UUID, Profile>> PENDING_EXPERIENCE = new HashMap<>();

    private RozetsuSnatchAcquisition() {
    }

    /** Counts damage a Rozetsu player (or something he owns) deals to the target. */
    static void recordDamage(LivingEntity target, @Nullable Entity sourceEntity, float amount) {
        // Client-side calls and non-positive damage never count.
        if (target.m_9236_().m_5776_() || amount <= 0.0F) {
            return;
        }
        Entity owner = JjcEntityRelations.rootLivingOwner(target.m_9236_(), sourceEntity);
        // An attacker with no owner chain stands as its own root.
        Entity attacker = owner == null ? sourceEntity : owner;
        // Only a Rozetsu player at the root of the attack gets damage credited.
        if (!(attacker instanceof ServerPlayer player) || !hasRozetsuTechnique(player)) {
            return;
        }
        // Damage is summed across hits, but maxHealth is replaced with the target's current
        // effective max health on each hit. Example: hits of 3 and 4 on a target with 100 max
        // health give 7, which meets the threshold of 5.
        DamageProgress progress = DAMAGE_PROGRESS.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                .compute(target.m_20148_(), (ignored, current) -> new DamageProgress(
                        (current == null ? 0.0D : current.damage()) + amount,
                        BodyHealthAccess.getEffectiveMaxHealth(target)));
        // Every hit past the threshold calls tryRegisterPending again, which does nothing once the
        // queued profile has been taken.
        if (progress.isEnough()) {
            tryRegisterPending(player, target);
        }
    }

    /** Records the technique a Rozetsu player was hit by. */
    static void recordTechniqueExperience(LivingEntity target, @Nullable DamageSource damageSource) {
        // Here the damaged entity must itself be a Rozetsu player; other targets are ignored.
        if (target.m_9236_().m_5776_() || !(target instanceof ServerPlayer player) || !hasRozetsuTechnique(player)
                || damageSource == null) {
            return;
        }
        // Prefers m_7639_ and falls back to m_7640_ when it is null; m_7640_ is also passed to
        // resolveProfile as the direct entity.
        Entity sourceEntity = damageSource.m_7639_() == null ? damageSource.m_7640_() : damageSource.m_7639_();
        Entity owner = JjcEntityRelations.rootLivingOwner(target.m_9236_(), sourceEntity);
        Entity source = owner == null ? sourceEntity : owner;
        // Non-living sources and hits whose root is the player himself are dropped.
        if (!(source instanceof LivingEntity livingSource) || source.m_20148_().equals(player.m_20148_())) {
            return;
        }
        Profile profile = resolveProfile(livingSource, damageSource.m_7640_());
        if (!profile.isSnatchable()) {
            return;
        }
        // getOrDefault with an empty map reads without creating a per-player map for players who
        // have dealt no damage.
        DamageProgress progress = DAMAGE_PROGRESS.getOrDefault(player.m_20148_(), Map.of()).get(source.m_20148_());
        if (progress == null || !progress.isEnough()) {
            // A later hit from the same source replaces the queued profile, so only the latest
            // experience waits for the threshold.
            PENDING_EXPERIENCE.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                    .put(source.m_20148_(), profile);
            return;
        }
        register(player, livingSource, profile);
    }

    /** A target caught in the Rozetsu player's domain gives up its technique at once. */
    public static boolean tryRegisterDomainSnatch(@Nullable Entity owner, @Nullable Entity target) {
        // Domain snatches skip the damage and experience checks but still refuse dead, self,
        // friendly and non-Rozetsu cases.
        if (!(owner instanceof ServerPlayer player) || !(target instanceof LivingEntity livingTarget)
                || owner.m_9236_().m_5776_() || !livingTarget.m_6084_() || !hasRozetsuTechnique(player)
                || owner.m_20148_().equals(target.m_20148_()) || isFriendlySource(player, livingTarget)) {
            return false;
        }
        Profile profile = resolveProfile(livingTarget, null);
        // register runs only for a snatchable profile.
        return profile.isSnatchable() && register(player, livingTarget, profile);
    }

    /** Drops every damage record and pending experience about this source. */
    static void forgetSource(UUID sourceId) {
        // Removes the source from each player's map, leaving the per-player maps in place even if
        // they become empty.
        DAMAGE_PROGRESS.values().forEach(bySource -> bySource.remove(sourceId));
        PENDING_EXPERIENCE.values().forEach(bySource -> bySource.remove(sourceId));
    }

    /** Forgets everything a Rozetsu player was tracking. */
    static void forgetPlayer(UUID playerId) {
        DAMAGE_PROGRESS.remove(playerId);
        PENDING_EXPERIENCE.remove(playerId);
    }

    private static void tryRegisterPending(ServerPlayer player, LivingEntity source) {
        Map<UUID, Profile> pending = PENDING_EXPERIENCE.get(player.m_20148_());
        if (pending == null) {
            return;
        }
        Profile profile = pending.remove(source.m_20148_());
        // An emptied per-player map is removed so players with nothing queued hold no entry.
        if (pending.isEmpty()) {
            PENDING_EXPERIENCE.remove(player.m_20148_());
        }
        // The queued profile is removed whether or not it gets registered.
        if (profile != null && profile.isSnatchable()) {
            register(player, source, profile);
        }
    }

    private static boolean register(ServerPlayer player, LivingEntity source, Profile profile) {
        // Nothing is registered when the repository is unavailable or the same source already has
        // a matching profile among stored or active entries; register then returns false.
        if (!RozetsuStateRepository.isAvailable(player) || hasSameSnatch(player, source.m_20148_(), profile)) {
            return false;
        }
        // A type with no registry key is stored as an empty string.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
        RozetsuStateRepository.addOrUpdate(player, new RozetsuPlayerState.Entry(source.m_20148_(),
                source.m_5446_(), typeId == null ? "" : typeId.toString(),
                profile.curseTechniqueId(), profile.profileSkillId()));
        // Player state is synced after each successful registration.
        PlayerStates.sync(player);
        return true;
    }

    private static boolean hasSameSnatch(ServerPlayer player, UUID sourceId, Profile profile) {
        boolean stored = RozetsuStateRepository.entries(player).stream().anyMatch(entry ->
                entry.sourceId().equals(sourceId) && profile.matches(entry.curseTechniqueId(), entry.profileSkillId()));
        return stored || RozetsuStateRepository.activeEntries(player).stream().anyMatch(entry ->
                entry.sourceId().equals(sourceId) && profile.matches(entry.curseTechniqueId(), entry.profileSkillId()));
    }

    /**
     * The skill the direct attacker or the source is casting wins; otherwise the source's own
     * technique with no particular skill.
     */
    private static Profile resolveProfile(LivingEntity source, @Nullable Entity directEntity) {
        // A skill seen on the direct entity, such as a projectile, takes priority over the
        // source's own current skill.
        Profile direct = observedProfile(JjcTechniqueState.currentSkillId(directEntity));
        if (direct != null) {
            return direct;
        }
        Profile observed = observedProfile(JjcTechniqueState.currentSkillId(source));
        // With no usable skill seen, the source's technique id is used with skill 0, which the
        // Profile constructor then normalizes.
        return observed != null ? observed : new Profile(JjcEntityTechniqueIds.resolve(source), 0);
    }

    @Nullable
    private static Profile observedProfile(int skillId) {
        // Skill ids carry the technique in their hundreds: 1205 gives technique 12 with skill
        // 1205, while any id below 100 or in Rozetsu's own 43xx range gives no profile.
        if (skillId < 100 || skillId / 100 == ROZETSU_CURSE_TECHNIQUE_ID) {
            return null;
        }
        return new Profile(skillId / 100, skillId);
    }

    private static boolean isFriendlySource(ServerPlayer player, LivingEntity source) {
        String playerId = player.m_20149_();
        String sourceOwner = JjcEntityRelations.ownerUuid(source);
        // The source counts as friendly when the player owns it.
        if (playerId.equals(sourceOwner)) {
            return true;
        }
        double friendNumber = JjcEntityRelations.friendNumber(player);
        // A non-zero friend number of the player matching either the source's friend number or its
        // worker friend number also counts as friendly.
        if (friendNumber != 0.0D && (friendNumber == JjcEntityRelations.friendNumber(source)
                || friendNumber == JjcEntityRelations.friendWorkerNumber(source))) {
            return true;
        }
        String playerOwner = JjcEntityRelations.ownerUuid(player);
        // When the player himself has an owner, a source that is that owner or shares it counts as
        // friendly.
        return !playerOwner.isBlank() && (playerOwner.equals(source.m_20149_()) || playerOwner.equals(sourceOwner));
    }

    private static boolean hasRozetsuTechnique(ServerPlayer player) {
        return JjcPlayerStates.hasTechnique(player, ROZETSU_CURSE_TECHNIQUE_ID);
    }

    private record DamageProgress(double damage, double maxHealth) {
        boolean isEnough() {
            // Example: against 200 max health the threshold is 10 damage, so 9.5 is not enough and
            // 10 is.
            return damage >= maxHealth * REQUIRED_DAMAGE_RATIO;
        }
    }

    private record Profile(int curseTechniqueId, int profileSkillId) {
        private Profile {
            // Normalizing here means every Profile holds the catalog form of its skill id, which
            // matches relies on.
            profileSkillId = RozetsuTechniqueProfileCatalog.normalizeSkillId(curseTechniqueId, profileSkillId);
        }

        boolean isSnatchable() {
            // Technique 0 and Rozetsu's own technique can never be snatched.
            return curseTechniqueId != 0 && curseTechniqueId != ROZETSU_CURSE_TECHNIQUE_ID;
        }

        boolean matches(int otherCurseTechniqueId, int otherProfileSkillId) {
            // The stored skill id is normalized the same way before comparing, so entries saved in
            // another form still match.
            return curseTechniqueId == otherCurseTechniqueId
                    && profileSkillId == RozetsuTechniqueProfileCatalog.normalizeSkillId(otherCurseTechniqueId, otherProfileSkillId);
        }
    }
}
