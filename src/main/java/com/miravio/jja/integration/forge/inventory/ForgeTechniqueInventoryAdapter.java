/*
 * Gives the technique inventory code read and write access to a player's item-handler capability.
 * snapshot runs each slot's stack through m_41777_ and returns the results as an unmodifiable
 * list, or an empty list when the player has no item handler. mutate walks every slot of a
 * modifiable handler and hands each stack to the caller's function. It writes back only the slots
 * reported as changed, and afterwards calls m_6596_ on the m_150109_ result once if anything was
 * written.
 */
package com.miravio.jja.integration.forge.inventory;

import com.miravio.jja.jujutsu.ct.inventory.TechniqueInventoryAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

public final class ForgeTechniqueInventoryAdapter implements TechniqueInventoryAccess.Access {
    @Override
    public List<ItemStack> snapshot(Player player) {
        Objects.requireNonNull(player, "player");
        // The capability is looked up with a null side. A player exposing no item handler yields
        // List.of(), so callers see zero slots rather than null.
        return player.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .resolve()
                .map(ForgeTechniqueInventoryAdapter::copyStacks)
                .orElseGet(List::of);
    }

    @Override
    public void mutate(ServerPlayer player, Function<ItemStack, TechniqueInventoryAccess.StackMutation> mutation) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(mutation, "mutation");
        // Handlers that are not IItemHandlerModifiable are skipped without notice: the mutation
        // function is never called and no slot changes.
        player.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .resolve()
                .filter(IItemHandlerModifiable.class::isInstance)
                .map(IItemHandlerModifiable.class::cast)
                .ifPresent(handler -> mutate(player, handler, mutation));
    }

    private static List<ItemStack> copyStacks(IItemHandler handler) {
        List<ItemStack> stacks = new ArrayList<>(handler.getSlots());
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            stacks.add(handler.getStackInSlot(slot).m_41777_());
        }
        // List.copyOf freezes the result, so callers cannot add or remove entries. It also rejects
        // null elements.
        return List.copyOf(stacks);
    }

    private static void mutate(
            ServerPlayer player,
            IItemHandlerModifiable handler,
            Function<ItemStack, TechniqueInventoryAccess.StackMutation> mutation) {
        boolean changed = false;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            TechniqueInventoryAccess.StackMutation result =
                    Objects.requireNonNull(mutation.apply(handler.getStackInSlot(slot).m_41777_()), "stack mutation result");
            if (!result.changed()) {
                continue;
            }
            // The returned stack also goes through m_41777_ before it is stored; slots reported
            // unchanged are never touched.
            handler.setStackInSlot(slot, result.stack().m_41777_());
            changed = true;
        }
        // Checked once after the loop, so m_6596_ runs at most one time per call and not at all
        // when no slot changed.
        if (changed) {
            player.m_150109_().m_6596_();
        }
    }
}
