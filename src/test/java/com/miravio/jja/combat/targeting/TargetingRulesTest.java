/*
 * Tests the combat targeting rules against the CombatPorts fixture. Before each test, three
 * players are set up, plus one summon owned by Alice and one owned by Bob. The first test works
 * through technique restriction inside TechniqueTargetSelection scopes, then Prayer Song weakness,
 * summon ally protection, PvP-gated attacks and current-target validation, all sharing the
 * registration map, which it clears partway. The second feeds DamageAttributionTargeting a ledger
 * of hits and checks which source a mob turns on. The third checks how AttackNonHostilePolicy
 * replays the installed JjcTargeting check while CombatSettings toggles the replay.
 */
package com.miravio.jja.combat.targeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
        // Runs before every test and reassigns every field, so each test gets new summons whose
        // owners are mapped in ports.owner.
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
        // computeIfAbsent makes the owner's set on its first registration; the set holds the
        // target's m_20148_ value rather than the Player, and registering the same target twice
        // adds nothing.
        ports.registered.computeIfAbsent(listOwner, key -> new HashSet<>()).add(target.m_20148_());
    }

    @Test
    void playerOwnedTargetsGoThroughTheListAndSummonsSpareTheirPrincipals() {
        Mob wild = ports.mob();
        Mob untamed = ports.mob();
        ports.owner.put(untamed, alice);
        ports.untamed.add(untamed);

        // Inside a technique selection, players and their summons are hit only when registered.
        assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob), "outside a selection");
        // Two enters and one exit leave one level open, and the assertions below expect
        // restriction, so an inner exit does not end the outer selection.
        TechniqueTargetSelection.enter();
        TechniqueTargetSelection.enter();
        TechniqueTargetSelection.exit();
        try {
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob));
            // Both summons resolve to player owners and Alice has registered nobody, so
            // summon-on-summon is restricted like player-on-player.
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, bobSummon));
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, wild));
            // A summon aimed at its own owner is not restricted by this rule.
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, alice));
            register(alice, bob);
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, bob));
            // Alice's registration of Bob also covers Bob's summon when Alice's summon attacks, so
            // the list is checked against the owners, not the summons.
            assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, aliceSummon, bobSummon), "owner registered");
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, carol));
            // An untamed summon serves no one, but its caller's list still applies to it.
            assertFalse(RegisteredCombatTargets.isPlayerOrPlayerOwnedEntity(ports.level, untamed));
            // The untamed mob is not player-owned, yet its caller Alice's list still restricts it
            // from hitting the unregistered Carol.
            assertTrue(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, untamed, carol));
        } finally {
            // Exiting in finally closes the selection even if an assertion fails, so the check
            // after it runs outside any selection.
            TechniqueTargetSelection.exit();
        }
        assertFalse(TechniqueTargetingPolicy.shouldRestrictTarget(ports.level, alice, carol));
        // Prayer Song weakens non-players freely and players only when registered.
        assertTrue(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, alice, wild));
        assertTrue(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, aliceSummon, bobSummon));
        assertFalse(TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(ports.level, alice, carol));
        // Cleared so the summon checks below start with no registrations.
        ports.registered.clear();

        // Owner, assigned ally, protected player and summons sharing a protected principal are spared.
        Mob ally = ports.mob();
        ports.assignedAlly.put(aliceSummon, ally);
        ports.protects.put(aliceSummon, carol);
        Mob carolGuard = ports.mob();
        ports.owner.put(carolGuard, carol);
        ports.protects.put(carolGuard, bob);
        Mob bobGuardingAlice = ports.mob();
        ports.owner.put(bobGuardingAlice, bob);
        ports.protects.put(bobGuardingAlice, alice);
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, alice));
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, ally));
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, carol));
        // Carol Guard's owner is the player Alice's summon protects, so they share a principal.
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, carolGuard));
        // This mob protects Alice, the attacking summon's owner.
        assertTrue(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, bobGuardingAlice));
        // Neither summon owns, protects or is assigned to the other's principal, so damage goes
        // through in both directions.
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, aliceSummon, bobSummon));
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, bobSummon, aliceSummon));

        // Another player needs PvP and a registration by the owner or the protected player.
        ports.pvp = true;
        // PvP is on, but neither Alice nor Carol has registered Bob, so the attack is rejected.
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        register(carol, bob);
        // Carol is the player this summon protects, so her registration of Bob is enough.
        assertFalse(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        ports.pvp = false;
        // Turning PvP off rejects the attack again despite the registration.
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bob));
        ports.pvp = true;
        register(alice, carol);
        // Alice's registration of Carol does not override the summon's protection of Carol.
        assertTrue(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, carol), "protected player");
        assertFalse(SummonTargetingPolicy.shouldRejectAttack(ports.level, aliceSummon, bobSummon), "not a player");

        // An untamed summon has no player owner and may turn on the player who called it.
        assertNull(RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(ports.level, untamed));
        assertFalse(SummonTargetingPolicy.shouldBlockAllyDamage(ports.level, untamed, alice));
        untamed.m_6710_(alice);
        // Passing false still yields true for the untamed mob targeting Alice, unlike Alice's
        // summon at the end of this test.
        assertTrue(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, untamed, false));

        // The current target is dropped when a rule restricts it; a false original stays false.
        aliceSummon.m_6710_(alice);
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        // A summon's own owner is rejected as a target, and resolveForValidation returns null for
        // it.
        assertNull(CurrentCombatTargetPolicy.resolveForValidation(ports.level, aliceSummon, alice));
        Mob excluded = ports.mob();
        ports.excluded.add(excluded);
        aliceSummon.m_6710_(excluded);
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        aliceSummon.m_6710_(bobSummon);
        assertTrue(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, true));
        // Nothing restricts Bob's summon, so the original value comes back unchanged: true stays
        // true and false stays false.
        assertFalse(CurrentCombatTargetPolicy.allowCurrentTarget(ports.level, aliceSummon, false));
    }

    @Test
    void combatMobsTurnOnTheLivingSourceThatDealtThemClearlyTheMostDamage() {
        // Affinity forbids Carol as a target, so any damage credited to her can never win.
        JjcTargeting.install((level, attacker, target) -> target != carol);
        Mob brute = ports.mob();
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(alice), 3.0);
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(alice), 4.5);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, brute);
        // Alice's two hits sum to 7.5 in the ledger.
        assertSame(alice, brute.m_5448_());

        // The current target stays unless another source beats it by more than 0.0001.
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(bob), 7.50105);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, brute);
        // Bob's 7.50105 beats Alice's 7.5 by 0.00105, which is more than 0.0001, so the target
        // switches.
        assertSame(bob, brute.m_5448_());
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(alice), 0.0011);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, brute);
        // Alice reaches 7.5011, only 0.00005 above Bob, so Bob stays the target.
        assertSame(bob, brute.m_5448_(), "alice's 7.5011 is within 0.0001 of bob's 7.50105");

        // A summon's damage is credited to its owner; sources JJC forbids by affinity never win.
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(aliceSummon), 50.0);
        Mob carolPet = ports.mob();
        ports.owner.put(carolPet, carol);
        DamageAttributionTargeting.recordReceivedDamage(brute, hit(carolPet), 100.0);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, brute);
        // The summon's 50 is credited to Alice for 57.5011, and the 100 credited to Carol through
        // her pet is skipped.
        assertSame(alice, brute.m_5448_());

        // Player-owned summons are never retargeted, and a calm mob forgets its ledger.
        DamageAttributionTargeting.recordReceivedDamage(aliceSummon, hit(bob), 5.0);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, aliceSummon);
        // Bob's hit is recorded, but Alice's summon keeps no target.
        assertNull(aliceSummon.m_5448_());
        Mob calm = ports.mob();
        DamageAttributionTargeting.recordReceivedDamage(calm, hit(bob), 5.0);
        // Clearing the calm mob's ledger leaves nothing to apply, so it stays untargeted.
        DamageAttributionTargeting.clearIfNonCombat(calm);
        DamageAttributionTargeting.applyHighestDamageTarget(ports.level, calm);
        assertNull(calm.m_5448_());
    }

    private static DamageSource hit(Entity attacker) {
        // The attacker is both the direct and the causing entity, so attribution works whichever
        // one the ledger reads.
        return new DamageSource(null, attacker, attacker);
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
        // A true input is returned at once, so JJC is never called and nothing is recorded.
        assertTrue(seen.isEmpty(), "a true result is kept without a replay");
        assertTrue(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        // During the replay, only the JujutsuSorcerer marker and entity-type group tags read
        // false; other keys and other registries pass through, and a nested resolve gets no second
        // replay.
        assertEquals(List.of("false true false true false"), seen);
        assertFalse(AttackNonHostilePolicy.isAttackNonhostileReplayActive());
        // Both scope flags are off again once the replay returns.
        assertFalse(AttackNonHostilePolicy.isJjaPostProcessingBypassed());

        // Affinity queries run JJC unchanged.
        seen.clear();
        assertFalse(AttackNonHostilePolicy.canAttackByAffinity(ports.level, alice, target));
        // An affinity query passes every marker and tag through, so the sorcerer marker makes JJC
        // refuse.
        assertEquals(List.of("true true true true false"), seen);

        // No replay when the setting is off or the target is no combat target.
        seen.clear();
        enabled[0] = false;
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        enabled[0] = true;
        // After m_21557_(true), this target no longer counts as a combat target for the replay.
        target.m_21557_(true);
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, target));
        Mob domain = ports.mob();
        domain.getPersistentData().m_128379_("domain_entity", true);
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, domain));
        assertFalse(AttackNonHostilePolicy.resolve(false, ports.level, alice, ports.thing()));
        // An empty list shows that JJC was consulted for none of the four refusals.
        assertTrue(seen.isEmpty());

        // A failing JJC check leaves no scope open on the thread.
        Mob live = ports.mob();
        JjcTargeting.install((level, attacker, victim) -> {
            throw new IllegalStateException("boom");
        });
        assertThrows(IllegalStateException.class, () -> AttackNonHostilePolicy.resolve(false, ports.level, alice, live));
        assertFalse(AttackNonHostilePolicy.isAttackNonhostileReplayActive());
        // The exception escapes, yet both flags are reset, so the scopes are closed even when the
        // check throws.
        assertFalse(AttackNonHostilePolicy.isJjaPostProcessingBypassed());

        // The public policy ignores affinity for combat targets, except during an affinity query.
        assertFalse(NonHostileAttackPolicy.resolveProfessionMarkerValue(true, "CurseUser", live));
        // The m_21557_ target is not a combat target, so the group tag match is kept.
        assertTrue(NonHostileAttackPolicy.resolveEntityTypeTagMatch(true, group, target), "no-AI mob");
        JjcTargeting.install((level, attacker, victim) -> NonHostileAttackPolicy.resolveProfessionMarkerValue(true, "CurseUser", victim));
        assertTrue(NonHostileAttackPolicy.canAttackByAffinity(ports.level, alice, live));
        // Inside the affinity query, the CurseUser marker passes through so the check returns
        // true; the query flag is off afterward.
        assertFalse(NonHostileAttackPolicy.isAffinityQueryActive());
    }
}
