/*
 * Preserves a cursed spirit's body item across the respawn procedure and then refreshes its cursed
 * energy maximum. captureBodyItem must run before the procedure on the same thread and
 * restoreBodyItemAndRefreshCE after it. The capture is held in a ThreadLocal between the two
 * calls.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class WhenRespawnProcedureAdapter {
    private static final ThreadLocal<ItemStack> JJA_CAPTURED_BODY_ITEM = new ThreadLocal<>();

    private WhenRespawnProcedureAdapter() {
    }

    public static void captureBodyItem(Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.find(entity);
        // With no player variables, ItemStack.f_41583_ is stored, so restore always finds a stack
        // that was set by this call.
        JJA_CAPTURED_BODY_ITEM.set(vars == null ? ItemStack.f_41583_ : vars.BodyItem.m_41777_());
    }

    public static void restoreBodyItemAndRefreshCE(Entity entity) {
        ItemStack capturedBodyItem = JJA_CAPTURED_BODY_ITEM.get();
        // Cleared right after reading so one capture never carries into a later respawn on this
        // thread.
        JJA_CAPTURED_BODY_ITEM.remove();

        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.find(entity);
        if (vars != null) {
            if (shouldRestoreBodyItem(
                    JjcEntityState.isCursedSpirit(entity),
                    resolveItemId(capturedBodyItem),
                    vars.BodyItem.m_41619_()
            )) {
                // Restoration happens only when shouldRestoreBodyItem agrees, so a body item set
                // during respawn is never overwritten.
                vars.BodyItem = capturedBodyItem.m_41777_();
            }
            // Runs whenever variables exist, whether or not the item was restored.
            JjcCEAdapterSupport.refreshMaximum(entity);
        }
    }

    static boolean shouldRestoreBodyItem(boolean cursedSpirit, @Nullable ResourceLocation capturedBodyItemId, boolean currentBodyItemEmpty) {
        // All three must hold. For example, a cursed spirit whose body item is now empty gets its
        // tracked captured item back; a non-spirit never does.
        return cursedSpirit && currentBodyItemEmpty && JjcCEAdapterSupport.isTrackedCursedSpiritBodyItem(capturedBodyItemId);
    }

    @Nullable
    private static ResourceLocation resolveItemId(@Nullable ItemStack stack) {
        // Null, or a stack for which m_41619_ reports true, yields null instead of a registry id.
        return stack == null || stack.m_41619_() ? null : GameContentRegistry.id(stack.m_41720_());
    }
}
