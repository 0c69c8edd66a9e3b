// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    private Pose forcedPose;
    private final List<Component> clientMessages = new ArrayList<>();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        if (gameProfile != null && gameProfile.getId() != null) {
            this.m_20084_(gameProfile.getId());
        }
        if (pos != null) {
            // Stands the player at the block's centre, level with the block's Y; Minecraft's
            // Player places it one block higher.
            this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        }
        this.f_36095_ = new InventoryMenu(this.inventory, level != null && level.m_5776_(), this);
        this.f_36096_ = this.f_36095_;
    }

    /** As Forge's Player: a living player's whole inventory is its ITEM_HANDLER capability (side null). */
    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER && side == null && this.m_6084_()) {
            return net.minecraftforge.common.util.LazyOptional.of(() -> new net.minecraftforge.items.wrapper.PlayerInvWrapper(this.inventory)).cast();
        }
        return super.getCapability(cap, side);
    }

    public Pose getForcedPose() {
        return this.forcedPose;
    }

    public void setForcedPose(Pose pose) {
        this.forcedPose = pose;
    }

    /**
     * Every model part reads as shown here; Minecraft reads them from the player's synced flags.
     */
    public boolean m_36170_(PlayerModelPart part) {
        return true;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(this.gameProfile == null ? "Player" : this.gameProfile.getName());
    }

    public GameProfile m_36316_() {
        return this.gameProfile;
    }

    public Inventory m_150109_() {
        return this.inventory;
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    public void m_36222_(ResourceLocation stat, int amount) {
    }

    public void m_36246_(Stat<?> stat) {
        this.m_6278_(stat, 1);
    }

    public void m_6278_(Stat<?> stat, int amount) {
    }

    /**
     * Exhaustion is dropped here, so hunger never drains, unlike Minecraft.
     */
    public void m_36399_(float exhaustion) {
    }

    public ItemCooldowns m_36335_() {
        return this.cooldowns;
    }

    public boolean m_7500_() {
        return false;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    /**
     * Keeps each message for clientMessages() and ignores the action-bar flag; Minecraft's Player
     * itself does nothing here.
     */
    public void m_5661_(Component message, boolean actionBar) {
        this.clientMessages.add(message);
    }

    public List<Component> clientMessages() {
        return this.clientMessages;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.m_36056_();
            case OFFHAND -> this.inventory.f_35976_.get(0);
            default -> this.inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> this.inventory.f_35974_.set(this.inventory.f_35977_, value);
            case OFFHAND -> this.inventory.f_35976_.set(0, value);
            default -> this.inventory.f_35975_.set(slot.m_20749_(), value);
        }
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return this.inventory.f_35975_;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    /**
     * Empty here: no damage, knockback or other attack effect reaches the target, unlike
     * Minecraft.
     */
    public void m_5706_(Entity target) {
    }

    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** isHurt: health below maximum. */
    public boolean m_36325_() {
        return this.m_21223_() > 0.0F && this.m_21223_() < this.m_21233_();
    }
}
