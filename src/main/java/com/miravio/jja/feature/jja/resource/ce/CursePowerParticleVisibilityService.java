/*
 * Shows curse power as colored particles around nearby entities, sent to one server player at a
 * time. tickViewer runs the whole pass for a viewer each tick. It drops stale accumulator entries,
 * then adds orange Sukuna-targeted markers if the viewer counts as Sukuna. Unless the viewer has
 * Six Eyes without a blindfold, it then scans a cube around the viewer and turns each target's
 * curse power, effect level and color into one or two particle profiles. Each profile adds to a
 * fractional counter in one static map shared by all viewers, so rates below one particle per tick
 * still come out steadily over time.
 */
package com.miravio.jja.feature.jja.resource.ce;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.okkotsu.RikaManifestationRecoveryRules;
import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesBlindfoldRules;
import com.miravio.jja.feature.jja.traits.sixeyes.network.JjaSukunaTargetedParticleMarkerMessage;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade01Entity;
import net.mcreator.jujutsucraft.entity.JogoEntity;
import net.mcreator.jujutsucraft.entity.KashimoHajimeEntity;
import net.mcreator.jujutsucraft.entity.MahitoEntity;
import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.NueEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaEntity;
import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.entity.RozetsuEntity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiEntity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static state and methods, so every viewer on the server shares the accumulator map
 * below.
 */
public final class CursePowerParticleVisibilityService {
    /**
     * Scales a profile's base sample count into particles per tick. For example, 2 base samples
     * give 0.05 per tick, which is one particle every 20 ticks.
     */
    private static final double AMBIENT_VISIBILITY_AMOUNT_SCALE = 0.025;

    /**
     * Half the side of the scan cube. The box is built from the viewer's position inflated by this
     * amount, so it spans 32 blocks on each axis.
     */
    private static final double SCAN_RADIUS = 16;

    /**
     * Samples per base loop before the amount multiplier is applied.
     */
    private static final int BASE_PARTICLE_SAMPLES = 2;

    /**
     * Passed through resolveLevelStrength, so each Rika profile gets level strength 21.
     */
    private static final int RIKA_STRENGTH_AMPLIFIER = 20;

    private static final double RIKA_PARTICLE_AMOUNT = 1;

    /**
     * An accumulator entry whose last update is more than this many ticks older than the current
     * game time is removed, and its leftover fraction is lost.
     */
    private static final long ACCUMULATOR_STALE_TICKS = 40;

    /**
     * Pending fractional sample counts, one per viewer, target entity id, color and
     * Sukuna-targeted flag. Each entry is rewritten with the current game time whenever its
     * profile is spawned.
     */
    private static final Map<ParticleAccumulatorKey, ParticleAccumulatorState> PARTICLE_ACCUMULATORS = new ConcurrentHashMap<>();

    /**
     * Substrings matched against an entity type's registry path. Any path containing one of them
     * counts as a shikigami, unless it is a cursed spirit path.
     */
    private static final List<String> SHIKIGAMI_PATH_HINTS = List.of(
            "shikigami",
            "divine_dog",
            "nue",
            "great_serpent",
            "round_deer",
            "max_elephant",
            "piercing_ox",
            "tiger_funeral",
            "merged_beast_agito",
            "mahoraga",
            "toad",
            "rabbit_escape",
            "moon_dregs",
            "sea_serpent",
            "bathynomus_giganteus",
            "garuda",
            "tsuchigumo"
    );

    /**
     * Not instantiable; all access goes through the static methods.
     */
    private CursePowerParticleVisibilityService() {
    }

