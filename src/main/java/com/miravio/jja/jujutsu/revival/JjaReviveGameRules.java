/*
 * Defines the jjaRevive boolean game rule in the player category, created with true, plus a
 * mod-bus setup listener with an empty body.
 */
package com.miravio.jja.jujutsu.revival;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

final class JjaReviveGameRules {
    /**
     * Static final, so the key is created once, when the class initializes.
     */
    public static final GameRules.Key<GameRules.BooleanValue> JJA_REVIVE =
            GameRules.m_46189_("jjaRevive", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

    private JjaReviveGameRules() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Intentionally empty; the rule is registered when this class is initialized.
    }
}
