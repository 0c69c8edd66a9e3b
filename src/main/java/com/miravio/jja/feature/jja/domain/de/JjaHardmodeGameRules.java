/*
 * Registers a boolean game rule named jjaHardmode, in the player category and off by default.
 * Registration happens in the static field initializer, so the rule exists once this class is
 * loaded, and JJA_HARDMODE is the key for reading its value.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjaHardmodeGameRules {
    public static final String JJA_HARDMODE_RULE = "jjaHardmode";
    public static final GameRules.Key<GameRules.BooleanValue> JJA_HARDMODE =
            GameRules.m_46189_(JJA_HARDMODE_RULE, GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    private JjaHardmodeGameRules() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
    }
}
