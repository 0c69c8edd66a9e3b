/*
 * Builds the list of summons a player can give control commands to, chosen by the player's active
 * cursed technique id. A fixed table pairs each technique id with a select id, a canonical name
 * and an availability test, and resolveControlEntries filters that table for the active id.
 * Technique 18 takes a separate path: it sums counts stored in numbered slots of the player's
 * persistent data with living owned cursed spirits found across the server's levels. The dimension
 * key marks the one level that this live scan skips. Results are unmodifiable lists of
 * ResolvedSummonControlEntry.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.jujutsu.ct.jjc.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class SummonControlCatalog {

    /**
     * Key of the level left out of the live cursed-spirit count; spirits there add nothing to the
     * totals, while stored slot counts still do.
     */
    private static final ResourceKey<Level> CURSED_SPIRIT_MANIPULATION_DIMENSION =
            ResourceKey.m_135785_(Objects.requireNonNull(Registries.f_256858_), Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath(
                    "jujutsucraft",
                    "cursed_spirit_manipulation_dimension")));

    /**
     * Table order is kept in the resolved list, because resolveControlEntries walks the rows in
     * order. Rows with a predicate are hidden while MegumiSummonBranchResolver reports the paired
     * skill number as untamed; that number is 600 plus the select id, so select 8 checks 608 and
     * select 18 checks 618.
     */
    private static final List<ControllableSummonDefinition> CONTROLLABLE_SUMMON_DEFINITIONS = List.of(
            controllableSummon(35, 5, "entity.jujutsucraft.moon_dregs"),
            controllableSummon(6, 5, "entity.jujutsucraft.divine_dog_white"),
            controllableSummon(6, 6, "entity.jujutsucraft.divine_dog_black"),
            controllableSummon(6, 7, "entity.jujutsucraft.divine_dog_totality"),
            controllableSummon(6, 8, "entity.jujutsucraft.nue",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 608)),
            controllableSummon(6, 9, "entity.jujutsucraft.great_serpent",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 609)),
            controllableSummon(6, 10, "entity.jujutsucraft.toad",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 610)),
            controllableSummon(6, 11, "entity.jujutsucraft.max_elephant",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 611)),
            controllableSummon(6, 12, "entity.jujutsucraft.rabbit_escape",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 612)),
            controllableSummon(6, 13, "entity.jujutsucraft.round_deer",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 613)),
            controllableSummon(6, 14, "entity.jujutsucraft.piercing_ox",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 614)),
            controllableSummon(6, 15, "entity.jujutsucraft.tiger_funeral",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 615)),
            controllableSummon(6, 17, "entity.jujutsucraft.merged_beast_agito"),
            controllableSummon(6, 18, "entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga",
                    player -> !MegumiSummonBranchResolver.isUntamedSkill(player, 618)),
            controllableSummon(8, 6, "jujutsu.technique.dagon2"),
            controllableSummon(8, 7, "jujutsu.technique.dagon3"),
            controllableSummon(8, 9, "jujutsu.technique.dagon5"),
            controllableSummon(8, 10, "entity.jujutsucraft.bathynomus_giganteus"),
            controllableSummon(9, 6, "entity.jujutsucraft.garuda"),
            controllableSummon(18, 12, "entity.jujutsucraft.cursed_spirit_grade_11"),
            controllableSummon(33, 7, "entity.jujutsucraft.doll_1"),
            controllableSummon(37, 5, "entity.jujutsucraft.shikigami_heterocephalus_glaber"),
            controllableSummon(37, 6, "entity.jujutsucraft.shikigami_pterosaur"),
            controllableSummon(40, 8, "entity.jujutsucraft.ryu"),
            controllableSummon(43, 5, "entity.jujutsucraft.rozetsu_shikigami"),
            controllableSummon(43, 6, "entity.jujutsucraft.rozetsu_shikigami_vessel")
    );

    private SummonControlCatalog() {
    }

    /**
     * The listed ids are exactly the set of curse technique ids used in the table. A true result
     * does not promise that resolveControlEntries returns anything, because availability and
     * display text still filter the rows.
     */
    public static boolean hasToggleableSkillForActiveCt(ServerPlayer player) {
        return switch (JjcPlayerStates.activeTechniqueId(player)) {
            case 6, 8, 9, 18, 33, 35, 37, 40, 43 -> true;
            default -> false;
        };
    }

    public static List<ResolvedSummonControlEntry> resolveControlEntries(ServerPlayer player) {
        if (player == null) {
            return List.of();
        }

        // An id of zero or below gives an empty list.
        int activeCtId = JjcPlayerStates.activeTechniqueId(player);
        if (activeCtId <= 0) {
            return List.of();
        }
        // Id 18 takes the stored-slot path and never reaches the table loop.
        if (activeCtId == 18) {
            return resolveGetoControlEntries(player);
        }

        List<ResolvedSummonControlEntry> entries = new ArrayList<>();
        for (ControllableSummonDefinition definition : CONTROLLABLE_SUMMON_DEFINITIONS) {
            if (definition.curseTechniqueId() != activeCtId || !definition.isAvailable(player)) {
                continue;
            }
            // An entry is dropped when its resolved display name has no text, so an unnamed summon
            // is never offered. The entry itself keeps the canonical name, not this component.
            Component displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(player, activeCtId, definition.selectTechniqueId(), definition.canonicalName());
            if (!JjaLocalizedComponents.hasText(displayName)) {
                continue;
            }
            // The control key is the select id written as decimal text, so select 9 gives the key
            // "9".
            entries.add(new ResolvedSummonControlEntry(defaultControlKey(definition.selectTechniqueId()),
                    definition.selectTechniqueId(),
                    definition.canonicalName()));
        }

        return List.copyOf(entries);
    }

    public static boolean isCursedSpiritManipulationDimension(@Nullable Level level) {
        // A null level gives false; otherwise the level's dimension key is compared with the
        // constant.
        return level != null && CURSED_SPIRIT_MANIPULATION_DIMENSION.equals(level.m_46472_());
    }

    /**
     * Sums counts per normalized name from two sources, stored slots and live owned spirits. It
     * then emits one entry for each name with a positive total; every entry has select id 12 and a
     * label that joins the name and the total.
     */
    private static @Nullable List<ResolvedSummonControlEntry> resolveGetoControlEntries(ServerPlayer player) {
        Map<String, Long> totalCountsByName = new LinkedHashMap<>();
        CompoundTag data = player.getPersistentData();
        // Probes slots 1 through 10000 by key, for example data_cursed_spirit_manipulation7_name
        // and data_cursed_spirit_manipulation7_num. A slot whose normalized name is null or empty
        // is skipped, so gaps in the numbering are allowed.
        for (int index = 1; index <= 10000; index++) {
            String slotKey = "data_cursed_spirit_manipulation" + index;
            String storedName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(data.m_128461_(slotKey + "_name"));
            if (storedName == null || storedName.isEmpty()) {
                continue;
            }
            // Counts are stored as doubles and rounded to the nearest long before summing, so 2.6
            // adds 3. The same name in several slots merges into one total, and the map keeps
            // first-seen order.
            double storedCount = data.m_128459_(slotKey + "_num");
            totalCountsByName.merge(storedName, Math.round(storedCount), Long::sum);
        }

        // Live spirits add to the same totals under the same normalized keys, so a name found only
        // as a live spirit still gets an entry.
        resolveActiveGetoSummonCounts(player)
                .forEach((storedName, activeCount) -> totalCountsByName.merge(storedName, activeCount, Long::sum));

        List<ResolvedSummonControlEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Long> entry : totalCountsByName.entrySet()) {
            long totalCount = entry.getValue();
            // A total of zero or below is left out; for example, a stored count of -1 plus one
            // live spirit gives 0 and is skipped.
            if (totalCount <= 0L) {
                continue;
            }
            String storedName = entry.getKey();
            entries.add(new ResolvedSummonControlEntry(getoControlKey(storedName),
                    12,
                    storedName + " \u00d7" + totalCount));
        }

        return List.copyOf(entries);
    }

    /**
     * Counts each living cursed spirit owned by the player in every level except the manipulation
     * dimension, grouped by normalized name.
     */
    private static Map<String, Long> resolveActiveGetoSummonCounts(ServerPlayer player) {
        Map<String, Long> activeCountsByName = new LinkedHashMap<>();
        // A friend number of zero turns off the friend-worker match below, so every owned spirit
        // counts whatever its own friend-worker number is.
        double friendNum = JjcEntityRelations.friendNumber(player);
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            if (isCursedSpiritManipulationDimension(level)) {
                continue;
            }
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof LivingEntity candidate)) {
                    continue;
                }
                // A candidate is skipped unless it is a cursed spirit, its owner UUID string
                // equals the player's, its friend-worker number matches any nonzero friend number,
                // and its persistent "select" value is exactly zero.
                if (!JjcEntityState.isCursedSpirit(candidate)
                        || !player.m_20149_().equals(JjcEntityRelations.ownerUuid(candidate))
                        || (friendNum != 0.0D && JjcEntityRelations.friendWorkerNumber(candidate) != friendNum)
                        || candidate.getPersistentData().m_128459_("select") != 0.0D) {
                    continue;
                }
                // The entity's name is reduced to its key or plain text and normalized the same
                // way as slot names, so both sources merge under one key.
                String storedName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(
                        JjaTechniqueNameKeyResolver.jjaGetKeyOrString(candidate.m_7755_()));
                if (storedName == null || storedName.isEmpty()) {
                    continue;
                }
                activeCountsByName.merge(storedName, 1L, Long::sum);
            }
        }
        return activeCountsByName;
    }

    private static @Nullable String defaultControlKey(int selectTechniqueId) {
        return Integer.toString(selectTechniqueId);
    }

    /**
     * The prefix keeps these keys apart from the numeric keys made by defaultControlKey; a null
     * name gives just the prefix.
     */
    private static String getoControlKey(@Nullable String storedName) {
        return "geto:" + (storedName == null ? "" : storedName);
    }

    private static ControllableSummonDefinition controllableSummon(int curseTechniqueId, int selectTechniqueId, String canonicalName) {
        // Rows made without a predicate are always available.
        return controllableSummon(curseTechniqueId, selectTechniqueId, canonicalName, player -> true);
    }

    private static ControllableSummonDefinition controllableSummon(int curseTechniqueId,
            int selectTechniqueId,
            String canonicalName,
            Predicate<ServerPlayer> availability) {
        return new ControllableSummonDefinition(curseTechniqueId, selectTechniqueId, canonicalName, availability);
    }

    /**
     * One table row. The compact constructor rejects a null name or predicate, so isAvailable
     * never tests a null predicate.
     */
    private record ControllableSummonDefinition(int curseTechniqueId,
                                                int selectTechniqueId,
                                                String canonicalName,
                                                Predicate<ServerPlayer> availability) {
        private ControllableSummonDefinition {
            Objects.requireNonNull(canonicalName, "canonicalName");
            Objects.requireNonNull(availability, "availability");
        }

        private boolean isAvailable(ServerPlayer player) {
            return availability.test(player);
        }
    }

    /**
     * Entry handed to callers; the control key and label must be non-null, and the select id may
     * be any int.
     */
    public record ResolvedSummonControlEntry(String controlKey, int selectTechniqueId, String canonicalName) {
        public ResolvedSummonControlEntry {
            Objects.requireNonNull(controlKey, "controlKey");
            Objects.requireNonNull(canonicalName, "canonicalName");
        }
    }
}
