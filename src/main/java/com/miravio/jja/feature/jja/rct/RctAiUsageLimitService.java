/*
 * Decides how many RCT uses an AI entity gets. A caller's limit passes through unchanged unless it
 * is already high or the entity is one of a fixed set of types; in those cases the limit becomes
 * effectively unbounded.
 */
package com.miravio.jja.feature.jja.rct;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.minecraft.world.entity.Entity;

public final class RctAiUsageLimitService {
    private static final int HIGH_HEALTH_RCT_USAGE_LIMIT = 150;

    private RctAiUsageLimitService() {
    }

    /**
     * Example: a limit of 149 on an ordinary entity stays 149, while 150 or more, or any listed
     * type, returns Integer.MAX_VALUE; a null entity fails every instanceof check, so only the
     * limit decides.
     */
    public static int resolveUsageLimit(@Nullable Entity entity, int originalLimit) {
        if (originalLimit < HIGH_HEALTH_RCT_USAGE_LIMIT && !isUnlimitedRctUsageEntity(entity)) {
            return originalLimit;
        }
        return Integer.MAX_VALUE;
    }

    private static boolean isUnlimitedRctUsageEntity(@Nullable Entity entity) {
        return entity instanceof RikaEntity
                || entity instanceof Rika2Entity
                || entity instanceof RoundDeerEntity
                || entity instanceof MergedBeastAgitoEntity
                || entity instanceof SukunaEntity
                || entity instanceof SukunaFushiguroEntity
                || entity instanceof SukunaPerfectEntity
                || entity instanceof GojoSatoruEntity;
    }
}
