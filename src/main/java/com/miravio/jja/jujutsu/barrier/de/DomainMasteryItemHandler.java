/*
 * Handles use of the master-domain-expansion item. A matching stack grants the player the first
 * advancement they lack, from one of two ordered lists chosen by
 * BarrierSettings.stagedDomainProgression(). ConsumableUseSupport then confirms consumption, a
 * cooldown of 5 is applied and a click sound plays through a command. The stack shrinks by one
 * only when consumption is confirmed; otherwise the don't-use message is shown.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.equipment.item.ConsumableUseSupport;
import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class DomainMasteryItemHandler {
    public static final ResourceLocation MASTERY_DOMAIN_EXPANSION_ID =
        ResourceLocation.fromNamespaceAndPath("jujutsucraft", "mastery_domain_expansion");
    public static final ResourceLocation JJC_MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID =
        ResourceLocation.fromNamespaceAndPath("jujutsucraft", "mastery_open_barrier_type_domain");
    public static final ResourceLocation JJC_ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID =
        ResourceLocation.fromNamespaceAndPath("jujutsucraft", "anti_open_barrier_type_domain");

    /**
     * Default order: a fresh player receives mastery_domain_expansion first, then the anti
     * open-barrier award, then the open-barrier mastery.
     */
    private static final List<ResourceLocation> ITEM_AWARD_ORDER = List.of(
        MASTERY_DOMAIN_EXPANSION_ID,
        JJC_ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID,
        JJC_MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID
    );
    /**
     * In staged progression, the two DomainExpansionProgression steps come between the base
     * mastery and the open-barrier awards.
     */
    private static final List<ResourceLocation> DOMAIN_PROGRESSION_ITEM_AWARD_ORDER = List.of(
        MASTERY_DOMAIN_EXPANSION_ID,
        DomainExpansionProgression.SUREHIT_SUREKILL_DOMAIN_ID,
        DomainExpansionProgression.SELECTIVE_SUREHIT_ID,
        JJC_ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID,
        JJC_MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID
    );

    private DomainMasteryItemHandler() {
    }

    public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemStack) {
        if (
            entity == null
            || itemStack == null
            || itemStack.m_41720_() != JjcItems.get(JjcItem.ITEM_MASTER_DOMAIN_EXPANSION)
        ) {
            return false;
        }
        // The award is granted here, before confirmation, so it stays granted even if
        // confirmConsumableUse later returns false; its result only decides whether consuming is
        // requested.
        boolean shouldConsume = awardNext(entity);
        boolean consume = ConsumableUseSupport.confirmConsumableUse(world, entity, shouldConsume);
        ConsumableUseSupport.applyCooldown(entity, itemStack, 5);
        EntityCommands.execute(
            entity,
            "playsound ui.button.click master @s"
        );
        if (consume) itemStack.m_41774_(1);
        else ConsumableUseSupport.displayDontUse(entity);
        // Returns true for any matching item, even when nothing was awarded, so the use counts as
        // handled.
        return true;
    }

    private static boolean awardNext(Entity entity) {
        // Non-server-player entities never receive awards and never request consumption.
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        // Only the first missing ID is tried. For example, a player holding the first two default
        // awards gets JJC_MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID. A player holding all of them falls
        // through to false, so the item is not used up.
        for (ResourceLocation advancementId : awardOrder()) {
            if (!PlayerAdvancementService.has(player, advancementId)) {
                return PlayerAdvancementService.award(player, advancementId);
            }
        }
        return false;
    }

    private static List<ResourceLocation> awardOrder() {
        return BarrierSettings.stagedDomainProgression() ? DOMAIN_PROGRESSION_ITEM_AWARD_ORDER : ITEM_AWARD_ORDER;
    }
}
