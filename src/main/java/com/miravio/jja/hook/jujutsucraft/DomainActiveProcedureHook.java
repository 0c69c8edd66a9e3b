/*
 * Static entry points that route the domain-active procedure to the virtual-domain runtime service
 * and the Kenjaku domain service; the enter and exit tick methods forward to the runtime's
 * matching tick calls.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuDomainService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainActiveProcedureHook {

    private DomainActiveProcedureHook() {
    }

    /**
     * If the runtime reports a virtual domain dispatch for this entity, returns false without
     * calling the Kenjaku service; otherwise returns that service's result.
     */
    public static boolean executeVirtualKenjakuDomain(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (DomainImbuedTechniqueRuntimeService.isVirtualDomainActiveDispatch(entity)) {
            return false;
        }
        return KenjakuDomainService.executeVirtualDomainActive(world, x, y, z, entity);
    }

    public static double resolveSkillDomain(Entity entity, String key, double original) {
        return DomainImbuedTechniqueRuntimeService.resolveVirtualSkillDomain(entity, key, original);
    }

    public static void enterDomainActiveTick(LevelAccessor world, Entity entity) {
        DomainImbuedTechniqueRuntimeService.enterDomainActiveTick(world, entity);
    }

    public static void exitDomainActiveTick(Entity entity) {
        DomainImbuedTechniqueRuntimeService.exitDomainActiveTick(entity);
    }
}
