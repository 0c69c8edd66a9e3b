// Stand-in for Minecraft's net.minecraft.world.item.HoeItem: only the members this mod calls.
package net.minecraft.world.item;

public class HoeItem extends TieredItem {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, properties);
    }
}
