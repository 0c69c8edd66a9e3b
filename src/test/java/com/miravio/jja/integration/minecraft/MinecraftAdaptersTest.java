package com.miravio.jja.integration.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.LogicStartProcedureAdapter;
import com.miravio.jja.integration.minecraft.adapter.CompoundTagAdapter;
import com.miravio.jja.integration.minecraft.adapter.InventoryAdapter;
import com.miravio.jja.integration.minecraft.adapter.TwinnedBodyInventoryMenuContract;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuReturnRikaService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;

import host.JjaHostExample;

import java.util.function.Predicate;

import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Minecraft adapters, called with what InventoryMixin, InventoryMenuMixin and CompoundTagMixin pass. */
class MinecraftAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);
    private static final Item PEARL = new Item(new Item.Properties());
    private static final Item SHELL = new Item(new Item.Properties());

    /** The menu as InventoryMenuMixin makes it: the vanilla menu publishing addSlot and moveItemStackTo. */
    private static final class MixedInventoryMenu extends InventoryMenu implements TwinnedBodyInventoryMenuContract.MenuOperations {
        MixedInventoryMenu(Inventory inventory, Player owner) {
            super(inventory, false, owner);
            TwinnedBodyInventoryMenuContract.addExtraHandSlots(owner, this);
        }

        @Override
        public void jja$addSlot(Slot slot) {
            m_38897_(slot);
        }

        @Override
        public boolean jja$moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
            return m_38903_(stack, startIndex, endIndex, reverseDirection);
        }
    }

    private static ItemStack extraHand(ServerPlayer player, TwinnedBodyExtraHand hand) {
        return TwinnedBodyExtraHandInventoryService.get(player, hand);
    }

    /**
     * InventoryMixin adds the extra hands to /clear and to counting: vanilla's count comes first,
     * then the hands give what is left of maxCount (0 = count only, negative = everything).
     */
    @Test
    void clearAndCountReachTheExtraHandsAfterTheInventory() {
        ServerPlayer dev = HOST.player;
        Predicate<ItemStack> pearls = stack -> stack.m_150930_(PEARL);
        Inventory inventory = dev.m_150109_();
        inventory.f_35974_.set(3, new ItemStack(PEARL, 2));
        TwinnedBodyExtraHandInventoryService.set(dev, TwinnedBodyExtraHand.RIGHT, new ItemStack(PEARL, 3));
        assertEquals(3, extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41613_(), "Dev carries the twinned-body state");

        // Counting (maxCount 0) adds the hands and takes nothing.
        int vanilla = inventory.m_36022_(pearls, 0, null);
        assertEquals(2, vanilla);
        assertEquals(3, InventoryAdapter.clearOrCountTwinnedBodyExtraHands(dev, pearls, 0, vanilla));
        assertEquals(3, extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41613_());

        // Vanilla already took all that was asked: the hands are left alone.
        assertEquals(0, InventoryAdapter.clearOrCountTwinnedBodyExtraHands(dev, pearls, 2, 2));
        assertEquals(3, extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41613_());

        // Clearing 4: vanilla takes its 2, the hands give the other 2.
        vanilla = inventory.m_36022_(pearls, 4, null);
        assertEquals(2, vanilla);
        assertEquals(2, InventoryAdapter.clearOrCountTwinnedBodyExtraHands(dev, pearls, 4, vanilla));
        assertEquals(1, extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41613_());

        // A negative maxCount clears every match.
        assertEquals(1, InventoryAdapter.clearOrCountTwinnedBodyExtraHands(dev, pearls, -1, 0));
        assertTrue(extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41619_());
        assertEquals(0, InventoryAdapter.clearOrCountTwinnedBodyExtraHands(null, pearls, -1, 0));
    }

    /**
     * InventoryMenuMixin: the extra-hand slots come after vanilla's 46; shift-clicking one moves its
     * stack into the inventory, and shift-clicking an inventory slot moves what vanilla left into
     * the hands, only while Twinned Body is active.
     */
    @Test
    void shiftClicksMoveStacksBetweenTheInventoryAndTheExtraHands() {
        ServerPlayer dev = HOST.player;
        TwinnedBodyRuntimeStateAccess.markTwinnedBody(dev);
        Inventory inventory = dev.m_150109_();
        MixedInventoryMenu menu = new MixedInventoryMenu(inventory, dev);
        assertEquals(TwinnedBodyInventoryMenuContract.VANILLA_SLOT_COUNT + 2, menu.f_38839_.size());
        int right = TwinnedBodyInventoryMenuContract.VANILLA_SLOT_COUNT;

        // Main inventory slot (menu index 9 = inventory 9) to the hands: right hand first.
        inventory.f_35974_.set(9, new ItemStack(SHELL, 5));
        ItemStack moved = TwinnedBodyInventoryMenuContract.moveVanillaRemainderToExtraHands(menu.f_38839_, 9, menu, ItemStack.f_41583_);
        assertEquals(5, moved.m_41613_());
        assertTrue(inventory.f_35974_.get(9).m_41619_());
        assertEquals(5, extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41613_());

        // Back from the right hand slot into the inventory.
        ItemStack back = TwinnedBodyInventoryMenuContract.moveFromExtraHands(menu.f_38839_, right, menu);
        assertEquals(5, back.m_41613_());
        assertTrue(extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41619_());
        assertEquals(5, countIn(inventory), "the stack is back in the inventory");

        // Each helper keeps to its own slot range, and an empty slot moves nothing.
        assertNull(TwinnedBodyInventoryMenuContract.moveFromExtraHands(menu.f_38839_, 9, menu));
        assertNull(TwinnedBodyInventoryMenuContract.moveVanillaRemainderToExtraHands(menu.f_38839_, right, menu, ItemStack.f_41583_));
        assertNull(TwinnedBodyInventoryMenuContract.moveFromExtraHands(menu.f_38839_, right, menu));

        // What vanilla already moved is reported over the copy.
        int slot = firstShellSlot(inventory);
        ItemStack vanillaResult = new ItemStack(SHELL, 1);
        assertSame(vanillaResult, TwinnedBodyInventoryMenuContract.moveVanillaRemainderToExtraHands(menu.f_38839_, menuIndex(slot), menu, vanillaResult));
        TwinnedBodyExtraHandInventoryService.returnAllToInventory(dev);

        // Without Twinned Body the hands take nothing.
        TwinnedBodyRuntimeStateAccess.clearTwinnedBody(dev);
        slot = firstShellSlot(inventory);
        assertNull(TwinnedBodyInventoryMenuContract.moveVanillaRemainderToExtraHands(menu.f_38839_, menuIndex(slot), menu, ItemStack.f_41583_));
        assertTrue(extraHand(dev, TwinnedBodyExtraHand.RIGHT).m_41619_());
        assertEquals(5, countIn(inventory));
    }

    /** CompoundTagMixin: a putDouble that is not a pending technique start writes what was asked. */
    @Test
    void putDoubleWritesTheRequestedValueWhenNoStartIsPending() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("skill", 4.0);
        assertEquals(7.0, CompoundTagAdapter.resolveTechniqueStartSkillWriteValue(tag, "skill", 7.0));
        assertEquals(7.0, CompoundTagAdapter.resolveTechniqueStartSkillWriteValue(tag, "cooldown", 7.0));
        assertEquals(0.0, CompoundTagAdapter.resolveTechniqueStartSkillWriteValue(tag, "skill", 0.0));
    }

    /**
     * LogicStartProcedureMixin, then CompoundTagMixin: a mob's start that the rules deny (Rika's skill while
     * her cooldown runs) writes no skill, though the mob's data gained a key between the check and the write.
     */
    @Test
    void aMobsDeniedStartWritesNoSkillThoughItsDataChangedAfterTheStartCheck() {
        ServerLevel level = HOST.server.m_129783_();
        RikaEntity rika = new RikaEntity(EntityType.Builder.<RikaEntity>m_20704_(RikaEntity::new, MobCategory.MONSTER).m_20712_("rika"), level);
        level.m_7967_(rika);
        rika.m_7292_(new MobEffectInstance(JjaMobEffects.COOLDOWN_TIME_RIKA.get(), 100, 0));
        assertTrue(LogicStartProcedureAdapter.applyPlayerTechniqueStartRules(rika, true));
        rika.getPersistentData().m_128347_("cnt1", 1.0);
        assertEquals(0.0, CompoundTagAdapter.resolveTechniqueStartSkillWriteValue(rika.getPersistentData(), "skill",
                OkkotsuReturnRikaService.RIKA_SKILL));
        rika.m_146870_();
    }

    private static int countIn(Inventory inventory) {
        int count = 0;
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_150930_(SHELL)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static int firstShellSlot(Inventory inventory) {
        for (int i = 9; i < 36; i++) {
            if (inventory.f_35974_.get(i).m_150930_(SHELL)) {
                return i;
            }
        }
        for (int i = 0; i < 9; i++) {
            if (inventory.f_35974_.get(i).m_150930_(SHELL)) {
                return i;
            }
        }
        throw new AssertionError("no shells in the inventory");
    }

    /** The InventoryMenu index of an inventory slot: main 9-35 at 9-35, hotbar 0-8 at 36-44. */
    private static int menuIndex(int inventorySlot) {
        return inventorySlot < 9 ? 36 + inventorySlot : inventorySlot;
    }
}
