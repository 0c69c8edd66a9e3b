/*
 * Connects the command input facades to their server-side handlers. Summon enhancement, technique
 * management, Kenjaku use-key release and revival give-up and core clicks each get a handler here.
 * The serverbound packet handlers in JjaPacketCatalog call these same facades.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyInput;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInput;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInputHandler;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementInput;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementInputHandler;
import com.miravio.jja.jujutsu.revival.RevivalInput;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.world.command.EntityCommands;

import net.minecraft.server.level.ServerPlayer;

/**
 * Wiring for network commands and their server-side handlers.
 */
final class JjaNetworkCommandApiComposition {
    private JjaNetworkCommandApiComposition() {
    }

    static void install() {
        // EntityCommands::execute is handed to the handler as a method reference, so any command
        // the handler runs goes through that static method.
        SummonEnhancementInput.install(new SummonEnhancementInputHandler(EntityCommands::execute));
        TechniqueManagementInput.install(new TechniqueManagementInputHandler());
        KenjakuBodyInput.install(KenjakuBodyTakeoverService::markTakeoverUseReleased);
        // The anonymous Handler forwards each callback unchanged to the matching static
        // ReviveFlowService method and adds no checks or state of its own.
        RevivalInput.install(new RevivalInput.Handler() {
            @Override
            public void giveUp(ServerPlayer player) {
                ReviveFlowService.handleGiveUp(player);
            }

            @Override
            public void clickCore(ServerPlayer player) {
                ReviveFlowService.handleCoreClick(player);
            }
        });
    }
}