    /**
     * Entry point per viewer tick. It does nothing for non-server players or players outside a
     * ServerLevel.
     */
    public static void tickViewer(Entity entity) {
        if (!(entity instanceof ServerPlayer viewer) || !(viewer.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        var viewerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(viewer);
        // Viewers with the Maki technique in either slot see no particles at all. They also return
        // before stale cleanup runs.
        if (isViewerBlindToCursePower(viewerVariables)) {
            return;
        }
        long gameTime = level.m_46467_();
        // Cleanup runs before any spawning, so entries touched in this tick are never removed by
        // it.
        cleanupStaleAccumulators(gameTime);

        Vec3 center = viewer.m_20182_();
        // The Sukuna pass runs before the Six Eyes check, so a Sukuna viewer with Six Eyes still
        // receives the targeted markers.
        if (com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService.isEffectiveSukuna(viewer)) {
            spawnSukunaTargetedParticles(viewer, level, center, gameTime);
        }
        // Six Eyes through either the flag or the mob effect ends the ambient scan here, unless a
        // blindfold is equipped. With a blindfold the viewer falls through to the normal scan.
        if (hasSixEyesVisibility(viewerVariables.FlagSixEyes, viewer.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get()))
                && !SixEyesBlindfoldRules.hasBlindfoldEquipped(viewer)) {
            return;
        }
        // The predicate accepts every entity, including players and item entities. Filtering
        // happens later in resolveProfiles.
        List<Entity> targets = level.m_6443_(Entity.class, new AABB(center, center).m_82400_(SCAN_RADIUS), target -> true);
        for (Entity target : targets) {
            if (target == viewer) {
                continue;
            }
            for (ParticleProfile profile : resolveProfiles(target)) {
                spawnProfile(viewer, target, profile, gameTime);
            }
            // Only player targets get Rika profiles, one per recovering Rika they own. A count of
            // zero spawns nothing.
            if (target instanceof Player) {
                spawnRikaProfile(viewer, target, RikaManifestationRecoveryRules.countOwnedRecoveringRika(target), gameTime);
            }
        }
    }

    static double ambientVisibilityAmountScale() {
        return AMBIENT_VISIBILITY_AMOUNT_SCALE;
    }

    /**
     * Turns an effect amplifier into a level. Amplifier 0 gives 1.0 and 20 gives 21.0, while a
     * negative amplifier gives 0.
     */
    static double resolveLevelStrength(int amplifier) {
        return amplifier < 0 ? 0.0D : (double) amplifier + 1.0D;
    }

    /**
     * Each 16 levels adds a loop, with at least one loop. Strength 21 rounds 1.3125 to 1 loop, so
     * amount 1 gives 2 samples and amount 4 gives 8. The result is never below 1.
     */
    static int resolveBaseParticleSampleCount(double levelStrength, double amount) {
        double baseLoops = Math.max(Math.round(levelStrength / 16.0D), 1L);
        return (int) Math.max(Math.round(baseLoops * BASE_PARTICLE_SAMPLES * amount), 1L);
    }

    static AccumulatorTickResult accumulateVisibleParticleSamples(
            double pendingSamples,
            int baseParticleSamples,
            double amountScale
    ) {
        // With no base samples or no scale, nothing becomes visible and the pending value is only
        // clamped at zero, without being increased.
        if (baseParticleSamples <= 0 || amountScale <= 0.0D) {
            return new AccumulatorTickResult(0, Math.max(pendingSamples, 0.0D));
        }
        // Adds this tick's share to what was left over. Pending 0.15 plus 8 × 0.025 gives 0.35, so
        // no particle yet.
        double updatedPendingSamples = Math.max(pendingSamples, 0.0D) + ((double) baseParticleSamples * amountScale);
        // The whole part is emitted and the fraction is carried forward. For example, 1.05 gives 1
        // visible sample and keeps 0.05 pending.
        int visibleSamples = (int) Math.floor(updatedPendingSamples);
        return new AccumulatorTickResult(visibleSamples, updatedPendingSamples - (double) visibleSamples);
    }

    /**
     * Cursed spirit paths are rejected before the hints are checked, so a path containing both
     * "cursed_spirit" and a hint such as "toad" is not a shikigami.
     */
    static boolean isShikigamiPath(@Nullable String entityPath) {
        if (entityPath == null || entityPath.isBlank() || isCursedSpiritPath(entityPath)) {
            return false;
        }
        for (String hint : SHIKIGAMI_PATH_HINTS) {
            if (entityPath.contains(hint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches either spelling anywhere in the path. Null or blank paths never match.
     */
    static boolean isCursedSpiritPath(@Nullable String entityPath) {
        return entityPath != null
                && !entityPath.isBlank()
                && (entityPath.contains("cursed_spirit") || entityPath.contains("cursedspirit"));
    }

    /**
     * An item entity qualifies only when its stack is the Sukuna finger item, and it returns
     * before the type checks. Other entities qualify as the grade 01 cursed spirit class or by
     * that exact registry path.
     */
    public static boolean isSukunaTargetedParticleTarget(@Nullable Entity target) {
        if (target == null) {
            return false;
        }
        if (target instanceof ItemEntity itemEntity) {
            return itemEntity.m_32055_().m_150930_(JujutsucraftModItems.SUKUNA_FINGER.get());
        }
        return target instanceof CursedSpiritGrade01Entity || isSukunaTargetedParticleTargetPath(resolveEntityPath(target));
    }

    static boolean isSukunaTargetedParticleTargetPath(@Nullable String entityPath) {
        return "cursed_spirit_grade_01".equals(entityPath);
    }

    /**
     * Picks the particle colors in priority order. An enhanced owned cursed spirit with an owner
     * color shows its base color (or its current color) plus the owner's color as a second color.
     * An owned shikigami shows only the owner's color. Everything else shows its current color.
     * For example, base BLUE with owner RED gives primary BLUE and secondary RED. A null primary
     * means no particles.
     */
    static ColorPlan resolveColorPlan(
            @Nullable CEColorName currentColor,
            @Nullable CEColorName baseColor,
            @Nullable CEColorName ownerColor,
            boolean ownedShikigami,
            boolean enhancedOwnedCursedSpirit
    ) {
        if (enhancedOwnedCursedSpirit && ownerColor != null) {
            CEColorName primary = baseColor != null ? baseColor : currentColor;
            if (primary != null) {
                return new ColorPlan(primary, ownerColor);
            }
            return new ColorPlan(ownerColor, null);
        }
        if (ownedShikigami && ownerColor != null) {
            return new ColorPlan(ownerColor, null);
        }
        if (currentColor == null) {
            return new ColorPlan(null, null);
        }
        return new ColorPlan(currentColor, null);
    }

    static double rikaParticleAmount() {
        return RIKA_PARTICLE_AMOUNT;
    }

    /**
     * Treats the viewer as blind when either technique slot holds the Maki curse technique.
     */
    private static boolean isViewerBlindToCursePower(net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables) {
        return CursePowerScalingRules.isMakiCurseTechnique(playerVariables.PlayerCurseTechnique)
                || CursePowerScalingRules.isMakiCurseTechnique(playerVariables.PlayerCurseTechnique2);
    }

    static boolean hasSixEyesVisibility(boolean hasSixEyesFlag, boolean hasSixEyesEffect) {
        return hasSixEyesEffect || hasSixEyesFlag;
    }

    /**
     * Returns nothing for targets without visible curse power or without a primary color.
     * Otherwise it returns one profile, or two when the color plan has a secondary color. Both
     * share the same strength and amount.
     */
    private static List<ParticleProfile> resolveProfiles(Entity target) {
        // Variables are read for every target, players or not. Fields on them are only used for
        // player targets, since the entity checks take the other branch.
        var playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(target);
        if (hasNoVisibleCursePower(target, playerVariables)) {
            return List.of();
        }

        double levelStrength = resolveStrengthLevel(target);
        double amount = resolveAmount(target, playerVariables);
        if (amount <= 0.0D) {
            return List.of();
        }
        ColorPlan colorPlan = resolveTargetColorPlan(target, playerVariables);
        if (colorPlan.primary() == null) {
            return List.of();
        }
        List<ParticleProfile> profiles = new ArrayList<>();
        profiles.add(new ParticleProfile(levelStrength, amount, colorPlan.primary()));
        if (colorPlan.secondary() != null) {
            profiles.add(new ParticleProfile(levelStrength, amount, colorPlan.secondary()));
        }
        return profiles;
    }

    private static double resolveStrengthLevel(Entity target) {
        // Level strength comes only from this vanilla mob effect on a living target. Without it,
        // the strength is 0, which yields one base loop and zero particle speed.
        if (target instanceof LivingEntity livingEntity && livingEntity.m_21023_(MobEffects.f_19600_)) {
            return resolveLevelStrength(livingEntity.m_21124_(MobEffects.f_19600_).m_19564_());
        }
        return 0.0D;
    }

    /**
     * Sets the particle multiplier: 4 for an effective Sukuna, 2 for the Okkotsu family and 1
     * otherwise. This gives 8, 4 or 2 base samples at low strength.
     */
    private static double resolveAmount(Entity target, net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables) {
        if (com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService.isEffectiveSukuna(target)) {
            return 4.0D;
        }
        if (isOkkotsuFamily(target, playerVariables)) {
            return 2.0D;
        }
        return 1.0D;
    }

    /**
     * Color sources are tried in order: the item color, then a particle owner other than the
     * target itself, then orange for an effective Sukuna, then the root owner and path rules.
     */
    private static ColorPlan resolveTargetColorPlan(
            Entity target,
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables
    ) {
        CEColorName itemColor = CEColorService.resolveItemColorName(target);
        if (itemColor != null) {
            return new ColorPlan(itemColor, null);
        }
        Entity particleOwner = CEColorService.resolveParticleOwner(target, null);
        // When a distinct particle owner exists, only the owner's current color is used. A null
        // there ends in no profiles rather than falling through to the later rules.
        if (particleOwner != null && particleOwner != target) {
            CEColorName ownerColor = resolveOwnerColorName(particleOwner);
            return new ColorPlan(ownerColor, null);
        }
        if (com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService.isEffectiveSukuna(target)) {
            return new ColorPlan(CEColorName.ORANGE, null);
        }

        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootOwner(target.m_9236_(), target);
        String entityPath = resolveEntityPath(target);
        // Ownership means a root owner was resolved. Path hints then decide between the shikigami
        // and the enhanced cursed spirit branches of resolveColorPlan.
        boolean ownedShikigami = owner != null && isShikigamiPath(entityPath);
        boolean enhancedOwnedCursedSpirit = owner != null && isCursedSpiritPath(entityPath)
                && JjaTechniqueApi.hasSummonEnhancementMarker(target);
        CEColorName currentColor = resolveCurrentColorName(target, playerVariables);
        CEColorName baseColor = resolveBaseColorName(target, playerVariables);
        CEColorName ownerColor = resolveOwnerColorName(owner);
        return resolveColorPlan(currentColor, baseColor, ownerColor, ownedShikigami, enhancedOwnedCursedSpirit);
    }

    @Nullable
    private static CEColorName resolveCurrentColorName(
            Entity target,
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables
    ) {
        // Falls back to the technique and entity-type rules when the color service has no current
        // color.
        CEColorName colorName = CEColorService.resolveCurrentColorName(target);
        return colorName != null ? colorName : resolveFallbackColorName(target, playerVariables);
    }

    @Nullable
    private static CEColorName resolveBaseColorName(
            Entity target,
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables
    ) {
        // The base color id goes through fromId, and the fallback applies when that yields null.
        CEColorName colorName = CEColorName.fromId(CEColorService.resolveBaseColor(target));
        return colorName != null ? colorName : resolveFallbackColorName(target, playerVariables);
    }

    @Nullable
    private static CEColorName resolveOwnerColorName(@Nullable Entity owner) {
        // Uses the owner's own variables, so a player owner's techniques drive the fallback color.
        return owner == null
                ? null
                : resolveCurrentColorName(owner, JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(owner));
    }

    @Nullable
    private static CEColorName resolveFallbackColorName(
            Entity target,
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables
    ) {
        // For players, the checks below use the two technique slots. For other entities, the same
        // checks use the entity class instead.
        double firstTechnique = playerVariables.PlayerCurseTechnique;
        double secondTechnique = playerVariables.PlayerCurseTechnique2;
        if (isOkkotsuFamily(target, playerVariables)) {
            return CEColorName.RED;
        }
        // The ternary binds after the ||, so players are tested only on technique 7 and
        // non-players only on the three entity classes.
        if (target instanceof Player ? firstTechnique == 7.0D || secondTechnique == 7.0D
                : target instanceof KashimoHajimeEntity || target instanceof NueEntity || target instanceof MergedBeastAgitoEntity) {
            return CEColorName.BLUE;
        }
        // Checks technique ids 4, 15 and 43 in either slot for players, and the Rozetsu, Jogo and
        // Mahito classes for others.
        if (target instanceof Player ? firstTechnique == 4.0D || secondTechnique == 4.0D
                || firstTechnique == 15.0D || secondTechnique == 15.0D
                || firstTechnique == 43.0D || secondTechnique == 43.0D
                : target instanceof RozetsuEntity || target instanceof RozetsuShikigamiEntity
                || target instanceof RozetsuShikigamiVesselEntity || target instanceof JogoEntity
                || target instanceof MahitoEntity) {
            return CEColorName.PURPLE;
        }
        // Players can only reach these two checks and fail them, so a player with no matching
        // technique ends up BLUE.
        if (target instanceof CursedSpiritGrade01Entity) {
            return CEColorName.ORANGE;
        }
        if (target instanceof RoundDeerEntity) {
            return CEColorName.GREEN;
        }
        return CEColorName.BLUE;
    }

    private static boolean isOkkotsuFamily(Entity target, net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables) {
        double firstTechnique = playerVariables.PlayerCurseTechnique;
        double secondTechnique = playerVariables.PlayerCurseTechnique2;
        // A player is in the family when technique 5 is in either slot. Any other entity is in it
        // when it is one of the four listed Okkotsu or Rika classes.
        return target instanceof Player ? firstTechnique == 5.0D || secondTechnique == 5.0D
                : target instanceof OkkotsuYutaEntity || target instanceof RikaEntity
                || target instanceof OkkotsuYutaCullingGameEntity || target instanceof Rika2Entity;
    }

    private static String resolveEntityPath(Entity target) {
        // An unregistered entity type yields an empty path, which every path rule here treats as
        // no match.
        var key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        return key == null ? "" : key.m_135815_();
    }

    /**
     * A player with curse power exactly 0 shows nothing. Non-players tagged forge:no_curse_power,
     * and item entities whose stack is not in forge:cursed_tool, show nothing either. All other
     * entities pass.
     */
    private static boolean hasNoVisibleCursePower(Entity target, net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVariables) {
        if (target instanceof Player) {
            return playerVariables.PlayerCursePower == 0.0D;
        }
        if (target.m_6095_().m_204039_(noCursePowerEntityType())) {
            return true;
        }
        return target instanceof ItemEntity itemEntity && !itemEntity.m_32055_().m_204117_(cursedToolItem());
    }

    private static void spawnRikaProfile(ServerPlayer viewer, Entity target, int rikaCount, long gameTime) {
        // Every Rika profile uses the same key of viewer, target, RED and not targeted, and so
        // does any red main profile of that target. Each call in a tick adds its 0.05 share to one
        // pending count, so n Rika roughly multiply the red rate by n.
        for (int index = 0; index < rikaCount; index++) {
            // Each recovering Rika adds a red particle profile on her owner.
            spawnProfile(viewer, target, new ParticleProfile(resolveLevelStrength(RIKA_STRENGTH_AMPLIFIER),
                    rikaParticleAmount(), CEColorName.RED), gameTime);
        }
    }

    private static void spawnProfile(ServerPlayer viewer, Entity target, ParticleProfile profile, long gameTime) {
        spawnProfile(viewer, target, profile, gameTime, false);
    }

    /**
     * Reads the pending count for this key, starting from 0 when absent, and stores the updated
     * remainder with the current tick. It then emits only the whole samples.
     */
    private static void spawnProfile(ServerPlayer viewer, Entity target, ParticleProfile profile, long gameTime, boolean sukunaTargeted) {
        int baseSamples = resolveBaseParticleSampleCount(profile.levelStrength(), profile.amount());
        var key = new ParticleAccumulatorKey(viewer.m_20148_(), target.m_19879_(), profile.color(), sukunaTargeted);
        var state = PARTICLE_ACCUMULATORS.getOrDefault(key, new ParticleAccumulatorState(0.0D, gameTime));
        var tickResult = accumulateVisibleParticleSamples(state.pendingSamples(), baseSamples, ambientVisibilityAmountScale());
        PARTICLE_ACCUMULATORS.put(key, new ParticleAccumulatorState(tickResult.pendingSamples(), gameTime));
        int visibleSamples = tickResult.visibleSamples();
        for (int index = 0; index < visibleSamples; index++) {
            // Each particle lands at a random point inside the target's width on x and z, centered
            // on its position, and anywhere from its feet to the top of its height.
            double x = target.m_20185_() + target.m_20205_() * (Math.random() - 0.5D);
            double y = target.m_20186_() + target.m_20206_() * Math.random();
            double z = target.m_20189_() + target.m_20205_() * (Math.random() - 0.5D);
            // Speed grows with strength and amount. At strength 2 and amount 4 it ranges up to
            // 0.125, and at strength 0 it is always 0.
            double speed = (profile.levelStrength() / 64.0D) * profile.amount() * Math.random();
            var particle = resolveParticle(profile.color());
            if (sukunaTargeted) {
                sendSukunaTargetedParticle(viewer, particle, x, y, z, speed);
            } else {
                // Sends a single particle with 0.1 spread to this viewer only, without the
                // long-distance flag.
                viewer.m_284548_().m_8624_(viewer, particle, false, x, y, z, 1, 0.1D, 0.1D, 0.1D, speed);
            }
        }
    }

    /**
     * The Sukuna scan uses a radius widened by the Six Eyes distance service, and only qualifying
     * targets are returned by the query.
     */
    private static void spawnSukunaTargetedParticles(ServerPlayer viewer, ServerLevel level, Vec3 center, long gameTime) {
        double radius = SixEyesCursePowerParticleDistanceService.extendVisibleCursePowerParticleScanRadius(SCAN_RADIUS);
        List<Entity> targets = level.m_6443_(
                Entity.class,
                new AABB(center, center).m_82400_(radius),
                CursePowerParticleVisibilityService::isSukunaTargetedParticleTarget
        );
        for (Entity target : targets) {
            if (target == viewer) {
                continue;
            }
            // Item entities such as Sukuna fingers always use strength 0. Living targets use the
            // same effect level as the normal scan.
            double levelStrength = target instanceof ItemEntity ? 0.0D : resolveStrengthLevel(target);
            // The targeted flag puts these orange particles under a separate accumulator key from
            // any orange ambient profile of the same target.
            spawnProfile(viewer, target, new ParticleProfile(levelStrength, 1.0D, CEColorName.ORANGE), gameTime, true);
        }
    }

    private static void sendSukunaTargetedParticle(
            ServerPlayer viewer,
            net.minecraft.core.particles.ParticleOptions particle,
            double x,
            double y,
            double z,
            double speed
    ) {
        // If the particle type has no registry id, neither the marker nor the particle is sent.
        ResourceLocation particleId = ForgeRegistries.PARTICLE_TYPES.getKey(particle.m_6012_());
        if (particleId == null) {
            return;
        }
        // The marker message goes out before the particle, carrying the same type id and position.
        JjaPacketSenders.sendToPlayer(viewer, new JjaSukunaTargetedParticleMarkerMessage(particleId, x, y, z));
        // The scope is open only around this one send, and the finally clears it even if sending
        // throws.
        SixEyesCursePowerParticleDistanceService.enterSukunaTargetedParticleScope();
        try {
            viewer.m_284548_().m_8624_(viewer, particle, false, x, y, z, 1, 0.1D, 0.1D, 0.1D, speed);
        } finally {
            SixEyesCursePowerParticleDistanceService.clearSukunaTargetedParticleScope();
        }
    }

    private static void cleanupStaleAccumulators(long gameTime) {
        // Removes entries of every viewer, not just the current one, based on this level's game
        // time.
        PARTICLE_ACCUMULATORS.entrySet().removeIf(entry -> gameTime - entry.getValue().lastSeenGameTime() > ACCUMULATOR_STALE_TICKS);
    }

    /**
     * Each color maps to its own curse power particle.
     */
    private static net.minecraft.core.particles.ParticleOptions resolveParticle(CEColorName color) {
        return color.cursePowerParticle();
    }

    private static TagKey<EntityType<?>> noCursePowerEntityType() {
        // Entity type tag forge:no_curse_power. Types in it never show ambient particles.
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power"));
    }

    private static TagKey<Item> cursedToolItem() {
        // Item tag forge:cursed_tool. Only dropped items in it show ambient particles.
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool"));
    }

    /**
     * A null primary means no profile, and a non-null secondary adds a second profile of that
     * color.
     */
    record ColorPlan(@Nullable CEColorName primary, @Nullable CEColorName secondary) {
    }

    /**
     * Whole particles to emit this tick, plus the fractional remainder to store.
     */
    record AccumulatorTickResult(int visibleSamples, double pendingSamples) {
    }

    private record ParticleProfile(double levelStrength, double amount, CEColorName color) {
    }

    /**
     * The entity id is the target's runtime id, while the viewer is keyed by UUID.
     */
    private record ParticleAccumulatorKey(UUID viewerId, int targetEntityId, CEColorName color, boolean sukunaTargeted) {
    }

    /**
     * lastSeenGameTime is the tick of the last update and drives stale cleanup.
     */
    private record ParticleAccumulatorState(double pendingSamples, long lastSeenGameTime) {
    }
}
