/*
 * Checks that the death of a grade-one cursed spirit drops one item registered as sukuna_finger
 * through JujutsucraftGuaranteedMobLootEvents, and does so only after a boolean game rule is
 * turned off. The test registers the spirit type and the item under the jujutsucraft namespace
 * when they are absent, then spawns a spirit. It posts a LivingDeathEvent before and after
 * flipping the rule, and after each post it counts every item entity in the level.
 */
package com.miravio.jja.otherversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.world.entity.drop.JujutsucraftGuaranteedMobLootEvents;

import host.JjaHostExample;

import java.util.List;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade01Entity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

class GuaranteedMobLootTest {
    @Test
    void gradeOneSpiritDropsAFingerOnlyWhenMobLootIsOff() {
        JjaHostExample host = OtherVersionStart.host();
        // Fails early if the handler class is not on the Forge bus, because the posts below depend
        // on it.
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(JujutsucraftGuaranteedMobLootEvents.class));
        ServerLevel level = host.server.m_129783_();
        EntityType<CursedSpiritGrade01Entity> type = registered("cursed_spirit_grade_01", ForgeRegistries.ENTITY_TYPES,
                EntityType.Builder.<CursedSpiritGrade01Entity>m_20704_(CursedSpiritGrade01Entity::new, MobCategory.MONSTER)
                        .m_20712_("cursed_spirit_grade_01"));
        Item finger = registered("sukuna_finger", ForgeRegistries.ITEMS, new Item(new Item.Properties()));
        CursedSpiritGrade01Entity spirit = new CursedSpiritGrade01Entity(type, level);
        spirit.m_6034_(3, 64, 5);
        level.m_7967_(spirit);

        // With the rule at its starting value, the death drops nothing.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(spirit, spirit.m_269291_().m_269264_()));
        assertEquals(0, drops(level).size());

        level.m_46469_().m_46170_(GameRules.f_46135_).m_46246_(false, host.server);
        // The same spirit dies a second time. The first death left no items, so any item found now
        // comes from this post.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(spirit, spirit.m_269291_().m_269264_()));
        List<ItemEntity> drops = drops(level);
        assertEquals(1, drops.size());
        assertSame(finger, drops.get(0).m_32055_().m_41720_());
        assertEquals(1, drops.get(0).m_32055_().m_41613_());
        // The drop lands at the spirit's z of 5, which was set when the spirit was placed.
        assertEquals(5.0, drops.get(0).m_20189_());
    }

    /**
     * Returns whatever the registry holds under the id. If another test registered it first, that
     * existing entry wins and fresh is discarded.
     */
    @SuppressWarnings("unchecked")
    private static <T> T registered(String path, IForgeRegistry<? super T> registry, T fresh) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsucraft", path);
        if (!registry.containsKey(id)) {
            registry.register(id, fresh);
        }
        return (T) registry.getValue(id);
    }

    private static List<ItemEntity> drops(ServerLevel level) {
        // The box spans a million blocks in each direction, so it catches every item entity in the
        // level, not only those near the spirit.
        return level.m_6249_(null, new AABB(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6), entity -> entity instanceof ItemEntity)
                .stream().map(entity -> (ItemEntity) entity).toList();
    }
}
