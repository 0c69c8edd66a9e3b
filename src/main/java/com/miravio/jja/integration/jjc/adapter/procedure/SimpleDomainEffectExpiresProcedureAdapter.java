/*
 * Decides, when a simple-domain effect expires on an entity, whether to pass the expiry on to
 * AntiDomainInput.onExpire. The yes-or-no logic sits in a helper that takes only booleans.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainInput;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainExpireGuard;

import net.minecraft.world.entity.Entity;

public final class SimpleDomainEffectExpiresProcedureAdapter
{
    private SimpleDomainEffectExpiresProcedureAdapter()
    {
    }

    public static void onExpire(final Entity entity)
    {
        // The guard is read before the ownership query. The expiry reaches AntiDomainInput only
        // when the entity owns no simple domain and the guard is not set.
        final boolean guarded = SimpleDomainExpireGuard.isGuarded(entity);
        if (shouldHandleExpire(AntiDomainQuery.hasOwnedSimpleDomain(entity), guarded))
        {
            AntiDomainInput.onExpire(entity);
        }
    }

    /**
     * Takes plain booleans so the rule can run without an entity. It is true only for (false,
     * false); any true input blocks handling.
     */
    static boolean shouldHandleExpire(final boolean ownsSimpleDomain,
                                      final boolean guardedDomainRewriteExpire)
    {
        return !ownsSimpleDomain && !guardedDomainRewriteExpire;
    }
}
