/*
 * Rewrites or acts on status effects according to which cursed tool the effect's source holds in
 * its effective main hand, found through TwinnedBodyEffectiveMainHandService.hasMatching.
 * resolveAppliedEffect decides which effect instance is actually applied: with a Black Rope source
 * it drops the cancel-cursed-technique effect and pins Unstable to a fixed duration.
 * handleAttemptedEffect reacts to an attempted cancel-cursed-technique effect by cancelling the
 * target's technique charge, or, for an Inverted Spear of Heaven source, by also discarding ranged
 * ammo. No mutable state is kept between calls.
 */
package com.miravio.jja.jujutsu.ct.activation.disruption;

import com.miravio.jja.jujutsu.ct.activation.charge.TechniqueChargeInterruptionService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class CursedToolTechniqueDisruptionService {
    /**
     * Package-private; copyWithDuration sets every Unstable effect from a Black Rope source to
     * exactly this many ticks, whatever its original duration.
     */
    static final int BLACK_ROPE_UNSTABLE_DURATION_TICKS = 60;

    /**
     * Entity types in this tag count as ranged ammo, both as effect targets and when searching for
     * a target's owned ammo.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

    private CursedToolTechniqueDisruptionService() {}

    @Nullable
    public static MobEffectInstance resolveAppliedEffect(@Nullable Entity source, @Nullable MobEffectInstance effectInstance) {
        if (effectInstance == null) {
            return null;
        }
        if (isBlackRope(source) && isCancelCursedTechnique(effectInstance)) {
            return null;
        }
        return isBlackRope(source) && isUnstable(effectInstance)
                ? copyWithDuration(effectInstance, BLACK_ROPE_UNSTABLE_DURATION_TICKS)
                : effectInstance;
    }

    public static void handleAttemptedEffect(@Nullable Entity source, @Nullable LivingEntity target, @Nullable MobEffectInstance effectInstance) {
        // Does nothing for a null target or effect, when m_5776_ on the target's level is true, or
        // for any effect other than cancel-cursed-technique.
        if (target == null || effectInstance == null || target.m_9236_().m_5776_() || !isCancelCursedTechnique(effectInstance)) {
            return;
        }
        // An ammo target never has its charge cancelled; it is only discarded, and only when the
        // source holds the spear.
        if (isRangedAmmo(target)) {
            if (isInvertedSpearOfHeaven(source)) {
                discardLoadedEntity(target);
            }
            return;
        }
        // The charge is cancelled whatever tool the source holds; only the ammo cleanup depends on
        // the spear.
        TechniqueChargeInterruptionService.cancelCurrentTechniqueCharge(target);
        if (isInvertedSpearOfHeaven(source)) {
            discardOwnedRangedAmmo(target);
        }
    }

    public static boolean shouldBypassInfinity(@Nullable Entity source) {
        return TwinnedBodyEffectiveMainHandService.hasMatching(source,
                TwinnedBodyEffectiveMainHandService::isInfinityBypassTool);
    }

    private static void discardOwnedRangedAmmo(Entity owner) {
        // Outside a ServerLevel no entities are scanned or discarded.
        if (!(owner.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        String ownerUuid = owner.m_20149_();
        double ownerNameRanged = owner.getPersistentData().m_128459_("NameRanged");
        // Matches are collected first and discarded in a second loop, so nothing is removed while
        // the level's entities are being iterated.
        List<Entity> ownedRangedAmmo = new ArrayList<>();
        for (Entity candidate : serverLevel.m_8583_()) {
            // The owner itself and any entity not in the ammo tag are skipped.
            if (candidate == owner || !isRangedAmmo(candidate)) {
                continue;
            }
            boolean ownedByUuid = ownerUuid.equals(candidate.getPersistentData().m_128461_("OWNER_UUID"));
            // Ammo may instead be linked to its owner through a shared non-zero "NameRanged" id
            boolean ownedByNameRanged = ownerNameRanged != 0.0D
                    && ownerNameRanged == candidate.getPersistentData().m_128459_("NameRanged_ranged");
            if (ownedByUuid || ownedByNameRanged) {
                ownedRangedAmmo.add(candidate);
            }
        }
        for (Entity rangedAmmo : ownedRangedAmmo) {
            discardLoadedEntity(rangedAmmo);
        }
    }

    private static void discardLoadedEntity(Entity entity) {
        if (entity.m_6084_()) {
            entity.m_146870_();
        }
    }

    private static boolean isRangedAmmo(Entity entity) {
        return entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
    }

    private static boolean isCancelCursedTechnique(MobEffectInstance effectInstance) {
        return effectInstance.m_19544_() == JjcEffects.get(JjcEffect.CANCEL_CURSED_TECHNIQUE);
    }

    private static boolean isUnstable(MobEffectInstance effectInstance) {
        return effectInstance.m_19544_() == JjcEffects.get(JjcEffect.UNSTABLE);
    }

    private static boolean isInvertedSpearOfHeaven(@Nullable Entity source) {
        return isMainHandItem(source, JjcItems.get(JjcItem.INVERTED_SPEAR_OF_HEAVEN));
    }

    private static boolean isBlackRope(@Nullable Entity source) {
        return isMainHandItem(source, JjcItems.get(JjcItem.BLACK_ROPE));
    }

    private static boolean isMainHandItem(@Nullable Entity source, Item item) {
        // Compares by Item identity, so any stack of the given item matches, regardless of its
        // count or data.
        return TwinnedBodyEffectiveMainHandService.hasMatching(source,
                stack -> stack.m_41720_() == item);
    }

    private static MobEffectInstance copyWithDuration(MobEffectInstance effectInstance, int duration) {
        // Returns the same instance when the duration already matches; otherwise it builds a new
        // instance that keeps the original effect and its other four values and changes only the
        // duration.
        return effectInstance.m_19557_() == duration
                ? effectInstance
                : new MobEffectInstance(
                        Objects.requireNonNull(effectInstance.m_19544_()),
                        duration,
                        effectInstance.m_19564_(),
                        effectInstance.m_19571_(),
                        effectInstance.m_19572_(),
                        effectInstance.m_19575_());
    }
}
