// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    protected final Type f_265916_;
    protected final ArmorMaterial f_40379_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        // Only stores material and type; Minecraft also builds armor modifiers and registers
        // dispenser equipping here.
        super(properties);
        this.f_40379_ = material;
        this.f_265916_ = type;
    }

    public EquipmentSlot m_40402_() {
        return this.f_265916_.m_266308_();
    }

    public ArmorMaterial m_40401_() {
        return this.f_40379_;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        public EquipmentSlot m_266308_() {
            return this.slot;
        }
    }
}
