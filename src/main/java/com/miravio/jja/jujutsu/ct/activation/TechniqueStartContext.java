package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Turns the registered slot the player pressed into a select override for the starting technique.
 * Domain-type queries come from the barrier layer through an installed Access.
 */
public final class TechniqueStartContext {
    private static final int DOMAIN_SELECT_ID = 20;

    private static volatile Access access = new Access() {
        @Override
        public boolean isDomainTypeVisible(ServerPlayer player) {
            return false;
        }

        @Override
        public boolean hasConfiguredDomainType(ServerPlayer player) {
            return true;
        }
    };

    private TechniqueStartContext() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    /**
     * NONE when no registered slot context belongs to the current technique. A domain slot whose
     * domain type setting is visible but not configured cancels the start.
     */
    public static MainSkillSelectOverride.Result resolveSlotOverride(@Nullable Entity entity, double currentCt) {
        if (entity == null) {
            return MainSkillSelectOverride.Result.none();
        }
        RegisteredTechniqueStateRepository.TechniqueSelectionContext context =
                RegisteredTechniqueStateRepository.selectionContext(entity);
        if (context == null || context.ctId() != (int) Math.round(currentCt) || context.selectedTechnique() < 0) {
            return MainSkillSelectOverride.Result.none();
        }
        if (context.selectedTechnique() == DOMAIN_SELECT_ID && entity instanceof ServerPlayer player
                && isDomainTypeUnbound(player)) {
            return MainSkillSelectOverride.Result.cancel();
        }
        return MainSkillSelectOverride.Result.apply(context.selectedTechnique());
    }

    static boolean isDomainTypeUnbound(ServerPlayer player) {
        return access.isDomainTypeVisible(player) && !access.hasConfiguredDomainType(player);
    }

    public interface Access {
        boolean isDomainTypeVisible(ServerPlayer player);

        boolean hasConfiguredDomainType(ServerPlayer player);
    }
}
