/*
 * Adjusts values that the generated Flower Root and Wooden Root AI reads: stored damage, root
 * lifetime and targeted velocity, each resolved by a Hanami or movement service.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiFlowerRootProperties;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiRootAiService;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Narrow JJC-specific adapters for generated Flower Root / Wooden Root combatants.
 */
public final class AIWoodenSpear2ProcedureAdapter {
    private static final String KEY_DAMAGE = "Damage";
    /**
     * A stored damage is treated as the base root damage and rescaled only when it equals this
     * value exactly.
     */
    private static final double BASE_ROOT_DAMAGE = 15.0D;

    private AIWoodenSpear2ProcedureAdapter() {
    }

    /**
     * Reads combat counter 6 and the flower-root check before the key is tested, then defers to
     * the pure overload below.
     */
    public static double resolveFlowerRootAwareDouble(String key, double original, Entity entity) {
        return resolveFlowerRootAwareDouble(key, original,
            HanamiFlowerRootProperties.isFlowerRoot(entity), JjcCombatState.counter(entity, 6));
    }

    /**
     * Example: key Damage with 15.0 and flowerRoot true returns the properties' damage for
     * counter6. A value of 15.5, any other key, or flowerRoot false returns the original.
     * Double.compare makes the match exact.
     */
    public static double resolveFlowerRootAwareDouble(String key, double original, boolean flowerRoot, double counter6) {
        return KEY_DAMAGE.equals(key) && Double.compare(original, BASE_ROOT_DAMAGE) == 0 && flowerRoot
            ? HanamiFlowerRootProperties.damage(counter6)
            : original;
    }

    public static double resolveWoodenRootLifetime(Entity entity, double original) {
        return HanamiRootAiService.resolveWoodenRootLifetime(entity, original);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
