/*
 * Decides whether an entity can observe souls, and whether an attack comes from such an entity
 * holding a usable Split Soul Katana. It also keeps a per-thread nesting depth that marks
 * soul-deformation attacks. Attack checks first resolve the source to its root living owner
 * through JjcEntityRelations, then require observation plus a matching effective main-hand item
 * from SoulEnvironment. SoulRecoveryCoordinator reads the depth when it records damage, so each
 * enter call must be paired with an exit call on the same thread.
 */
package com.miravio.jja.jujutsu.soul;

import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SoulObservationService {
    public static final ResourceLocation OBSERVATION_OF_THE_SOUL_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft",
                    "observation_of_the_soul");
    /**
     * Counts the nested enter calls on each thread, starting at 0.
     */
    private static final ThreadLocal<Integer> DEFORMATION_ATTACK_DEPTH =
            ThreadLocal.withInitial(() -> 0);

    private SoulObservationService() {
    }

    /**
     * A null entity cannot observe.
     */
    public static boolean canObserveSoul(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        // Only a ServerPlayer can qualify through the advancement. Any entity, players included,
        // also qualifies when m_6095_() matches the forge:soul_perception tag key.
        if (entity instanceof ServerPlayer player && SoulEnvironment.hasObservationAdvancement(player)) {
            return true;
        }

        return entity.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_,
                ResourceLocation.fromNamespaceAndPath("forge", "soul_perception")));
    }

    public static boolean isSplitSoulKatanaDamage(@Nullable DamageSource source) {
        return SoulAttackDamageSourceService.isObservedSplitSoulKatanaDamage(source);
    }

    /**
     * The attacker is the root living owner of attackSource when one exists, otherwise
     * attackSource itself; a non-living result fails. For a Player, the held katana only counts
     * while player.m_36335_().m_41519_ is false for that item.
     */
    public static boolean isObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
        LivingEntity attacker = resolveAttackingLivingEntity(attackSource);
        return attacker != null && canObserveSoul(attacker)
                && SoulEnvironment.hasEffectiveMainHandMatching(attacker, stack -> isUsableSplitSoulKatana(attacker, stack));
    }

    public static void enterSoulDeformationAttackContext() {
        // Until the matching exit, every damage recorded on this thread is also added to
        // Deformation.
        DEFORMATION_ATTACK_DEPTH.set(DEFORMATION_ATTACK_DEPTH.get() + 1);
    }

    public static void exitSoulDeformationAttackContext() {
        // The entry is removed when the depth reaches zero. An unmatched exit at depth 0 computes
        // -1 and also just removes it, so the depth never goes negative.
        int nextDepth = DEFORMATION_ATTACK_DEPTH.get() - 1;
        if (nextDepth <= 0) {
            DEFORMATION_ATTACK_DEPTH.remove();
        } else {
            DEFORMATION_ATTACK_DEPTH.set(nextDepth);
        }
    }

    static boolean isSoulDeformationAttackContext() {
        return DEFORMATION_ATTACK_DEPTH.get() > 0;
    }

    @Nullable
    private static LivingEntity resolveAttackingLivingEntity(@Nullable Entity sourceEntity) {
        // When rootLivingOwner returns null, the source entity itself is used instead.
        Entity rootOwner = sourceEntity == null ? null : JjcEntityRelations.rootLivingOwner(sourceEntity.m_9236_(), sourceEntity);
        Entity resolved = rootOwner != null ? rootOwner : sourceEntity;
        return resolved instanceof LivingEntity living ? living : null;
    }

    private static boolean isUsableSplitSoulKatana(LivingEntity entity, @Nullable ItemStack stack) {
        // Null stacks and stacks for which m_41619_() is true fail before the item comparison.
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == JjcItems.get(JjcItem.SPLIT_SOUL_KATANA)
                && !(entity instanceof Player player && player.m_36335_().m_41519_(stack.m_41720_()));
    }
}
