/*
 * Exercises the simple domain on a host started once for the class: the radius rules in the
 * started-applied adapter and the protection service, which targets a caster's domain attacks are
 * cancelled for, how protection spreads to nearby entities, the owner-only damage boost, and how
 * the expiry handler tells a real expiry from a domain expansion removing the effect. Both tests
 * share one player, level and effect looked up in setup, and each removes the simple domain it
 * gave the player before ending. The cancellation checks depend on JjcSimpleDomainRules.install;
 * before it is called the service answers false even for the owner.
 */
package com.miravio.jja.jujutsu.barrier.sd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectStartedappliedProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainPresentation;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainPresentationState;
import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimpleDomainTest {
    /**
     * Entity type built by hand with a null factory, so test spirits are made through their
     * constructor in mobAt instead of from the type.
     */
    private static final EntityType<CursedSpiritGrade010Entity> SPIRIT =
            new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit");
    private static ServerPlayer dev;
    private static ServerLevel level;
    private static MobEffect simpleDomain;

    @BeforeAll
    static void start() {
        JjaHostExample host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
        // Looked up once and shared by both tests, so their effect checks all refer to the same
        // registered effect.
        simpleDomain = JjcEffects.get(JjcEffect.SIMPLE_DOMAIN);
        dev.m_6034_(0.5, 64, 0.5);
    }

    /**
     * Builds a spirit of the hand-made type in the shared level at the given coordinates and
     * returns it as a plain LivingEntity for the protection checks.
     */
    private static LivingEntity mobAt(double x, double y, double z) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(SPIRIT, level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void aStartedSimpleDomainIsCappedAtSixteenBlocksAndProtectsThoseInsideItFromSureHits() {
        // The started-applied procedure reads its radius through the cap.
        assertEquals(16.0, SimpleDomainEffectStartedappliedProcedureAdapter.resolveSimpleDomainRadius(30.0));
        // The cap is only an upper bound: a 5-block request comes back unchanged, while 30 drops
        // to 16.
        assertEquals(5.0, SimpleDomainEffectStartedappliedProcedureAdapter.resolveSimpleDomainRadius(5.0));
        // The area is the owner's width plus 0.025 a remaining tick: 0.6 + 200 ticks = 5.6 blocks.
        assertEquals(5.6, SimpleDomainProtectionService.resolveSimpleDomainRadius(0.6, 200), 1e-9);
        // 5000 remaining ticks would give 0.6 + 5000 * 0.025 = 125.6 blocks, so the 16-block
        // ceiling applies here too.
        assertEquals(16.0, SimpleDomainProtectionService.resolveSimpleDomainRadius(0.6, 5000));
        // Negative remaining time adds nothing instead of shrinking the area: the result is the
        // bare width 0.6, not 0.6 - 1.0 = -0.4.
        assertEquals(0.6, SimpleDomainProtectionService.resolveSimpleDomainRadius(0.6, -40));

        // Along x the mobs sit 5 and 7 blocks from the player's 0.5, either side of the 5.6-block
        // radius from a 200-tick effect; the caster at 30.5 is far outside, so only each target's
        // own position decides.
        LivingEntity caster = mobAt(30.5, 64, 0.5);
        LivingEntity near = mobAt(5.5, 64, 0.5);
        LivingEntity far = mobAt(7.5, 64, 0.5);
        LivingEntity above = mobAt(3.5, 70, 0.5);
        // Amplifier 1 on the owner is what the later check expects to survive untouched after
        // protection is shared.
        dev.m_7292_(new MobEffectInstance(simpleDomain, 200, 1));
        // JujutsuCraft's own simple domain logic decides whether simple domains count at all; the stand-in
        // answers as with it switched off, so it is switched on here.
        assertFalse(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, dev), "simple domain logic off");
        // From here on the rules supplier answers true for the rest of the class.
        JjcSimpleDomainRules.install(() -> true);
        assertTrue(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, dev), "the owner");
        assertTrue(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, near));
        assertFalse(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, far));
        assertFalse(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, above), "no vertical overlap");

        // Those close by get a short shared copy that cannot be passed on; a stronger one is left alone.
        SimpleDomainProtectionService.grantNearbyProtection(dev);
        MobEffectInstance shared = near.m_21124_(simpleDomain);
        assertEquals(0, shared.m_19564_());
        assertEquals(5, shared.m_19557_());
        assertNull(far.m_21124_(simpleDomain));
        assertEquals(1, dev.m_21124_(simpleDomain).m_19564_());
        // With the owner's effect gone, near can only be protected by the shared copy it received,
        // not by standing in the owner's area.
        dev.m_21195_(simpleDomain);
        assertTrue(SimpleDomainProtectionService.shouldCancelDomainAttack(caster, near), "the shared copy protects");
        // near holds only a shared copy, so granting from it must not reach far even though far is
        // two blocks from near.
        SimpleDomainProtectionService.grantNearbyProtection(near);
        assertNull(far.m_21124_(simpleDomain), "a shared copy grants nothing");

        // Only the owner's own simple domain boosts its damage.
        assertEquals(1.0, SimpleDomainDamageBoost.resolveMultiplier(near));
        dev.m_7292_(new MobEffectInstance(simpleDomain, 200, 1));
        assertEquals(SimpleDomainDamageBoost.MULTIPLIER, SimpleDomainDamageBoost.resolveMultiplier(dev));
        dev.m_21195_(simpleDomain);
    }

    @Test
    void aDomainRewritingTheEffectIsNotTakenForTheSimpleDomainRunningOut() {
        dev.m_7292_(new MobEffectInstance(simpleDomain, 200, 1));
        // Latching the anti-domain presentation first gives the expiry handler something to clear,
        // so whether it ran shows up in activePresentation.
        AntiDomainPresentationState.latch(dev, AntiDomainPresentation.SIMPLE_DOMAIN);

        // A domain expansion tick removing the effect opens a guard, so the expiry it triggers is ignored.
        try (SimpleDomainExpireGuard.Scope guard =
                DomainExpansionOnEffectActiveTickProcedureAdapter.beginDomainEffectRemoval(dev, simpleDomain)) {
            dev.m_21195_(simpleDomain);
            // Runs while the guard is open, so the presentation is expected to survive the
            // removal.
            SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        }
        assertFalse(SimpleDomainExpireGuard.isGuarded(dev));
        assertEquals(AntiDomainPresentation.SIMPLE_DOMAIN.id(), AntiDomainStateRepository.activePresentation(dev));

        // Removing another effect guards nothing, and an unguarded expiry ends the anti-domain.
        try (SimpleDomainExpireGuard.Scope guard = DomainExpansionOnEffectActiveTickProcedureAdapter
                .beginDomainEffectRemoval(dev, JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))) {
            assertFalse(SimpleDomainExpireGuard.isGuarded(dev));
            SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        }
        assertEquals(AntiDomainPresentation.NONE.id(), AntiDomainStateRepository.activePresentation(dev));

        // While the entity still owns a simple domain its expiry handler does nothing either.
        AntiDomainPresentationState.latch(dev, AntiDomainPresentation.SIMPLE_DOMAIN);
        dev.m_7292_(new MobEffectInstance(simpleDomain, 200, 1));
        SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        assertEquals(AntiDomainPresentation.SIMPLE_DOMAIN.id(), AntiDomainStateRepository.activePresentation(dev));
        // Leaves the shared player without the effect for whichever test runs next.
        dev.m_21195_(simpleDomain);
    }
}
