package com.miravio.jja.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.equipment.curios.CuriosArmorOverrideService;
import com.miravio.jja.equipment.curios.CuriosEquipmentReadService;
import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.equipment.item.JjaItems;
import com.miravio.jja.integration.jjc.adapter.procedure.Recommendation1RightClickedInAirProcedureAdapter;
import com.miravio.jja.integration.jjc.combat.JjcIncomingAttackAdapter;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.world.jjc.content.JjcContentKeys;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.ArmorItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Equipment jobs on the started mod: weapon durability after hits, the pudding, the Curios override without Curios. */
class EquipmentJobsTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    private static LivingEntity target() {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(null, HOST.server.m_129783_());
        HOST.server.m_129783_().m_7967_(mob);
        return mob;
    }

    /**
     * JJC's attack handling reports the hit through JjcIncomingAttackAdapter; the Star Rage weapon
     * loses ceil(max(health lost, body-part loss)) and the black rope 1 for a physical attack.
     */
    @Test
    void hitsAfterDamageWearTheStarRageWeaponAndTheBlackRope() {
        ServerPlayer dev = HOST.player;
        LivingEntity target = target();
        // The installed hand handler does the wearing; record each request on its way to it.
        List<Integer> requests = new ArrayList<>();
        List<ItemStack> worn = new ArrayList<>();
        EffectiveHandItems.install((player, predicate, amount) -> {
            requests.add(amount);
            worn.add(player.m_21205_());
            TwinnedBodyEffectiveMainHandService.hurtMatching(player, predicate, amount);
        });

        ItemStack sword = new ItemStack(new Item(new Item.Properties().m_41503_(50)));
        dev.m_21008_(InteractionHand.MAIN_HAND, sword);
        // Without Star Rage nothing happens.
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 17.0, false, 0.0);
        assertEquals(0, sword.m_41773_());

        dev.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.STAR_RAGE.get(), 200, 0));
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 17.0, false, 4.2);
        assertEquals(5, sword.m_41773_(), "body-part loss 4.2 beats health loss 3 and rounds up");
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 18.5, false, 0.0);
        assertEquals(7, sword.m_41773_());
        // A heal deals nothing, a non-living target and a Garuda weapon are skipped.
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 10.0, 12.0, false, 0.0);
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(null, dev, 20.0, 10.0, false, 0.0);
        assertEquals(7, sword.m_41773_());
        ItemStack garuda = new ItemStack(JjcItems.get(JjcItem.GARUDA_ITEM));
        dev.m_21008_(InteractionHand.MAIN_HAND, garuda);
        requests.clear();
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 10.0, false, 0.0);
        assertEquals(List.of(10), requests);
        dev.m_21195_(JujutsucraftModMobEffects.STAR_RAGE.get());

        // The black rope: only while JJC marks a physical attack and the hit applied.
        ItemStack rope = new ItemStack(JjcItems.get(JjcItem.BLACK_ROPE));
        dev.m_21008_(InteractionHand.MAIN_HAND, rope);
        JujutsucraftModVariables.PlayerVariables variables =
                dev.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
        requests.clear();
        worn.clear();
        variables.PhysicalAttack = false;
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 15.0, false, 0.0);
        assertTrue(requests.isEmpty());
        variables.PhysicalAttack = true;
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 19.99995, false, 0.0);
        assertTrue(requests.isEmpty(), "a drop inside the epsilon is not a hit");
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 19.99995, true, 0.0);
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, dev, 20.0, 15.0, false, 0.0);
        assertEquals(List.of(1, 1), requests);
        assertSame(rope, worn.get(0));
        variables.PhysicalAttack = false;
    }

    /** jja:pudding is registered as the food item JjaItems hands out, and appears in the JJC creative tab only. */
    @Test
    void puddingIsRegisteredEdibleAndListedInTheJjcTab() {
        Item pudding = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("jja", "pudding"));
        assertSame(JjaItems.PUDDING.get(), pudding);
        assertEquals(UseAnim.EAT, pudding.m_6164_(new ItemStack(pudding)));

        BuildCreativeModeTabContentsEvent jjcTab = new BuildCreativeModeTabContentsEvent(JjcContentKeys.CREATIVE_TAB);
        HOST.modBus.post(jjcTab);
        assertTrue(jjcTab.getEntries().contains(pudding));
        BuildCreativeModeTabContentsEvent otherTab = new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(
                Registries.f_279569_, ResourceLocation.fromNamespaceAndPath("minecraft", "food_and_drinks")));
        HOST.modBus.post(otherTab);
        assertFalse(otherTab.getEntries().contains(pudding));
    }

    /**
     * A right-click consumable (the grade recommendation) goes through ConsumableInteraction: a use
     * that changes something on the server spends one item and cools the item down; a holder that
     * cannot advance (not a server player) is refused and keeps the item.
     */
    @Test
    void consumableUseSpendsOneAndCoolsDownOnlyWhenItChangedSomething() {
        ServerPlayer dev = HOST.player;
        Item recommendation = JjcItems.get(JjcItem.RECOMMENDATION_2);
        ItemStack stack = new ItemStack(recommendation, 3);
        dev.m_21008_(InteractionHand.MAIN_HAND, stack);
        int messages = dev.clientMessages().size();
        assertTrue(Recommendation1RightClickedInAirProcedureAdapter.handle(dev.m_9236_(), 0, 0, 0, dev, stack));
        assertTrue(dev.m_36335_().m_41519_(recommendation));
        assertEquals(2, stack.m_41613_());
        assertEquals(messages, dev.clientMessages().size());

        LivingEntity mob = target();
        ItemStack held = new ItemStack(recommendation, 3);
        assertTrue(Recommendation1RightClickedInAirProcedureAdapter.handle(mob.m_9236_(), 0, 0, 0, mob, held));
        assertEquals(3, held.m_41613_());
        assertFalse(Recommendation1RightClickedInAirProcedureAdapter.handle(dev.m_9236_(), 0, 0, 0, dev,
                new ItemStack(JjaItems.PUDDING.get())), "other items are left to the caller");
    }

    /** With no Curios mod loaded, a managed JJC helmet stays in the vanilla slot and reads fall back to it. */
    @Test
    void withoutCuriosArmorStaysInTheVanillaSlotAndReadsFallBack() {
        ServerPlayer dev = HOST.player;
        assertFalse(CuriosInventory.isAvailable());
        ItemStack helmet = new ItemStack(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sunglasses_helmet")));
        assertTrue(helmet.m_41720_() instanceof ArmorItem);
        assertTrue(CuriosEquipmentReadService.isManagedForEquipmentSlot(helmet, EquipmentSlot.HEAD));

        dev.m_8061_(EquipmentSlot.HEAD, helmet);
        HOST.run("tick 1");
        assertSame(helmet, dev.m_6844_(EquipmentSlot.HEAD));
        assertSame(helmet, EquipmentOperations.resolveEquipmentRead(dev, EquipmentSlot.HEAD, helmet));
        assertFalse(CuriosArmorOverrideService.hasArmorOverrideEquipped(dev, EquipmentSlot.HEAD));
        dev.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }
}
