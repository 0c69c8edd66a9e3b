/*
 * Around respawn, captureBodyItem stores the player's body item in a per-thread slot.
 * restoreBodyItemAndRefreshCursePower then takes it out, puts it back under set conditions, and
 * refreshes curse power. Both calls must run in that order on the same thread, and restore clears
 * the slot whether or not it restores anything.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class WhenRespawnProcedureHook {

    private static final ThreadLocal<ItemStack> JJA_CAPTURED_BODY_ITEM = new ThreadLocal<>();

    private WhenRespawnProcedureHook() {
    }

    public static void captureBodyItem(Entity entity) {
        JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        // Without player variables, the ItemStack constant is stored in place of a body item read.
        JJA_CAPTURED_BODY_ITEM.set(playerVariables == null ? ItemStack.f_41583_ : playerVariables.BodyItem.m_41777_());
    }

    public static void restoreBodyItemAndRefreshCursePower(Entity entity) {
        ItemStack capturedBodyItem = JJA_CAPTURED_BODY_ITEM.get();
        // The slot is cleared right after reading so a value cannot carry over into a later
        // respawn on this thread.
        JJA_CAPTURED_BODY_ITEM.remove();

        JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        if (playerVariables == null) {
            return;
        }

        if (shouldRestoreBodyItem(
                entity.getPersistentData().m_128471_("CursedSpirit"),
                resolveItemId(capturedBodyItem),
                playerVariables.BodyItem.m_41619_())) {
            playerVariables.BodyItem = capturedBodyItem.m_41777_();
        }
        JjaCurseEnergyApi.refreshPlayerCursePowerFormer(entity);
    }

    static boolean shouldRestoreBodyItem(
            boolean cursedSpirit,
            @Nullable ResourceLocation bodyItemId,
            boolean currentBodyItemEmpty) {
        // Restores only when the CursedSpirit flag is set, the current body item is empty, and the
        // captured item id is tracked. A null id from resolveItemId is passed to the tracking
        // check as is.
        return cursedSpirit && currentBodyItemEmpty && JjaCurseEnergyApi.isTrackedCursedSpiritBodyItem(bodyItemId);
    }

    @Nullable
    private static ResourceLocation resolveItemId(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }

        return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }
}
