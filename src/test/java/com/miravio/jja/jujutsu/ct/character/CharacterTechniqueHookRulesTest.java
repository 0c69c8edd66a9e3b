/*
 * Calls the static adapter methods that the technique mixins hook into, passing the values those
 * hooks would receive, and checks what each returns. The three tests share one host and its
 * player, both set up once, so anything a test changes on that player is put back before the test
 * ends. Most methods are checked twice: once with an input they should change and once with an
 * input they should pass through.
 */
package com.miravio.jja.jujutsu.ct.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.procedure.InstantSpiritBodyofDistortedKillingProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.MaxElephantFallProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.RoundDeerProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillBoogieWoogieProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillJudgementProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.StepBlockProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueFlowingRedScaleProcedureAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules of character technique hooks, called with the values their mixins pass. */
class CharacterTechniqueHookRulesTest {
    /**
     * Set once in start() and used by every test in the class, so all of them run against the same
     * server.
     */
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
    }

    @Test
    void boogieWoogieTurnsOnlyTheSwappedCasterAndWritesBetrayalOnlyForRangedOwners() {
        // A second player that is not the caster. Its persistent data starts with no ranged entry.
        ServerPlayer other = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), "Other"));
        // When the swapped entity is the caster, the yaw is turned half a circle: 30 + 180 = 210.
        assertEquals(210.0F, SkillBoogieWoogieProcedureAdapter.resolveSwapTeleportYaw(dev, dev, 30.0F));
        // For the caster the pitch is mirrored, so 20 becomes -20.
        assertEquals(-20.0F, SkillBoogieWoogieProcedureAdapter.resolveSwapTeleportPitch(dev, dev, 20.0F));
        // For anyone but the caster the passed yaw comes back unchanged, so 30 stays 30.
        assertEquals(30.0F, SkillBoogieWoogieProcedureAdapter.resolveSwapTeleportYaw(other, dev, 30.0F));

        // The getPersistentData wrap names the owner; a melee owner's betrayal = true keeps the tag's value.
        CompoundTag data = SkillBoogieWoogieProcedureAdapter.capturePersistentDataOwner(other, other.getPersistentData());
        // The captured owner has no ranged entry yet, so the passed true is not written and the
        // result is false.
        assertFalse(SkillBoogieWoogieProcedureAdapter.resolveBoogieWoogieBetrayal(data, "betrayal", true));
        // A ranged owner's betrayal is written; each capture serves one write.
        other.getPersistentData().m_128347_("NameRanged_ranged", 1.0);
        // A fresh capture is needed here because the resolve above used up the first one.
        SkillBoogieWoogieProcedureAdapter.capturePersistentDataOwner(other, data);
        // Now that the owner carries the ranged key, the passed true is written through.
        assertTrue(SkillBoogieWoogieProcedureAdapter.resolveBoogieWoogieBetrayal(data, "betrayal", true));
        // Without a new capture, the same call gives false again.
        assertFalse(SkillBoogieWoogieProcedureAdapter.resolveBoogieWoogieBetrayal(data, "betrayal", true));
    }

    @Test
    void storedValuesRoundDeerCostElephantLandingAndStepBlockPositionsAreGuarded() {
        CompoundTag data = new CompoundTag();
        // The stored value that the cost hook should keep in place of the procedure's new value.
        data.m_128347_("BaseCursePower", 80.0);
        // For this key the hook returns the stored 80 instead of the 20 passed in, so the stored
        // amount is not lowered.
        assertEquals(80.0, RoundDeerProcedureAdapter.suppressRctCost(data, "BaseCursePower", 20.0), "healing costs no cursed energy");
        // Any other key passes its value through, so 3 stays 3.
        assertEquals(3.0, RoundDeerProcedureAdapter.suppressRctCost(data, "cnt1", 3.0));

        // Because dev is shared by every test, this field is set back to 0 once the checks that
        // need it are done.
        dev.f_19789_ = 20.0F;
        // With the field at 20, a Damage of 14 comes back as 17. The value is computed, so it is
        // compared with a small delta.
        assertEquals(17.0, MaxElephantFallProcedureAdapter.resolveStoredDouble(dev, "Damage", 14.0), 1e-9);
        // Under the same field value 13 stays 13, so not every Damage value is raised.
        assertEquals(13.0, MaxElephantFallProcedureAdapter.resolveStoredDouble(dev, "Damage", 13.0));
        // Keys other than Damage pass through unchanged.
        assertEquals(14.0, MaxElephantFallProcedureAdapter.resolveStoredDouble(dev, "Range", 14.0));
        dev.f_19789_ = 0.0F;

        // A NaN is replaced by the value dev.m_20185_() returns.
        assertEquals(dev.m_20185_(), StepBlockProcedureAdapter.sanitizeX(dev, Double.NaN));
        // A finite value passes through as is.
        assertEquals(5.0, StepBlockProcedureAdapter.sanitizeY(dev, 5.0));
    }

    @Test
    void effectsAndMessagesJudgementVoidsADomainInstantSpiritBodyLastsAndFlowingRedScaleNamesItsState() {
        MobEffectInstance domain = new MobEffectInstance(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION), 1200, 0);
        // A domain expansion effect lasting 1200 ticks is swapped for an instance whose m_19557_()
        // is 0.
        assertEquals(0, SkillJudgementProcedureAdapter.resolveEffect(domain).m_19557_());
        MobEffectInstance slow = new MobEffectInstance(MobEffects.f_19597_, 100, 0);
        // Any other effect comes back as the very same instance.
        assertSame(slow, SkillJudgementProcedureAdapter.resolveEffect(slow));
        // A duration of 6000 is mapped to -1.
        assertEquals(-1, InstantSpiritBodyofDistortedKillingProcedureAdapter.resolveInstantSpiritBodyEffectDuration(6000));
        Component on = TechniqueFlowingRedScaleProcedureAdapter.buildOnMessage(Component.m_237113_("native"));
        // Only the suffix is checked, so the text of the native component does not matter. The
        // full string is passed as the failure message.
        assertTrue(on.getString().endsWith(": ON"), on.getString());
        assertTrue(TechniqueFlowingRedScaleProcedureAdapter.buildOffMessage(Component.m_237113_("native")).getString().endsWith(": OFF"));
    }
}
