/*
 * Feeds character handlers their Forge events, or one host tick, on a started host and checks the
 * persistent data, items or blocks each leaves: Uro's betrayal mark, Tsukumo's Star Rage
 * retention, the Mahoraga wheel's adaptation count, Higuruma's confiscation and Dhruv's trail
 * blocks. Package-private data keys are read by reflection into static finals through key(). mob()
 * builds a cursed spirit from a freshly made entity type and adds it to the level so tick handlers
 * reach it.
 */
package com.miravio.jja.jujutsu.ct.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;


import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The character handlers TechniqueEventRegistrar puts on the Forge bus, each fed the event it listens for. */
class CharacterHandlersTest {
    private static JjaHostExample host;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        level = host.server.m_129783_();
        host.run("tick 20");
    }

    /** The characters' data keys are package-private; the test reads them as the mod stores them. */
    @SuppressWarnings("unchecked")
    private static <T> PersistentDataKey<T> key(String holder, String name) {
        try {
            // getField sees only public fields; setAccessible then lets the value be read from a
            // holder class that is not itself public. Any reflective failure becomes
            // IllegalStateException and fails the class's static initialisation.
            java.lang.reflect.Field field = Class.forName("com.miravio.jja.jujutsu.ct.character." + holder).getField(name);
            field.setAccessible(true);
            return (PersistentDataKey<T>) field.get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static final PersistentDataKey<Boolean> BETRAYAL_RESTORE = key("uro.UroEntityData", "BETRAYAL_RESTORE");
    private static final PersistentDataKey<Long> BETRAYAL_UNTIL = key("uro.UroEntityData", "BETRAYAL_UNTIL");
    private static final PersistentDataKey<Boolean> STAR_RAGE_RETAINED = key("tsukumo.TsukumoEntityData", "STAR_RAGE_RETAINED");
    private static final PersistentDataKey<Integer> STAR_RAGE_AMPLIFIER = key("tsukumo.TsukumoEntityData", "STAR_RAGE_AMPLIFIER");

    private static final PersistentDataKey<Boolean> TRAIL = key("dhruv.DhruvEntityData", "TRAIL");
    private static final PersistentDataKey<java.util.UUID> TRAIL_SHIKIGAMI_UUID = key("dhruv.DhruvEntityData", "TRAIL_SHIKIGAMI_UUID");

    private static LivingEntity mob() {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(
                new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit"), level);
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void uroBetrayalMarkEndsOnTheLivingTickAfterItsDeadline() {
        LivingEntity marked = mob();
        LivingEntity stillMarked = mob();
        // The deadlines below are set relative to the game time read here, before the tick runs.
        long now = level.m_46467_();
        for (LivingEntity entity : new LivingEntity[] {marked, stillMarked}) {
            entity.getPersistentData().m_128379_("betrayal", true);
            EntityPersistentData.set(entity, BETRAYAL_RESTORE, false);
        }
        // The deadlines are one tick apart, now minus one and now, and only the earlier one ends
        // after a single tick; this pins the comparison's boundary.
        EntityPersistentData.set(marked, BETRAYAL_UNTIL, now - 1);
        EntityPersistentData.set(stillMarked, BETRAYAL_UNTIL, now);

        host.run("tick 1");

        assertFalse(marked.getPersistentData().m_128471_("betrayal"));
        // The handler removes the deadline key itself, not only the betrayal flag.
        assertFalse(EntityPersistentData.contains(marked.getPersistentData(), BETRAYAL_UNTIL));
        assertTrue(stillMarked.getPersistentData().m_128471_("betrayal"));
    }

    @Test
    void tsukumoKeepsStarRageWhenTheEffectIsRemovedFromHerOnly() {
        JjcPlayerState state = JjcPlayerStates.find(host.player);
        // Technique 9 makes the host player Tsukumo, the only entity whose Star Rage removal is
        // retained.
        state.PlayerCurseTechnique = 9;
        state.commit();
        host.player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.STAR_RAGE), 100, 2));
        LivingEntity stranger = mob();
        stranger.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.STAR_RAGE), 100, 2));

        // The Remove events are posted directly, so the handler is tested apart from the effect's
        // real expiry.
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(host.player, JjcEffects.get(JjcEffect.STAR_RAGE)));
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(stranger, JjcEffects.get(JjcEffect.STAR_RAGE)));

        assertTrue(EntityPersistentData.get(host.player, STAR_RAGE_RETAINED));
        assertEquals(2, EntityPersistentData.get(host.player, STAR_RAGE_AMPLIFIER));
        assertFalse(EntityPersistentData.get(stranger, STAR_RAGE_RETAINED));
    }

    @Test
    void mahoragasWheelForgetsItsAdaptationsOnDeath() {
        LivingEntity mahoraga = mob();
        ItemStack wheel = new ItemStack(JjcItems.get(JjcItem.MAHORAGA_WHEEL_HELMET));
        // An unrelated "keep" key sits beside the adaptation count, so the test shows only
        // cnt_adaptation is removed and the rest of the tag survives.
        wheel.m_41784_().m_128347_("cnt_adaptation", 3);
        wheel.m_41784_().m_128359_("keep", "yes");
        mahoraga.m_8061_(EquipmentSlot.HEAD, wheel);

        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(mahoraga, new DamageSource(null, null, null)));

        ItemStack after = mahoraga.m_6844_(EquipmentSlot.HEAD);
        assertFalse(after.m_41784_().m_128441_("cnt_adaptation"));
        assertEquals("yes", after.m_41784_().m_128461_("keep"));
    }

    @Test
    void higurumasConfiscationGivesTheItemBackOnThePlayerTickOnceItsTimeIsUp() {
        ItemStack due = new ItemStack(JjcItems.get(JjcItem.CONFISCATION));
        // The id is written in mixed case and the power under "Power_", with the restore time
        // equal to the current game time, so this stack is already due.
        due.m_41784_().m_128359_("confiscation_item", "JujutsuCraft:Garuda_Item");
        due.m_41784_().m_128347_("Power_", 5);
        due.m_41784_().m_128356_("jja_restore_game_time", level.m_46467_());
        ItemStack fresh = new ItemStack(JjcItems.get(JjcItem.CONFISCATION));
        // This stack has a lowercase id and no restore time, so the tick must give it one rather
        // than restore it.
        fresh.m_41784_().m_128359_("confiscation_item", "jujutsucraft:garuda_item");
        host.player.m_150109_().m_6836_(0, due);
        host.player.m_150109_().m_6836_(1, fresh);

        host.run("tick 1");

        ItemStack restored = host.player.m_150109_().m_8020_(0);
        assertEquals(JjcItems.get(JjcItem.GARUDA_ITEM), restored.m_41720_());
        // The stored "Power_" of 5 comes back as "Power" 5.0 on the restored Garuda item, and the
        // confiscation key is gone.
        assertEquals(5.0, restored.m_41784_().m_128459_("Power"));
        assertFalse(restored.m_41784_().m_128441_("confiscation_item"));
        // A new confiscation is given its restore time (6000 ticks on) and stays confiscated.
        ItemStack waiting = host.player.m_150109_().m_8020_(1);
        assertEquals(JjcItems.get(JjcItem.CONFISCATION), waiting.m_41720_());
        // The bound of 5000 is looser than the 6000 ticks named above, leaving room for ticks that
        // pass.
        assertTrue(waiting.m_41784_().m_128454_("jja_restore_game_time") > level.m_46467_() + 5000);
    }

    @Test
    void dhruvsDeadShikigamiTakesItsOwnTrailBlocksWithItWhenItLeaves() {
        LivingEntity shikigami = mob();
        LivingEntity other = mob();
        EntityPersistentData.set(shikigami, TRAIL, true);
        // Two trail blocks are placed at offsets (3, 0, 0) and (0, 0, 3) from the shikigami. Each
        // gets a block entity tagged TRAIL and the UUID of its shikigami: own points to this one,
        // foreign to the other mob.
        BlockPos own = shikigami.m_20183_().m_7918_(3, 0, 0);
        BlockPos foreign = shikigami.m_20183_().m_7918_(0, 0, 3);
        for (BlockPos pos : new BlockPos[] {own, foreign}) {
            level.m_7731_(pos, Blocks.f_152538_.m_49966_(), 3);
            BlockEntity trail = new BlockEntity(null, pos, level.m_8055_(pos));
            level.m_151523_(trail);
            EntityPersistentData.set(trail, TRAIL, true);
            EntityPersistentData.set(trail, TRAIL_SHIKIGAMI_UUID, (pos == own ? shikigami : other).m_20148_());
        }

        // Alive, it leaves its trail in place.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(shikigami, level));
        assertFalse(level.m_8055_(own).m_60795_());

        shikigami.m_21153_(0.0F);
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(shikigami, level));
        // After the death, the block entity carrying this shikigami's UUID is taken, while the
        // block tied to the other mob stays.
        assertTrue(level.m_8055_(own).m_60795_());
        assertFalse(level.m_8055_(foreign).m_60795_());
    }
}
