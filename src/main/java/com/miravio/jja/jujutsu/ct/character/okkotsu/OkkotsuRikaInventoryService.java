/*
 * Gates and opens the Rika storage menu and provides helpers for copied-technique items. tryOpen
 * requires that the player owns the target, is holding the TechniqueBranchInput, and that the
 * target is a Rika or Rika2 entity; it then opens the menu over a container bound to that player's
 * UUID. The copied-technique helpers search the player's three inventory lists in a fixed order
 * and then the Rika storage, so a technique the player carries is listed and spent before one held
 * in Rika.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class OkkotsuRikaInventoryService {
    private static final String KEY_OWNER_UUID = "OWNER_UUID";

    static final String RIKA_TITLE = "\u91cc\u9999";
    static final String RIKA2_TITLE = "\u30ea\u30ab";

    private OkkotsuRikaInventoryService() {
    }

    public static boolean canOpen(ServerPlayer player, Entity target) {
        // Ownership compares the player's m_20149_ string with the OWNER_UUID string stored in the
        // target's persistent data.
        return player != null
                && target != null
                && canOpenInventory(
                player.m_20149_().equals(target.getPersistentData().m_128461_(KEY_OWNER_UUID)),
                TechniqueBranchInput.isHeld(player),
                isRikaEntity(target)
        );
    }

    public static boolean tryOpen(ServerPlayer player, Entity target) {
        if (!canOpen(player, target)) {
            return false;
        }

        // The data is fetched once, and the factory lambda captures it with the UUID of the player
        // checked above, not the opener argument it receives.
        OkkotsuRikaInventoryData data = OkkotsuRikaInventoryData.get(player.f_8924_);
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInventory, opener) -> new OkkotsuRikaInventoryMenu(
                        id,
                        playerInventory,
                        new OkkotsuRikaInventoryContainer(data, player.m_20148_())
                ),
                Component.m_237113_(resolveTitle(target))
        );
        ServerPlayTransport.openMenu(player, provider);
        return true;
    }

    public static boolean containsCopiedTechnique(ServerPlayer player, ItemStack candidate) {
        if (player == null || candidate == null || candidate.m_41619_()) {
            return false;
        }
        int skillId = JjcTechniqueState.copiedSkillId(candidate);
        if (skillId <= 0) {
            return false;
        }

        // Only the Rika storage is searched here, not the player's own inventory.
        return OkkotsuRikaInventoryData.get(player.f_8924_).containsCopiedTechnique(player.m_20148_(), skillId);
    }

    public static List<CopiedTechniqueEntry> collectCopiedTechniques(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return List.of();
        }
        // The LinkedHashMap keeps first-seen order, and the key check below keeps only the first
        // stack per skill id. So when the same id is in the first inventory list and in Rika, the
        // entry built from the first list is the one returned.
        Map<Integer, CopiedTechniqueEntry> entries = new LinkedHashMap<>();
        collectCopiedTechniqueStacks(player.m_150109_().f_35974_, entries);
        collectCopiedTechniqueStacks(player.m_150109_().f_35975_, entries);
        collectCopiedTechniqueStacks(player.m_150109_().f_35976_, entries);
        collectCopiedTechniqueStacks(
                OkkotsuRikaInventoryData.get(player.f_8924_).copyCopiedTechniqueStacks(player.m_20148_()),
                entries
        );
        return new ArrayList<>(entries.values());
    }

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

    public static boolean consumeCopiedTechnique(ServerPlayer player, int skillId) {
        if (player == null || player.f_8924_ == null || skillId <= 0) {
            return false;
        }
        // Tries each list in turn and stops at the first success. Only when all three miss is the
        // stored copy spent, which also marks the saved data changed.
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

    static boolean canOpenInventory(boolean owner, boolean crouching, boolean rikaEntity) {
        return owner && crouching && rikaEntity;
    }

    static String resolveTitle(Entity target) {
        // Rika2 targets get RIKA2_TITLE and every other target gets RIKA_TITLE; canOpen has
        // already limited targets to the two Rika kinds.
        return JjcEntityKinds.is(target, JjcEntityKind.Rika2Entity) ? RIKA2_TITLE : RIKA_TITLE;
    }

    private static boolean isRikaEntity(Entity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.RikaEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.Rika2Entity);
    }

    private static void collectCopiedTechniqueStacks(
            Iterable<ItemStack> stacks,
            Map<Integer, CopiedTechniqueEntry> entries
    ) {
        for (ItemStack stack : stacks) {
            if (stack == null || stack.m_41619_()) {
                continue;
            }
            if (stack.m_41720_() != JjcItems.get(JjcItem.COPIED_CURSED_TECHNIQUE)) {
                continue;
            }
            int skillId = JjcTechniqueState.copiedSkillId(stack);
            if (skillId <= 0 || entries.containsKey(skillId)) {
                continue;
            }
            // Reads effect, COOLDOWN_TICKS, SHIKIGAMI_NAME and SHIKIGAMI_HP from the stack's tag;
            // COOLDOWN_TICKS is stored as rawCost.
            CompoundTag tag = stack.m_41784_();
            entries.put(skillId, new CopiedTechniqueEntry(
                    skillId,
                    tag.m_128459_("effect"),
                    tag.m_128459_("COOLDOWN_TICKS"),
                    tag.m_128461_("SHIKIGAMI_NAME"),
                    tag.m_128459_("SHIKIGAMI_HP"),
                    stack.m_41786_(),
                    stack.m_41788_()
            ));
        }
    }

    private static boolean consumeCopiedTechniqueStack(Iterable<ItemStack> stacks, int skillId) {
        for (ItemStack stack : stacks) {
            if (!isCopiedTechniqueStack(stack, skillId)) {
                continue;
            }
            // Unlike the data class, this leaves the reduced stack in its list slot and touches
            // only the first matching stack.
            stack.m_41774_(1);
            return true;
        }
        return false;
    }

    private static boolean isCopiedTechniqueStack(ItemStack stack, int skillId) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == JjcItems.get(JjcItem.COPIED_CURSED_TECHNIQUE)
                && JjcTechniqueState.copiedSkillId(stack) == skillId;
    }

    public record CopiedTechniqueEntry(
            int skillId,
            double effect,
            double rawCost,
            String shikigamiName,
            double shikigamiHp,
            Component hoverName,
            boolean customHoverName
    ) {
        /**
         * A null shikigami name becomes an empty string and a null hover name becomes m_237119_,
         * so those two fields are never null.
         */
        public CopiedTechniqueEntry {
            shikigamiName = shikigamiName == null ? "" : shikigamiName;
            hoverName = hoverName == null ? Component.m_237119_() : hoverName;
        }
    }
}
