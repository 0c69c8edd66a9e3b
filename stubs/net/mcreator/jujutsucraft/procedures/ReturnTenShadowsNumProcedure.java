// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ReturnTenShadowsNumProcedure: only the members this mod calls.
// Answers the Ten Shadows number of the shikigami given, by its entity type (the mod's select number less 4:
// divine dogs 1 to 3, Nue 4 ... Tiger Funeral 11, Agito 13, Mahoraga 14), and 0 for any other entity.
package net.mcreator.jujutsucraft.procedures;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ReturnTenShadowsNumProcedure {
    private static final List<String> BY_NUMBER = List.of("", "divine_dog_white", "divine_dog_black",
            "divine_dog_totality", "nue", "great_serpent", "toad", "max_elephant", "rabbit_escape", "round_deer",
            "piercing_ox", "tiger_funeral", "", "merged_beast_agito",
            "eight_handled_sword_divergent_sila_divine_general_mahoraga");

    public static double execute(Entity entity) {
        if (entity == null || entity.m_6095_() == null) {
            return 0;
        }
        String id = String.valueOf(EntityType.m_20613_(entity.m_6095_()));
        return id.startsWith("jujutsucraft:") ? Math.max(0, BY_NUMBER.indexOf(id.substring("jujutsucraft:".length()))) : 0;
    }
}
