// Stand-in for Minecraft's net.minecraft.world.item.SwordItem: only the members this mod calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, properties);
    }
}
