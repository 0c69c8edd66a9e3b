/*
 * Drives per-part body health on a host started once for the class, with the body health flag
 * switched on in every registered config spec that has it before the first tick. Damage is fed in
 * by posting LivingHurtEvent on the Forge bus, and the amount left on the event after its handlers
 * run is what vanilla health would take; part values are read back through BodyHealthAccess.
 * Console commands set part health, revives and ticks, and most tests add fresh players through
 * join so their part state is separate from the shared player's. Alongside the event-driven cases,
 * the pure split and fatal-rule functions are checked directly.
 */
package com.miravio.jja.jujutsu.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.miravio.jja.jujutsu.revival.JjaReviveHoldMessage;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Per-part body health: hits routed to parts through the hurt event, healing, limb penalties and fatal depletion. */
class BodyHealthTest {
    /**
     * Key for the damage type named fall; a source built from it is what the router sends to the
     * legs.
     */
    private static final ResourceKey<DamageType> FALL = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("fall"));
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        // Only a spec holding a value under this key gets changed; specs without it return null
        // from the lookup and are skipped.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getSpec() instanceof ForgeConfigSpec spec) {
                ForgeConfigSpec.ConfigValue<Object> enabled = (ForgeConfigSpec.ConfigValue<Object>) spec.getValues().get("JJA.body_health.enabled");
                if (enabled != null) {
                    enabled.set(true);
                }
            }
        }
        host.run("tick 1");
    }

    /**
     * Creates a player with a random UUID under the given name; the tests then address it by that
     * name in commands.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        host.server.m_129783_().m_7967_(player);
        host.server.m_6846_().add(player);
        return player;
    }

    /**
     * Returns the amount left on the event after every handler has seen it, so 0 means the body
     * system took the whole hit.
     */
    private static float hurt(ServerPlayer player, DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(player, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    private static float health(ServerPlayer player, BodyPart part) {
        return BodyHealthAccess.getState(player).getHealth(part);
    }

    @Test
    void aFallIsRoutedToTheLegsInsteadOfVanillaHealthAndHealingFillsTheWorstPartsFirst() {
        host.run("jja set body_health all 100");
        float before = dev.m_21223_();
        float vanilla = hurt(dev, dev.m_269291_().m_269079_(FALL), 10.0F);

        assertEquals(0.0F, vanilla, "the body system took the damage");
        // After the set command every part is full (head 8, torso 12, each limb 8, 52 in all); the
        // 10-point fall splits 4.5, 4.5 and 1 onto the legs and torso, leaving 3.5, 3.5 and 11,
        // and 52 - 10 = 42.
        assertEquals(3.5F, health(dev, BodyPart.RIGHT_LEG), 1e-4);
        assertEquals(3.5F, health(dev, BodyPart.LEFT_LEG), 1e-4);
        assertEquals(11.0F, health(dev, BodyPart.TORSO), 1e-4);
        assertEquals(8.0F, health(dev, BodyPart.HEAD), 1e-4);
        assertEquals(42.0F, BodyHealthAccess.getEffectiveHealth(dev), 1e-4);
        assertTrue(dev.m_21223_() < before, "vanilla health follows the body");

        // Healing goes to the lowest health ratio first: one leg, then the other, then the torso.
        assertTrue(BodyHealthMutationService.applyDistributedHeal(dev, 2.0));
        // Both legs sit at 3.5 of 8, the lowest ratio, so all 2 points go to them: 3.5 + 3.5 + 2 =
        // 9, and the torso at 11 of 12 gets none.
        assertEquals(9.0F, health(dev, BodyPart.RIGHT_LEG) + health(dev, BodyPart.LEFT_LEG), 1e-4);
        assertEquals(11.0F, health(dev, BodyPart.TORSO), 1e-4);
        // 100 points is far more than the missing 10, so the body fills to its 52 maximum and the
        // rest is not kept anywhere.
        assertTrue(BodyHealthMutationService.applyDistributedHeal(dev, 100.0));
        assertEquals(52.0F, BodyHealthAccess.getEffectiveHealth(dev), 1e-4);
        assertTrue(BodyHealthAccess.isEffectivelyAtFullHealth(dev));
        assertFalse(BodyHealthMutationService.applyDistributedHeal(dev, 1.0), "nothing left to heal");

        // A hit of zero is left alone.
        assertEquals(0.0F, hurt(dev, dev.m_269291_().m_269425_(), 0.0F));
        assertEquals(52.0F, BodyHealthAccess.getEffectiveHealth(dev), 1e-4);
    }

    @Test
    void aZeroHeadIsFatalWhileAZeroArmOnlyWeakensAndGenericHealingSkipsZeroParts() {
        ServerPlayer headless = join("Headless");
        ServerPlayer oneArm = join("OneArm");
        host.run("tick 1");
        // The command's first output line ends with the count it reports, 1 here because exactly
        // one player has that name.
        assertTrue(host.run("jja set body_health head 0 Headless").get(0).endsWith("-> 1"));
        host.run("jja set body_health right_arm 0 OneArm");
        host.run("tick 20");

        assertTrue(headless.m_21224_(), "a zeroed head kills a player");
        // Downed instead (the death hook opens the revive wait), the zeroed head no longer kills,
        // and an assisted revive brings it back to 1.
        host.run("jja set remaining_revives 1 Headless");
        // Needs the remaining revive set just before; it puts the dead player into the revive wait
        // instead of leaving it dead.
        assertTrue(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(headless, headless.m_269291_().m_269425_()));
        host.run("tick 3");
        assertFalse(headless.m_21224_());
        assertTrue(ReviveFlowService.isWaiting(headless));
        // Holding the revive for this player's UUID over the following 100 ticks finishes the
        // revive, which restores the zeroed head to 1.
        JjaNetwork.CHANNEL.sendToServer(new JjaReviveHoldMessage(headless.m_20148_(), true));
        host.run("tick 100");
        assertFalse(ReviveFlowService.isWaiting(headless));
        assertEquals(1.0F, health(headless, BodyPart.HEAD), 1e-4);
        assertFalse(headless.m_21224_());
        assertFalse(oneArm.m_21224_());
        assertNotNull(oneArm.m_21124_(MobEffects.f_19613_), "a broken arm weakens");
        assertNull(oneArm.m_21124_(MobEffects.f_19597_));

        // Generic healing leaves zeroed parts at zero; the revive restore brings them back to 1.
        host.run("jja set body_health torso 6 OneArm");
        assertTrue(BodyHealthMutationService.applyDistributedHeal(oneArm, 20.0));
        assertEquals(0.0F, health(oneArm, BodyPart.RIGHT_ARM), 1e-4);
        assertEquals(12.0F, health(oneArm, BodyPart.TORSO), 1e-4);
        // Only parts already at zero are raised, here to the given 1.0, and the true result
        // reports that something changed.
        assertTrue(BodyHealthMutationService.restoreExistingZeroPartsAfterRevive(oneArm, 1.0F));
        assertEquals(1.0F, health(oneArm, BodyPart.RIGHT_ARM), 1e-4);

        // Both legs gone: strong slowness.
        host.run("jja set body_health right_leg 0 OneArm");
        host.run("jja set body_health left_leg 0 OneArm");
        host.run("tick 2");
        assertEquals(6, oneArm.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void fatalCoreRulesAndDamageSplits() {
        // Five flags in, one verdict out; only these combinations are pinned, for example setting
        // the third flag turns the second row's fatal verdict into a non-fatal one.
        assertTrue(BodyHealthFatalService.isFatalCoreState(true, false, true, false, true));
        assertTrue(BodyHealthFatalService.isFatalCoreState(false, true, false, false, true));
        assertFalse(BodyHealthFatalService.isFatalCoreState(false, true, true, false, true));
        assertTrue(BodyHealthFatalService.isFatalCoreState(false, false, true, true, false));
        assertFalse(BodyHealthFatalService.isFatalCoreState(false, false, false, false, false));

        EnumMap<BodyPart, Float> fall = BodyDamageRouter.splitFallDamage(10.0F);
        // A fall puts 45% on each leg and 10% on the torso: 4.5 + 4.5 + 1.0 = 10.
        assertEquals(Map.of(BodyPart.RIGHT_LEG, 4.5F, BodyPart.LEFT_LEG, 4.5F, BodyPart.TORSO, 1.0F), fall);
        EnumMap<BodyPart, Float> even = BodyDamageRouter.splitEvenly(12.0F);
        assertEquals(12.0F, (float) even.values().stream().mapToDouble(Float::doubleValue).sum(), 1e-4);
        // One distinct value means every part got the same share of the 12 points.
        assertEquals(1, even.values().stream().distinct().count(), "an even split gives every part the same share");
        // A zero hit yields an empty map instead of parts with zero shares.
        assertTrue(BodyDamageRouter.splitDirect(dev, dev.m_269291_().m_269425_(), 0.0F).isEmpty());
        EnumMap<BodyPart, Float> generic = BodyDamageRouter.splitDirect(dev, dev.m_269291_().m_269425_(), 10.0F);
        assertEquals(10.0F, (float) generic.values().stream().mapToDouble(Float::doubleValue).sum(), 1e-4);
        assertTrue(generic.get(BodyPart.TORSO) >= 4.0F - 1e-4, "a generic hit always puts at least 40% on the torso");

        // With no source the vanilla amount is passed through unchanged.
        assertEquals(7.0F, BodyHealthEvents.resolveVanillaDamageAmount(null, 7.0F));
    }

    @Test
    void aBlowAtTheMiddleOfTheLowerBodyLandsOnTheTorso() {
        ServerPlayer target = join("Target");
        ServerPlayer kicker = join("Kicker");
        target.m_7678_(20.5, 64.0, 20.5, 0.0F, 0.0F);
        // Facing the target from two blocks away, the kicker's eye level is at 0.29 of its height.
        kicker.m_7678_(20.5, 63.0, 18.5, 0.0F, 0.0F);

        // The hit comes from a source tied to the kicker, so the part is chosen from where the
        // kicker stands relative to the target.
        assertEquals(BodyPart.TORSO, BodyDamageRouter.resolveImpactPart(target, target.m_269291_().m_269075_(kicker)));
    }

    @Test
    void aMobHitAgainAndAgainByAPlayerGetsOneRetaliationGoal() {
        ResourceLocation spiritId = new ResourceLocation("jujutsucraft", "cursed_spirit_grade_01");
        // The spirit's type is put under the jja humanoid tag before summoning, so the body system
        // takes its hits as the later assertion expects.
        TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("jja", "humanoid")).bind(ForgeRegistries.ENTITY_TYPES.getValue(spiritId));
        host.run("summon jujutsucraft:cursed_spirit_grade_01 3 64 0");
        // Takes the first PathfinderMob in the level, which relies on the summoned spirit being
        // the only one there.
        PathfinderMob spirit = (PathfinderMob) host.server.m_129783_().entityList().stream()
                .filter(PathfinderMob.class::isInstance).findFirst().orElseThrow();

        // Three separate hits from the shared player, each posted straight on the bus, to show
        // repeated hits do not pile up goals.
        for (int hit = 0; hit < 3; hit++) {
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(spirit, dev.m_269291_().m_269075_(dev), 1.0F));
        }
        assertNotNull(BodyHealthAccess.getState(spirit), "the body system took the hits");
        // Exactly one goal wraps a HurtByTargetGoal after the three hits.
        assertEquals(1, spirit.f_21346_.m_148105_().stream().filter(goal -> goal.m_26015_() instanceof HurtByTargetGoal).count());
    }
}
