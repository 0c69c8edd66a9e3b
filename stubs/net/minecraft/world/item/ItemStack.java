// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: only the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, null);
    }

    public ItemStack(ItemLike item, int count, CompoundTag tag) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.tag = tag;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("id")) {
            return f_41583_;
        }
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return f_41583_;
        }
        CompoundTag stackTag = tag.m_128425_("tag", 10) ? tag.m_128469_("tag").m_6426_() : null;
        return new ItemStack(item, tag.m_128445_("Count"), stackTag);
    }

    public CompoundTag m_41739_(CompoundTag tag) {
        Object key = this.item == null ? null : ForgeRegistries.ITEMS.getKey(this.item);
        tag.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        tag.m_128344_("Count", (byte) this.count);
        if (this.tag != null) {
            tag.m_128365_("tag", this.tag.m_6426_());
        }
        return tag;
    }

    public boolean m_41619_() {
        return this == f_41583_ || this.item == null || this.item == Items.f_41852_ || this.count <= 0;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    /**
     * Always true here; Minecraft checks the item against the enabled feature flags.
     */
    public boolean m_246617_(FeatureFlagSet enabledFeatures) {
        return true;
    }

    public boolean m_150930_(Item item) {
        return !this.m_41619_() && this.item == item;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return !this.m_41619_() && tag != null && tag.contains(this.item);
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    public void m_41764_(int count) {
        if (this != f_41583_) {
            this.count = count;
        }
    }

    public void m_41774_(int amount) {
        this.m_41764_(this.count - amount);
    }

    public boolean m_41753_() {
        return this.m_41741_() > 1 && !this.m_41768_();
    }

    public int m_41741_() {
        return this.item == null ? 64 : this.item.m_41459_();
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        return new ItemStack(this.item, this.count, this.tag == null ? null : this.tag.m_6426_());
    }

    public ItemStack m_255036_(int count) {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = this.m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, this.m_41613_());
        ItemStack split = this.m_255036_(taken);
        this.m_41774_(taken);
        return split;
    }

    public boolean m_41782_() {
        return !this.m_41619_() && this.tag != null && !this.tag.m_128456_();
    }

    public CompoundTag m_41783_() {
        return this.tag;
    }

    public CompoundTag m_41784_() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public boolean m_41763_() {
        return !this.m_41619_() && this.item.m_41462_() > 0 && (this.tag == null || !this.tag.m_128471_("Unbreakable"));
    }

    public boolean m_41768_() {
        return this.m_41763_() && this.m_41773_() > 0;
    }

    public int m_41773_() {
        return this.tag == null ? 0 : this.tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        this.m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public int m_41776_() {
        return this.item == null ? 0 : this.item.m_41462_();
    }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Minecraft skips this on client-side levels and for creative players and lets Unbreaking
        // cancel points; here every point counts.
        if (!this.m_41763_() || amount <= 0) {
            return;
        }
        int damage = this.m_41773_() + amount;
        this.m_41721_(damage);
        if (damage >= this.m_41776_()) {
            if (onBroken != null) {
                onBroken.accept(entity);
            }
            this.m_41774_(1);
            this.m_41721_(0);
        }
    }

    /**
     * Always empty here; Minecraft returns the item's own modifiers or those stored in the stack's
     * tag.
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return HashMultimap.create();
    }

    /**
     * Only armor matching the slot fits here; Minecraft's default also accepts others, such as
     * shields in the offhand and plain items in the main hand.
     */
    public boolean canEquip(EquipmentSlot slot, Entity entity) {
        return this.item instanceof ArmorItem armor && armor.m_40402_() == slot;
    }

    /**
     * Empty here; Minecraft forwards the tick to the item.
     */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return this.m_41720_().m_7203_(level, player, hand);
    }

    public boolean m_41788_() {
        return this.tag != null && this.tag.m_128425_("display", 10) && this.tag.m_128469_("display").m_128425_("Name", 8);
    }

    public boolean m_41790_() {
        return this.tag != null && this.tag.m_128425_("Enchantments", 9);
    }

    public Component m_41786_() {
        if (this.tag != null && this.tag.m_128425_("display", 10)) {
            CompoundTag display = this.tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                // The stored name shows as literal text; Minecraft parses it as a JSON text
                // component.
                return Component.m_237113_(display.m_128461_("Name"));
            }
        }
        return this.item == null ? Component.m_237113_("Air") : this.item.m_7626_(this);
    }

    public static boolean m_41728_(ItemStack first, ItemStack second) {
        return first.m_41720_() == second.m_41720_() && sameTags(first, second);
    }

    private static boolean sameTags(ItemStack first, ItemStack second) {
        if (first.m_41619_() && second.m_41619_()) {
            return true;
        }
        return Objects.equals(first.tag, second.tag);
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + (this.item == null ? "air" : this.item);
    }
}
