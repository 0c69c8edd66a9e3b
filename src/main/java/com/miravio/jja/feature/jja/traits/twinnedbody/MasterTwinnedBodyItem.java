/*
 * A consumable item that grants the twinned-body trait once. On the server, a player who is not
 * yet marked gets marked, is awarded the jja:twinned_body advancement, has their tracking state
 * pushed to clients, and spends one item. A player who is already marked, or who is not a
 * ServerPlayer, gets the dont_use message and keeps the item. Both server-side paths first put the
 * item on a 5-tick cooldown and play a sound.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class MasterTwinnedBodyItem extends Item {
    private static final ResourceLocation TWINNED_BODY_ADVANCEMENT_ID = Objects.requireNonNull(
            ResourceLocation.fromNamespaceAndPath("jja", "twinned_body")
    );

    public MasterTwinnedBodyItem() {
        super(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    public UseAnim m_6164_(ItemStack itemStack) {
        return UseAnim.EAT;
    }

    public boolean m_5812_(ItemStack itemStack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack itemStack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.jja.item_master_twinned_body.description_0"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        // Only the server decides the outcome. The client hands the stack back untouched, so
        // marking, awarding and consuming happen once rather than on both sides.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(itemStack);
        }
        player.m_36335_().m_41524_(this, 5);
        player.m_5496_(SoundEvents.f_12490_.m_203334_(), 1.0F, 1.0F);
        // The mark check is the one-use guard: a second use falls through to the refusal message
        // below instead of re-awarding.
        if (player instanceof ServerPlayer serverPlayer
                && !TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player)) {
            // Marking comes before the sync, so the state sent to tracking clients already
            // includes the mark.
            TwinnedBodyRuntimeStateAccess.markTwinnedBody(serverPlayer);
            JjaPlayerProgressionApi.award(serverPlayer, TWINNED_BODY_ADVANCEMENT_ID);
            TwinnedBodySyncService.syncTrackingState(serverPlayer);
            // The stack shrinks by one only on this success path; the refusal path returns it
            // unchanged.
            itemStack.m_41774_(1);
            return InteractionResultHolder.m_19096_(itemStack);
        }
        player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), false);
        return InteractionResultHolder.m_19100_(itemStack);
    }
}
