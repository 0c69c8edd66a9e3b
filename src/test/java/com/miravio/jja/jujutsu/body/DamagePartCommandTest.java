/*
 * Runs the damagePart console command against the host's shared player and checks part health
 * before and after, with body health switched on through the common config spec in setup. health
 * reads one part and total sums every BodyPart, so a hit on one part can be checked against all
 * the others. The command's first output line ends in 1 when it hit the shared player and in 0 for
 * a name that matches no player.
 */
package com.miravio.jja.jujutsu.body;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;

import host.JjaHostExample;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** `/damagePart <part|all> <amount> [player]` as Dev types it: hits through the body route, heals, and an offline name. */
class DamagePartCommandTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        ((ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled")).set(true);
        host.run("tick 1");
    }

    private static float health(BodyPart part) {
        return BodyHealthAccess.getState(dev).getHealth(part);
    }

    private static float total() {
        float sum = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            sum += health(part);
        }
        return sum;
    }

    @Test
    void aPartHitStaysOnItsPartAnAllPartsHitSpreadsAndANegativeAmountHeals() {
        host.run("jja set body_health all 100");
        // Baselines taken at full health; the later sums are measured against these, so the set
        // command must run first.
        float head = health(BodyPart.HEAD);
        float torso = health(BodyPart.TORSO);
        float total = total();

        assertEquals("[console] /damagePart head 4 -> 1", host.run("damagePart head 4").get(0));
        assertEquals(head - 4.0F, health(BodyPart.HEAD), 1e-4);
        assertEquals(torso, health(BodyPart.TORSO), 1e-4);
        // More than the head holds: the part route lets nothing overflow into the other parts.
        host.run("damagePart head 100");
        assertEquals(0.0F, health(BodyPart.HEAD), 1e-4);
        assertEquals(total - head, total(), 1e-4);

        host.run("jja set body_health all 100");
        assertEquals("[console] /damagePart all 6 -> 1", host.run("damagePart all 6").get(0));
        // The all route takes exactly the 6 points from the total, split between parts rather than
        // taken from one.
        assertEquals(total - 6.0F, total(), 1e-4);
        assertEquals(true, health(BodyPart.HEAD) < head && health(BodyPart.TORSO) < torso, "spread over the parts");

        host.run("damagePart torso 5");
        float hurtTorso = health(BodyPart.TORSO);
        // A negative amount heals: after 5 damage on the torso, -3 adds exactly 3 back.
        assertEquals("[console] /damagePart torso -3 -> 1", host.run("damagePart torso -3").get(0));
        assertEquals(hurtTorso + 3.0F, health(BodyPart.TORSO), 1e-4);

        // An unknown name does not fail the command; it just reports 0.
        assertEquals("[console] /damagePart head 4 Nobody -> 0", host.run("damagePart head 4 Nobody").get(0));
    }
}
