/*
 * Checks the layer-1 attack rules against map-backed ports: slash classification, the domain
 * amplification bypass, how an attack origin is resolved from stored data and live scopes and
 * passed on to spawned entities, and the physical combat cooldown. Before each test,
 * CombatPorts.install() puts fresh empty collections in place, so marks made in one test do not
 * reach another. Entities come from the ports and are marked by adding them to the port
 * collections. Every scope a test opens on an entity is closed again within that test.
 */
package com.miravio.jja.combat.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.combat.CombatPorts;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttackRulesTest {
    /**
     * Replaced before every test with a new instance whose collections start empty.
     */
    private CombatPorts ports;

    @BeforeEach
    void installPorts() {
        ports = CombatPorts.install();
    }

    /**
     * Spawns a mob and records the skill value the origin port reports as its current skill.
     */
    private LivingEntity mobWithSkill(double skill) {
        LivingEntity mob = ports.mob();
        ports.skill.put(mob, skill);
        return mob;
    }

    @Test
    void slashNeedsASlashSkillEntityOrWeaponAndPhysicalHitsNeverInheritIt() {
        // Sukuna's combo is a slash unless the hit has a physical origin.
        LivingEntity combo = mobWithSkill(111);
        // A skill-111 mob passed as the last argument is a slash. Once it is marked physical, the
        // same mob is not.
        assertTrue(AttackClassification.isSlashAttack(null, null, combo));
        ports.physical.add(combo);
        assertFalse(AttackClassification.isSlashAttack(null, null, combo));
        // A skill-105 mob with no other mark is also a slash.
        assertTrue(AttackClassification.isSlashAttack(null, null, mobWithSkill(105)));

        // A slash weapon counts with no skill or a physical attack skill 4200-4206, not with other skills.
        LivingEntity swordsman = mobWithSkill(0);
        // With skill 0 the slash weapon alone is enough.
        ports.slashWeapon.add(swordsman);
        assertTrue(AttackClassification.isSlashAttack(null, null, swordsman));
        // 4206 is the top of the range and still counts. 4207, just above it, does not, and
        // neither does the unrelated skill 150.
        ports.skill.put(swordsman, 4206.0);
        assertTrue(AttackClassification.isSlashAttack(null, null, swordsman));
        ports.skill.put(swordsman, 4207.0);
        assertFalse(AttackClassification.isSlashAttack(null, null, swordsman));
        ports.skill.put(swordsman, 150.0);
        assertFalse(AttackClassification.isSlashAttack(null, null, swordsman));

        // A projectile is a slash through its owner's skill, unless the projectile itself is physical.
        Entity projectile = ports.thing();
        // The projectile's own skill of 150 is not a slash skill, yet it classifies as a slash
        // through its skill-106 owner.
        ports.skill.put(projectile, 150.0);
        ports.owner.put(projectile, mobWithSkill(106));
        assertTrue(AttackClassification.isSlashAttack(null, projectile, null));
        // Marking the projectile physical turns the same case into no slash.
        ports.physical.add(projectile);
        assertFalse(AttackClassification.isSlashAttack(null, projectile, null));

        // Explicit entities win over the ones the damage source carries; the source fills the gaps.
        Entity slashEntity = ports.thing();
        ports.slash.add(slashEntity);
        LivingEntity plain = mobWithSkill(0);
        // A damage source carrying slashEntity and plain. Its entities are used only where the
        // explicit arguments are null.
        DamageSource source = new DamageSource(null, slashEntity, plain);
        assertTrue(AttackClassification.isSlashAttack(source, null, null));
        // With plain given explicitly in both positions, the source's slash entity is never looked
        // at. plain has skill 0 and no weapon, so the answer is false.
        assertFalse(AttackClassification.isSlashAttack(source, plain, plain));
        // With no source and no entities there is nothing to classify, and the answer is false.
        assertFalse(AttackClassification.isSlashAttack(null, null, null));
    }

    @Test
    void domainAmplificationBypassFollowsSkillFlagsAndTheRootOwner() {
        // Skill 154 does not bypass even with both flags true.
        assertFalse(AttackClassification.isDomainAmplificationBypassingSkill(154, true, true));
        // These six skills bypass with both flags false.
        for (int unconditional : new int[] {1205, 1206, 1207, 1815, 1816, 1415}) {
            assertTrue(AttackClassification.isDomainAmplificationBypassingSkill(unconditional, false, false), "skill " + unconditional);
        }
        // 13 needs only the first flag and 2 only the second. 12 with just the second flag, and 1
        // with just the first, do not bypass.
        assertTrue(AttackClassification.isDomainAmplificationBypassingSkill(13, true, false));
        assertFalse(AttackClassification.isDomainAmplificationBypassingSkill(12, false, true));
        assertTrue(AttackClassification.isDomainAmplificationBypassingSkill(2, false, true));
        assertFalse(AttackClassification.isDomainAmplificationBypassingSkill(1, true, false));

        // The projectile's skill is judged with the owner's Rika flag.
        LivingEntity rika = mobWithSkill(0);
        ports.rika.add(rika);
        Entity blast = ports.thing();
        ports.skill.put(blast, 12.0);
        ports.owner.put(blast, rika);
        // The blast has skill 12 and a Rika-marked owner, and it bypasses.
        assertTrue(AttackClassification.bypassesDomainAmplificationReduction(blast));
        // The owner's own current skill counts as well.
        Entity ball = ports.thing();
        // The ball has no skill of its own, and its owner's unconditional skill 1816 makes it
        // bypass.
        ports.owner.put(ball, mobWithSkill(1816));
        assertTrue(AttackClassification.bypassesDomainAmplificationReduction(ball));
        // Only the context's current skill id is read, not a stored origin skill id.
        Entity stored = ports.thing();
        // Its stored skill is 1205, but its context skill is 0, so it does not bypass.
        AttackOrigin.write(stored, JjaTechniqueAttackOrigin.PROJECTILE_CT, 1205, null);
        assertFalse(AttackClassification.bypassesDomainAmplificationReduction(stored));
        // A null entity never bypasses.
        assertFalse(AttackClassification.bypassesDomainAmplificationReduction(null));
    }

    @Test
    void originResolvesStoredFirstThenPhysicalDomainAndManualScopesAndPassesToSpawns() {
        LivingEntity caster = mobWithSkill(105);
        // The caster is flagged as attacking but has no scope open, so its origin is UNKNOWN.
        caster.getPersistentData().m_128379_("attack", true);
        assertEquals(JjaTechniqueAttackOrigin.UNKNOWN, AttackOrigin.resolve(caster));

        // Skill 105 is at least 100, so the manual technique scope takes effect.
        AttackExecution.enterManualTechnique(caster);
        assertEquals(JjaTechniqueAttackOrigin.MANUAL_CT, AttackOrigin.resolve(caster));
        // The domain scope is entered twice. It outranks the manual one while any domain entry is
        // still open.
        AttackExecution.enterDomain(caster);
        AttackExecution.enterDomain(caster);
        assertEquals(JjaTechniqueAttackOrigin.DOMAIN, AttackOrigin.resolve(caster));
        AttackExecution.exitDomain(caster);
        assertEquals(JjaTechniqueAttackOrigin.DOMAIN, AttackOrigin.resolve(caster), "nested domain scope still open");
        // A physical scope outranks the domain while open, and try-with-resources closes it.
        try (DamageExecutionContext.Scope physical = AttackExecution.enterPhysicalScope(caster)) {
            assertEquals(JjaTechniqueAttackOrigin.PHYSICAL, AttackOrigin.resolve(caster));
        }
        // The second exit closes the domain, and the manual technique shows again.
        AttackExecution.exitDomain(caster);
        assertEquals(JjaTechniqueAttackOrigin.MANUAL_CT, AttackOrigin.resolve(caster));
        // With the attack flag cleared, the origin is UNKNOWN even though the manual scope is
        // open.
        caster.getPersistentData().m_128379_("attack", false);
        assertEquals(JjaTechniqueAttackOrigin.UNKNOWN, AttackOrigin.resolve(caster));
        caster.getPersistentData().m_128379_("attack", true);
        // Closes the manual scope, so the caster carries no scope into the next section.
        AttackExecution.exitManualTechnique(caster);

        // Skill ids below 100 and physical skills never open a manual technique scope.
        for (double skill : new double[] {99, 4203}) {
            // 99 is below 100 and 4203 is a physical skill, so neither may resolve as MANUAL_CT.
            LivingEntity weak = mobWithSkill(skill);
            weak.getPersistentData().m_128379_("attack", true);
            AttackExecution.enterManualTechnique(weak);
            assertTrue(AttackOrigin.resolve(weak) != JjaTechniqueAttackOrigin.MANUAL_CT, "skill " + skill);
            AttackExecution.exitManualTechnique(weak);
        }

        // A stored origin wins over live scopes; UNKNOWN is never written; clear returns to live state.
        AttackOrigin.write(caster, JjaTechniqueAttackOrigin.DOMAIN, 7, null);
        // A physical scope is open, yet the stored DOMAIN origin and its skill 7 are what the
        // caster reports.
        AttackExecution.enterPhysical(caster);
        assertEquals(JjaTechniqueAttackOrigin.DOMAIN, AttackOrigin.resolve(caster));
        assertEquals(7, AttackOrigin.skillId(caster));
        // Writing UNKNOWN is ignored, so DOMAIN stays stored.
        AttackOrigin.write(caster, JjaTechniqueAttackOrigin.UNKNOWN, 9, null);
        assertEquals(JjaTechniqueAttackOrigin.DOMAIN, AttackOrigin.storedOrigin(caster));
        // Once cleared, the still-open physical scope decides the origin.
        AttackOrigin.clear(caster);
        assertEquals(JjaTechniqueAttackOrigin.PHYSICAL, AttackOrigin.resolve(caster));
        // With no stored origin and no physical scope, skillId falls back to the current skill,
        // 105.
        AttackExecution.exitPhysical(caster);
        assertEquals(105, AttackOrigin.skillId(caster));
        // A basic physical emission reports skill 0 and counts as physical damage. Once it closes,
        // no physical scope is active.
        try (DamageExecutionContext.Scope emission = BasicPhysicalEmission.enter(caster)) {
            assertEquals(0, AttackOrigin.skillId(caster));
            assertTrue(AttackOrigin.isPhysicalDamage(caster));
        }
        assertFalse(AttackExecution.isPhysicalActive(caster));

        // Spawned entities take the source's origin, skill id and owner at spawn time.
        UUID owner = UUID.randomUUID();
        // The owner string and the game time 1234 are what the spawned entity should record.
        ports.ownerUuid.put(caster, owner.toString());
        ports.level.setGameTime(1234L);
        Entity shot = ports.thing();

        AttackExecution.enterManualTechnique(caster);
        // Under a manual technique, the spawned shot becomes PROJECTILE_CT and records skill 105,
        // the owner and time 1234.
        AttackOrigin.writeSpawned(caster, shot, true);
        assertEquals(JjaTechniqueAttackOrigin.PROJECTILE_CT, AttackOrigin.storedOrigin(shot));
        assertEquals(105, AttackOrigin.skillId(shot));
        assertEquals(owner, AttackOrigin.ownerUuid(shot));
        assertEquals(1234L, AttackOriginStore.createdAt(shot));

        // Without a technique, or inside a physical scope, nothing qualifies and the old origin is cleared.
        AttackOrigin.writeSpawned(caster, shot, false);
        assertEquals(JjaTechniqueAttackOrigin.UNKNOWN, AttackOrigin.storedOrigin(shot));
        // DOMAIN is stored again, so the next call shows that an open physical scope also clears
        // it.
        AttackOrigin.write(shot, JjaTechniqueAttackOrigin.DOMAIN, 1, null);
        AttackExecution.enterPhysical(caster);
        AttackOrigin.writeSpawned(caster, shot, true);
        assertEquals(JjaTechniqueAttackOrigin.UNKNOWN, AttackOrigin.storedOrigin(shot));
        // Closes both scopes in the reverse order of opening.
        AttackExecution.exitPhysical(caster);
        AttackExecution.exitManualTechnique(caster);

        // A basic physical emission spawns PHYSICAL with skill 0; a malformed owner falls back to the source.
        ports.ownerUuid.put(caster, "not-a-uuid");
        // "not-a-uuid" does not parse, so the shot records the caster's own UUID as owner.
        try (DamageExecutionContext.Scope emission = BasicPhysicalEmission.enter(caster)) {
            AttackOrigin.writeSpawned(caster, shot, true);
        }
        assertEquals(JjaTechniqueAttackOrigin.PHYSICAL, AttackOrigin.storedOrigin(shot));
        assertEquals(0, AttackOrigin.skillId(shot));
        assertEquals(caster.m_20148_(), AttackOrigin.ownerUuid(shot));
        // With no owner entry at all, the port returns null, and the caster's own UUID is used
        // again.
        ports.ownerUuid.remove(caster);
        AttackExecution.enterManualTechnique(caster);
        AttackOrigin.writeSpawned(caster, shot, true);
        AttackExecution.exitManualTechnique(caster);
        assertEquals(caster.m_20148_(), AttackOrigin.ownerUuid(shot), "no owner");

        // The source skill value is rounded: 102.5 is technique 103, 102.4 the basic physical skill 102.
        assertEquals(JjaTechniqueAttackOrigin.PROJECTILE_CT, AttackOriginResolver.resolveSpawned(true, false, true, 102.5));
        assertEquals(JjaTechniqueAttackOrigin.UNKNOWN, AttackOriginResolver.resolveSpawned(true, false, true, 102.4));
    }

    @Test
    void physicalCooldownShrinksByStrengthAndGiftLevelsButNotBelowFive() {
        LivingEntity fighter = mobWithSkill(0);
        // The fighter gets effect f_19600_ at amplifier 1 and a gifted amplifier of 0.
        fighter.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1));
        ports.gifted.put(fighter, 0);
        // The fighter is not marked physical, so the cooldown of 20 stays 20.
        assertEquals(20, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 20), "not in a physical attack");

        ports.physical.add(fighter);
        // Marked physical, 20 drops to 17. 7 would drop below five and stops at 5, while 3 is
        // already below five and is left as is.
        assertEquals(17, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 20));
        assertEquals(5, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 7));
        assertEquals(3, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 3));
        // A gifted amplifier of -5 shortens 20 only to 18, two ticks instead of three.
        ports.gifted.put(fighter, -5);
        assertEquals(18, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 20));
        // Without the effect and with the gifted amplifier at -5, the cooldown stays at 20.
        fighter.m_21195_(MobEffects.f_19600_);
        assertEquals(20, CombatCooldowns.adjustPhysicalCombatCooldown(fighter, 20));

        // A non-living item entity marked physical keeps its cooldown of 20.
        Entity shot = ports.thing();
        ports.physical.add(shot);
        assertEquals(20, CombatCooldowns.adjustPhysicalCombatCooldown(shot, 20));
    }
}
