/*
 * Reads three jujutsucraft game rules from a level's rule set: one integer and two booleans.
 */
package com.miravio.jja.integration.jjc.world;

import com.miravio.jja.world.jjc.JjcGameRulesPort;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.world.level.LevelAccessor;

public final class JjcGameRulesAdapter implements JjcGameRulesPort {
    /**
     * A null level gives difficulty 0 instead of failing.
     */
    @Override
    public int upgradeDifficulty(LevelAccessor level) {
        return level == null ? 0 : level.m_6106_().m_5470_().m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY);
    }

    /**
     * A null level counts as disabled; usageProgressionEnabled does the same and reads the
     * gain-fame rule.
     */
    @Override
    public boolean pvpEnabled(LevelAccessor level) {
        return level != null && level.m_6106_().m_5470_().m_46207_(JujutsucraftModGameRules.JUJUTSUPVP);
    }

    @Override
    public boolean usageProgressionEnabled(LevelAccessor level) {
        return level != null && level.m_6106_().m_5470_().m_46207_(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME);
    }
}
