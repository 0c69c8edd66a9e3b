package com.miravio.jja.integration.jjc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.integration.jjc.adapter.WhenEntityDieProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AIBlueProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueRika1ProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.WhenBeforeEntityisHurtNoSourceProcedureAdapter;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuEntityData;
import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The AI and summon procedures' hooks, called with the values their mixins pass, on the started mod. */
class AiAndSummonProcedureHooksTest {
    private static JjaHostExample host;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        level = host.server.m_129783_();
    }

    /**
     * AIBlueProcedureMixin: a maximum blue past its effective lifetime ticks visual-only, so inside
     * its tick scope the native body does not start and the blue stays alive; another entity keeps
     * the native decisions, and closing the scope ends the override.
     */
    @Test
    void aMaximumBluePastItsEffectiveLifetimeTicksVisualOnly() {
        BlueEntity blue = new BlueEntity(EntityType.Builder.<BlueEntity>m_20704_(BlueEntity::new, MobCategory.MISC).m_20712_("blue"), level);
        EntityPersistentData.set(blue, GojoEntityData.MAXIMUM_BLUE, true);
        EntityPersistentData.set(blue, GojoEntityData.BLUE_EFFECTIVE_LIFETIME, 10.0);
        EntityPersistentData.set(blue, GojoEntityData.BLUE_ENTITY_LIFETIME, 40.0);
        blue.getPersistentData().m_128347_("cnt1", 5.0);
        try (AIBlueProcedureAdapter.MaximumBlueTickScope scope = AIBlueProcedureAdapter.beginMaximumBlueTick(level, blue)) {
            assertTrue(AIBlueProcedureAdapter.resolveNativeStartedBody(true, blue), "within its effective lifetime the body runs");
        }

        blue.getPersistentData().m_128347_("cnt1", 20.0);
        try (AIBlueProcedureAdapter.MaximumBlueTickScope scope = AIBlueProcedureAdapter.beginMaximumBlueTick(level, blue)) {
            assertFalse(AIBlueProcedureAdapter.resolveNativeStartedBody(true, blue));
            assertTrue(AIBlueProcedureAdapter.resolveFinalAliveDecision(false, blue));
            assertEquals(21.0, blue.getPersistentData().m_128459_("cnt1"), "the visual-only tick counts its own lifetime");
            assertTrue(AIBlueProcedureAdapter.resolveNativeStartedBody(true, host.player));
            assertFalse(AIBlueProcedureAdapter.resolveFinalAliveDecision(false, host.player));
        }
        assertTrue(AIBlueProcedureAdapter.resolveNativeStartedBody(true, blue));
        assertFalse(AIBlueProcedureAdapter.resolveFinalAliveDecision(false, blue));
    }

    /**
     * TechniqueRika1ProcedureMixin passes each entity the technique adds: a Rika summoned by an
     * Okkotsu owner joins that owner and is flagged as recovering his CE; another summon, or a Rika
     * summoned by someone without the technique, is left alone.
     */
    @Test
    void aRikaSummonedByOkkotsuJoinsHimAndRecoversHisEnergy() {
        JujutsucraftModVariables.PlayerVariables variables =
                host.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
        RikaEntity rika = new RikaEntity(EntityType.Builder.<RikaEntity>m_20704_(RikaEntity::new, MobCategory.MONSTER).m_20712_("rika"), level);
        CursedSpiritGrade010Entity spirit = new CursedSpiritGrade010Entity(
                EntityType.Builder.<CursedSpiritGrade010Entity>m_20704_(CursedSpiritGrade010Entity::new, MobCategory.MONSTER)
                        .m_20712_("cursed_spirit_grade_0_10"), level);
        variables.PlayerCurseTechnique = 1;
        variables.PlayerCurseTechnique2 = 0;
        TechniqueRika1ProcedureAdapter.onRikaSummoned(host.player, rika);
        assertFalse(EntityPersistentData.contains(rika, OkkotsuEntityData.RIKA_RECOVERING));

        variables.PlayerCurseTechnique = 5;
        TechniqueRika1ProcedureAdapter.onRikaSummoned(host.player, spirit);
        assertFalse(EntityPersistentData.contains(spirit, OkkotsuEntityData.RIKA_RECOVERING));
        TechniqueRika1ProcedureAdapter.onRikaSummoned(host.player, rika);
        assertTrue(EntityPersistentData.get(rika, OkkotsuEntityData.RIKA_RECOVERING));
        assertEquals(host.player.m_20148_().toString(), JjcEntityRelations.ownerUuid(rika));
        variables.PlayerCurseTechnique = 1;
    }

    /**
     * WhenBeforeEntityisHurtNoSourceProcedureMixin: the reverse cursed technique grant roll is divided
     * by the share of health missing, so a badly hurt sorcerer rolls low; at full health, for a
     * cursed spirit or for no living entity the roll becomes 1.0 (no grant).
     */
    @Test
    void theReverseCursedTechniqueGrantRollScalesWithMissingHealth() {
        assertEquals(0.4, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, 5.0, 20.0), 1e-9);
        assertEquals(1.0, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, 20.0, 20.0));
        assertEquals(0.3, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, 0.0, 20.0), 1e-9);

        host.player.m_21153_(host.player.m_21233_() / 4.0F);
        assertEquals(0.4, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, host.player), 1e-6);
        host.player.m_21153_(host.player.m_21233_());
        assertEquals(1.0, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, host.player));
        assertEquals(1.0, WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(0.3, null));
    }

    /**
     * WhenEntityDieProcedureMixin passes JJC's Sukuna-effect test: with the common config's Sukuna fame on (the
     * default) a kill under the effect is not withheld; with it off JJC's block stands, and no effect never blocks.
     */
    @Test
    void aKillUnderSukunasEffectGrantsFameOnlyWhileSukunaFameIsOn() {
        ForgeConfigSpec.BooleanValue sukunaFame = (ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().entrySet().stream()
                .filter(entry -> entry.getKey().endsWith("fame.sukuna_fame")).findFirst().orElseThrow().getValue();
        assertFalse(WhenEntityDieProcedureAdapter.shouldBlockSukunaFame(true));
        sukunaFame.set(false);
        try {
            assertTrue(WhenEntityDieProcedureAdapter.shouldBlockSukunaFame(true));
            assertFalse(WhenEntityDieProcedureAdapter.shouldBlockSukunaFame(false));
        } finally {
            sukunaFame.set(true);
        }
    }
}
