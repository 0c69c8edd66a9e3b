// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation f_39697_ = ResourceLocation.fromNamespaceAndPath("minecraft", "item/empty_armor_slot_shield");

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        // Crafting grid and result are plain slots of one five-slot container, so nothing is
        // crafted, and armor slots take any item, unlike Minecraft.
        SimpleContainer crafting = new SimpleContainer(5);
        this.m_38897_(new Slot(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) {
            this.m_38897_(new Slot(crafting, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
        }
        for (int i = 0; i < 4; i++) {
            this.m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
        this.m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
