/*
 * Gives server code access to a player's Rika storage and to copied cursed technique items.
 * tryOpen requires the technique modifier to be held, the target to be a Rika entity, and the
 * target's persistent OWNER_UUID string to equal the player's UUID before it opens the menu over
 * the shared saved data. The lookup and consume methods search the player's main inventory, armor
 * and offhand first and the Rika storage last, so a stack the player carries is found or used
 * before a stored one.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueSkillResolver;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

public final class OkkotsuRikaInventoryService {

    static final String RIKA_TITLE = "里香";
    static final String RIKA2_TITLE = "リカ";
    private static final String KEY_OWNER_UUID = "OWNER_UUID";

    private OkkotsuRikaInventoryService() {
    }

    public static boolean tryOpen(ServerPlayer player, Entity target) {
        if (player == null || target == null) {
            return false;
        }
        // The owner flag is passed as true here; ownership is checked separately, against the
        // entity's stored OWNER_UUID string, just below.
        if (!canOpenInventory(true,
                JjaPlayerInputApi.isTechniqueModifierHeld(player),
                isRikaEntity(target))) {
            return false;
        }
        // An entity without that key gives an empty string, which never equals a UUID string, so a
        // Rika entity without an owner cannot be opened.
        if (!player.m_20149_().equals(target.getPersistentData().m_128461_(KEY_OWNER_UUID))) {
            return false;
        }

        // The data instance and the player's UUID are captured, so the menu's container works on
        // this player's slots.
        OkkotsuRikaInventoryData data = OkkotsuRikaInventoryData.get(player.f_8924_);
        MenuProvider provider = new SimpleMenuProvider(
                (containerId, playerInventory, ignored) -> new OkkotsuRikaInventoryMenu(
                        containerId,
                        playerInventory,
                        new OkkotsuRikaInventoryContainer(data, player.m_20148_())
                ),
                Component.m_237113_(resolveTitle(target))
        );
        NetworkHooks.openScreen(player, provider);
        return true;
    }

    public static boolean containsCopiedTechnique(ServerPlayer player, ItemStack candidate) {
        if (player == null || candidate == null || candidate.m_41619_()) {
            return false;
        }

        // The id is resolved from the candidate stack itself; a non-positive id means it is not a
        // usable copied technique.
        int skillId = TechniqueSkillResolver.resolveCopiedSkillId(candidate);
        if (skillId <= 0) {
            return false;
        }
        return OkkotsuRikaInventoryData.get(player.f_8924_).containsCopiedTechnique(player.m_20148_(), skillId);
    }

    public static List<CopiedTechniqueEntry> collectCopiedTechniques(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return List.of();
        }

        // Keyed by skill id in insertion order, so the first stack seen for each id wins and the
        // result lists ids in search order.
        Map<Integer, CopiedTechniqueEntry> entries = new LinkedHashMap<>();
        collectCopiedTechniqueStacks(player.m_150109_().f_35974_, entries);
        collectCopiedTechniqueStacks(player.m_150109_().f_35975_, entries);
        collectCopiedTechniqueStacks(player.m_150109_().f_35976_, entries);
        // The stored stacks arrive as copies, so building entries from them leaves the saved items
        // untouched.
        collectCopiedTechniqueStacks(OkkotsuRikaInventoryData.get(player.f_8924_).copyCopiedTechniqueStacks(player.m_20148_()), entries);
        return new ArrayList<>(entries.values());
    }

    /**
     * Returns null for a non-positive id or when no stack carries the id; the full collection is
     * rebuilt on every call.
     */
    public static CopiedTechniqueEntry findCopiedTechnique(ServerPlayer player, int skillId) {
        if (skillId <= 0) {
            return null;
        }
        for (CopiedTechniqueEntry entry : collectCopiedTechniques(player)) {
            if (entry.skillId() == skillId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Consumes from the first source that has a match; for example, if both the main inventory and
     * the Rika storage hold id 4, only the inventory stack shrinks.
     */
    public static boolean consumeCopiedTechnique(ServerPlayer player, int skillId) {
        if (player == null || player.f_8924_ == null || skillId <= 0) {
            return false;
        }

        if (consumeCopiedTechniqueStack(player.m_150109_().f_35974_, skillId)) {
            return true;
        }
        if (consumeCopiedTechniqueStack(player.m_150109_().f_35975_, skillId)) {
            return true;
        }
        if (consumeCopiedTechniqueStack(player.m_150109_().f_35976_, skillId)) {
            return true;
        }
        return OkkotsuRikaInventoryData.get(player.f_8924_).consumeCopiedTechnique(player.m_20148_(), skillId);
    }

    /**
     * True only when all three flags are true.
     */
    static boolean canOpenInventory(boolean owner, boolean crouching, boolean rikaEntity) {
        return owner && crouching && rikaEntity;
    }

    static String resolveTitle(Entity target) {
        return target instanceof Rika2Entity ? RIKA2_TITLE : RIKA_TITLE;
    }

    private static boolean isRikaEntity(Entity entity) {
        return entity instanceof RikaEntity || entity instanceof Rika2Entity;
    }

    private static void collectCopiedTechniqueStacks(Iterable<ItemStack> stacks, Map<Integer, CopiedTechniqueEntry> entries) {
        for (ItemStack stack : stacks) {
            if (stack == null || stack.m_41619_() || stack.m_41720_() != JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get()) {
                continue;
            }
            int skillId = TechniqueSkillResolver.resolveCopiedSkillId(stack);
            if (skillId <= 0 || entries.containsKey(skillId)) {
                continue;
            }
            // Creates the stack's tag if it has none, so missing keys read as zero or as empty
            // strings; the COOLDOWN_TICKS value is carried as rawCost.
            CompoundTag tag = stack.m_41784_();
            entries.put(skillId, new CopiedTechniqueEntry(
                    skillId,
                    tag.m_128459_("effect"),
                    tag.m_128459_("COOLDOWN_TICKS"),
                    tag.m_128461_("SHIKIGAMI_NAME"),
                    tag.m_128459_("SHIKIGAMI_HP"),
                    stack.m_41786_().getString(),
                    stack.m_41788_()
            ));
        }
    }

    private static boolean consumeCopiedTechniqueStack(Iterable<ItemStack> stacks, int skillId) {
        for (ItemStack stack : stacks) {
            if (!isCopiedTechniqueStack(stack, skillId)) {
                continue;
            }
            // Shrinks the stack in place; a stack reduced to a count of zero reads as empty, so
            // its slot needs no replacement.
            stack.m_41774_(1);
            return true;
        }
        return false;
    }

    private static boolean isCopiedTechniqueStack(ItemStack stack, int skillId) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get()
                && TechniqueSkillResolver.resolveCopiedSkillId(stack) == skillId;
    }

    public record CopiedTechniqueEntry(
            int skillId,
            double effect,
            double rawCost,
            String shikigamiName,
            double shikigamiHp,
            String hoverName,
            boolean customHoverName
    ) {
        /**
         * Null texts become empty strings, so callers can use them without null checks.
         */
        public CopiedTechniqueEntry {
            shikigamiName = shikigamiName == null ? "" : shikigamiName;
            hoverName = hoverName == null ? "" : hoverName;
        }
    }
}
