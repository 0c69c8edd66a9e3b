/*
 * Resolves an entity's RCT usage limit: original limits of 150 or more, and every limit for eight
 * listed entity kinds, become unlimited.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class RCTAiUsageLimitService {
    /**
     * Threshold at and above which the original limit is replaced by Integer.MAX_VALUE.
     */
    private static final int HIGH_HEALTH_RCT_USAGE_LIMIT = 150;

    private RCTAiUsageLimitService() {
    }

    /**
     * Example: an original limit of 149 for an unlisted entity stays 149, while a limit of 150, or
     * any limit for a listed kind, returns Integer.MAX_VALUE.
     */
    public static int resolveUsageLimit(@Nullable Entity entity, int originalLimit) {
        return originalLimit < HIGH_HEALTH_RCT_USAGE_LIMIT && !isUnlimitedRctUsageEntity(entity)
                ? originalLimit
                : Integer.MAX_VALUE;
    }

    private static boolean isUnlimitedRctUsageEntity(@Nullable Entity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.RikaEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.Rika2Entity)
                || JjcEntityKinds.is(entity, JjcEntityKind.RoundDeerEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.MergedBeastAgitoEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaFushiguroEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaPerfectEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruEntity);
    }
}
