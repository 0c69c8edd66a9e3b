package com.miravio.jja.combat.targeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.combat.CombatPorts;
import com.miravio.jja.combat.config.CombatSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TargetingRulesTest {
    private CombatPorts ports;
    private Player alice;
    private Player bob;
    private Player carol;
    private Mob aliceSummon;
    private Mob bobSummon;

    @BeforeEach
    void installPorts() {
        ports = CombatPorts.install();
        alice = ports.player("Alice");
        bob = ports.player("Bob");
        carol = ports.player("Carol");
        aliceSummon = ports.mob();
        bobSummon = ports.mob();
        ports.owner.put(aliceSummon, alice);
        ports.owner.put(bobSummon, bob);
    }

    private void register(Player listOwner, Player target) {
        ports.registered.computeIfAbsent(listOwner, key -> new HashSet<>()).add(target.m_20148_());
    }

    @Test
    void playerSummonsSpareTheirPrincipalsAndReachPlayersOnlyThroughTheList() {
        // Owner, assigned ally, protected player and summons protecting the same player are spared.
        Mob ally = ports.mob();
        ports.assignedAlly.put(aliceSummon, ally);
        ports.protects.put(aliceSummon, carol);
        Mob carolGuard = ports.mob();
        ports.owner.put(carolGuard, carol);
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, alice));
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, ally));
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, carol));
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, carolGuard));
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, bobSummon));
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, bobSummon, aliceSummon));

        // Another player needs PvP and a registration by the owner or the protected player.
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        ports.pvp = true;
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        register(carol, bob);
        assertFalse(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        register(alice, carol);
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, carol), "protected player");
        assertFalse(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bobSummon), "not a player");

        // An untamed summon serves no one and may turn on the player who called it.
        Mob untamed = ports.mob();
        ports.owner.put(untamed, alice);
        ports.untamed.add(untamed);
        assertNull(RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(ports.level, untamed));
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, untamed, alice));
        untamed.m_6710_(alice);
        assertTrue(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, untamed, false));

        // The current target is dropped when a rule restricts it; a false original stays false.
        aliceSummon.m_6710_(alice);
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        assertNull(CurrentCombatTargetPolicy.resolveForValidation(ports.level, aliceSummon, alice));
        Mob excluded = ports.mob();
        ports.excluded.add(excluded);
        aliceSummon.m_6710_(excluded);
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        aliceSummon.m_6710_(bobSummon);
        assertTrue(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, false));
    }

    @Test
    void techniqueSelectionNeedsRegisteredPlayersAndOwnedTargets() {
        Mob wild = ports.mob();
        assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob), "outside a selection");
        TechniqueTargetSelection.enter();
        TechniqueTargetSelection.enter();
        TechniqueTargetSelection.exit();
        try {
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob));
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, bobSummon));
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, wild));
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, alice));
            register(alice, bob);
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob));
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, bobSummon), "owner registered");
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, carol));
        } finally {
            TechniqueTargetSelection.exit();
        }
        assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, carol));

        // Prayer Song weakens non-players freely and players only when registered.
        assertTrue(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, alice, wild));
        assertTrue(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, aliceSummon, bobSummon));
        assertFalse(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, alice, carol));
    }

    @Test
    void attackNonHostileReplaysJjcWithFriendMarkersAndGroupTagsOff() {
        TagKey<EntityType<?>> group = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "group_3"));
        @SuppressWarnings({"unchecked", "rawtypes"})
        TagKey<EntityType<?>> itemGroup = (TagKey) TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "group_3"));
        List<String> seen = new ArrayList<>();
        // A JJC stand-in: friends by profession marker or group tag cannot be attacked.
        JjcTargeting.install((level, attacker, target) -> {
            boolean sorcerer = AttackNonHostilePolicy.resolveProfessionMarkerValue(true, "JujutsuSorcerer");
            boolean otherKey = AttackNonHostilePolicy.resolveProfessionMarkerValue(true, "Friend");
            boolean grouped = AttackNonHostilePolicy.resolveEntityTypeTagMatch(true, group);
            boolean otherRegistry = AttackNonHostilePolicy.resolveEntityTypeTagMatch(true, itemGroup);
            boolean nested = AttackNonHostilePolicy.resolve(false, level, attacker, target);
            seen.add(sorcerer + " " + otherKey + " " + grouped + " " + otherRegistry + " " + nested);
            return !sorcerer && !grouped;
        });
        boolean[] enabled = {true};
        CombatSettings.install(() -> enabled[0]);
        Mob target = ports.mob();

        assertTrue(AttackNonHostilePolicy.resolve(true, ports.level, alice, target));
        assertTrue(seen.isEmpty(), "a true result is kept without a replay");
        assertTrue(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        assertEquals(List.of("false true false true false"), seen);
        assertFalse(AttackNonHostilePolicy.isAttackNonhostileReplayActive());
        assertFalse(AttackNonHostilePolicy.isJjaPostProcessingBypassed());

        // Affinity queries run JJC unchanged.
        seen.clear();
        assertFalse(AttackNonHostilePolicy.canAttackByAffinity(ports.level, alice, target));
        assertEquals(List.of("true true true true false"), seen);

        // No replay when the setting is off or the target is no combat target.
        seen.clear();
        enabled[0] = false;
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        enabled[0] = true;
        target.m_21557_(true);
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        Mob domain = ports.mob();
        domain.getPersistentData().m_128379_("domain_entity", true);
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, domain));
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, ports.thing()));
        assertTrue(seen.isEmpty());

        // A failing JJC check leaves no scope open on the thread.
        Mob live = ports.mob();
        JjcTargeting.install((level, attacker, victim) -> {
            throw new IllegalStateException("boom");
        });
        assertThrows(IllegalStateException.class, () -> AttackNonHostilePolicy.resolve(false, ports.level, alice, live));
        assertFalse(AttackNonHostilePolicy.isAttackNonhostileReplayActive());
        assertFalse(AttackNonHostilePolicy.isJjaPostProcessingBypassed());

        // The public policy ignores affinity for combat targets, except during an affinity query.
        assertFalse(NonHostileAttackPolicy.resolveProfessionMarkerValue(true, "CurseUser", live));
        assertTrue(NonHostileAttackPolicy.resolveEntityTypeTagMatch(true, group, target), "no-AI mob");
        JjcTargeting.install((level, attacker, victim) -> NonHostileAttackPolicy.resolveProfessionMarkerValue(true, "CurseUser", victim));
        assertTrue(NonHostileAttackPolicy.canAttackByAffinity(ports.level, alice, live));
        assertFalse(NonHostileAttackPolicy.isAffinityQueryActive());
    }
}
