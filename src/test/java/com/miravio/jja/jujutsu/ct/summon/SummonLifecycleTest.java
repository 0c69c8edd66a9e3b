/*
 * Checks that summons carrying the Shikigami flag are released when their owner is stunned. This
 * happens both through the direct release call and through the per-tick check that compares the
 * owner's jjaSummonReleaseGeneration with the value each summon recorded. Every spirit comes from
 * summon with the host player as owner, and host.run drives the ticks.
 */
package com.miravio.jja.jujutsu.ct.summon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A summon's living tick (SummonLifecycleEvents) and the owner-stun release it rests on. */
class SummonLifecycleTest {
    private static JjaHostExample host;
    private static ServerLevel level;
    /**
     * One entity type shared by every spirit these tests spawn.
     */
    private static final EntityType<CursedSpiritGrade010Entity> SPIRIT =
            EntityType.Builder.<CursedSpiritGrade010Entity>m_20704_(CursedSpiritGrade010Entity::new, MobCategory.MONSTER)
                    .m_20712_("cursed_spirit_grade_0_10");

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        level = host.server.m_129783_();
    }

    /**
     * Spawns a spirit in level, makes the host player its owner and sets the Shikigami flag, which
     * decides whether the lifecycle tick may release it.
     */
    private static LivingEntity summon(boolean shikigami) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(SPIRIT, level);
        level.m_7967_(mob);
        JjcEntityRelations.setOwner(mob, host.player);
        mob.getPersistentData().m_128379_("Shikigami", shikigami);
        return mob;
    }

    @Test
    void aShikigamiThatMissedItsOwnersStunIsReleasedOnItsNextLivingTick() {
        LivingEntity shikigami = summon(true);
        LivingEntity notASummon = summon(false);
        // This first tick lets each summon record the current generation, so the bump below reads
        // as a stun it missed.
        host.run("tick 1");
        assertFalse(shikigami.m_213877_());

        // The owner was stunned while the summon was out of the scan: only the generation moved on.
        host.player.getPersistentData().m_128356_("jjaSummonReleaseGeneration",
                host.player.getPersistentData().m_128454_("jjaSummonReleaseGeneration") + 1);
        // The shikigami's recorded generation is now one behind the owner's.
        host.run("tick 1");
        assertTrue(shikigami.m_213877_());
        assertFalse(notASummon.m_213877_());
    }

    @Test
    void anOwnerStunReleasesLoadedSummonsAtOnceAndLaterOnesAreNotCounted() {
        LivingEntity out = summon(true);
        LivingEntity ownedBySomeoneElse = summon(true);
        // A different owner UUID, so the host player's stun has to pass this summon by.
        JjcEntityRelations.setOwnerUuid(ownedBySomeoneElse, "00000000-0000-0000-0000-000000000001");
        // No tick runs between this call and the checks: owned summons that are loaded go at once.
        OwnedSummonReleaseService.releaseForOwnerStun(host.player);
        assertTrue(out.m_213877_());
        assertFalse(ownedBySomeoneElse.m_213877_());

        // A summon called after the stun records the current generation on its first tick and stays.
        LivingEntity later = summon(true);
        // Two ticks: the first records the current generation, and the second would release the
        // summon if that record were behind.
        host.run("tick 2");
        assertFalse(later.m_213877_());
    }
}
