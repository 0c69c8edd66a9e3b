// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModGameRules: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.minecraft.world.level.GameRules;

public class JujutsucraftModGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> JUJUTSUPVP =
            GameRules.m_46189_("jujutsuPVP", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
    public static final GameRules.Key<GameRules.IntegerValue> JUJUTSUUPGRADEDIFFICULTY =
            GameRules.m_46189_("jujutsuUpgradeDifficulty", GameRules.Category.PLAYER, GameRules.IntegerValue.m_46312_(0));
    public static final GameRules.Key<GameRules.BooleanValue> JUJUTSU_GAIN_FAME =
            GameRules.m_46189_("jujutsuGainFame", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
}
