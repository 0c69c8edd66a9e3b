package com.miravio.jja.registration;

import com.miravio.jja.admin.debug.JjaDebugWorldSettingsService;
import com.miravio.jja.combat.damage.DomainAttackExecution;
import com.miravio.jja.equipment.EffectiveHandItems;
import com.miravio.jja.equipment.curios.CuriosEquipmentReadService;
import com.miravio.jja.jujutsu.barrier.de.DomainAttackEligibility;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionProgression;
import com.miravio.jja.jujutsu.barrier.de.DomainShadowBlockSnapshotAccess;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.jujutsu.barrier.management.BarrierPreferenceAdapter;
import com.miravio.jja.jujutsu.body.BodyDebugOverrides;
import com.miravio.jja.jujutsu.body.BodyHealthDebugInput;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.BodyProtectionEquipment;
import com.miravio.jja.jujutsu.ct.CursedTechniqueDebugOverrides;
import com.miravio.jja.jujutsu.ct.TechniqueOwnership;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuDomainExecution;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuTechniqueOwnershipOperations;
import com.miravio.jja.jujutsu.ct.character.megumi.ShadowBlockEntity;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.progression.SorceryAdvancements;
import com.miravio.jja.jujutsu.progression.mastery.MasteryDomainProgression;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;

import net.minecraft.commands.arguments.blocks.BlockStateParser;

/**
 * Installs the gameplay compositions, which bind the mod's feature ports to one another.
 */
final class JjaGameplayFeatureComposition {
    private JjaGameplayFeatureComposition() {
    }

    /**
     * Persistence goes first, since the other ports keep their entity state through it.
     */
    static void install() {
        JjaPersistenceComposition.install();
        JjaCombatPortComposition.install();
        JjaBodyDamageComposition.install();
        JjaBodyFormPortComposition.install();
        JjaBodyTechniquePortComposition.install();
        JjaRecoveryPortComposition.install();
        JjaProgressionDomainPortComposition.install();
        JjaTechniqueCombatPortComposition.install();
        JjaTechniqueExecutionPortComposition.install();
        JjaPlayerFeatureComposition.install();
        JjaNetworkCommandApiComposition.install();
        SorceryAdvancements.install(new SorceryAdvancementComposition());
        JjaPlayerStateComponents.registerAll();
        installInternalPorts();
        installDebugOverrides();
    }

    /**
     * Ports whose implementation lives in the mod itself, with no outside dependency.
     */
    private static void installInternalPorts() {
        DomainAttackExecution.install(new DomainAttackEligibility());
        TechniqueOwnership.install(new KenjakuTechniqueOwnershipOperations());
        BarrierPreferencePort.install(new BarrierPreferenceAdapter());
        EffectiveHandItems.install(TwinnedBodyEffectiveMainHandService::hurtMatching);
        BodyProtectionEquipment.install(CuriosEquipmentReadService::resolveEquipmentRead);
        MasteryDomainProgression.install(DomainExpansionProgression::awardFromTechniqueUsage);
        // The Kenjaku domain runs as the JJC domain-active step of the installed domain runtime.
        KenjakuDomainExecution.install(JjcDomainRuntimes::executeDomainActive);
        // Only Megumi's shadow blocks carry an original block to restore; any other block entity
        // has no snapshot.
        DomainShadowBlockSnapshotAccess.install(blockEntity -> blockEntity instanceof ShadowBlockEntity shadow
                ? new DomainShadowBlockSnapshotAccess.Snapshot(BlockStateParser.m_116769_(shadow.originalState()),
                        shadow.originalBlockEntityTag())
                : null);
    }

    /**
     * The debug switches are per-world settings kept by the admin debug service.
     */
    private static void installDebugOverrides() {
        BodyDebugOverrides.install(JjaDebugWorldSettingsService::areBodyPartDropsEnabled);
        CursedTechniqueDebugOverrides.install(JjaDebugWorldSettingsService::isCooldownTimeZeroEnabled);
        // The debug screen's reset sets every active part to 1 HP.
        BodyHealthDebugInput.install(player -> BodyHealthMutationService.setAllPartsHealth(player, 1.0F));
    }
}
