package com.miravio.jja.integration.jjc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.procedure.BlackRopeItemAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.ComedianEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.EffectAttackProcedureAdapter;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The JujutsuCraft procedure adapters, called with what their mixins pass, on the started mod. */
class JjcProcedureAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    private static JujutsucraftModVariables.PlayerVariables devVariables() {
        return HOST.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
    }

    /**
     * EffectAttackProcedureMixin and ComedianEffectExpiresProcedureMixin replace JJC's "instanceof
     * KashimoHajimeEntity / TakabaFumihikoEntity" with the adapter's answer: a player holding that
     * technique (first or second slot) takes the character's branch too.
     */
    @Test
    void aPlayerHoldingKashimosOrTakabasTechniqueTakesTheirBranch() {
        JujutsucraftModVariables.PlayerVariables variables = devVariables();
        variables.PlayerCurseTechnique = 1;
        variables.PlayerCurseTechnique2 = 0;
        assertFalse(EffectAttackProcedureAdapter.hasKashimoTechnique(HOST.player, false));
        assertFalse(ComedianEffectExpiresProcedureAdapter.hasTakabaTechnique(HOST.player, false));

        variables.PlayerCurseTechnique = 7;
        assertTrue(EffectAttackProcedureAdapter.hasKashimoTechnique(HOST.player, false));
        assertFalse(ComedianEffectExpiresProcedureAdapter.hasTakabaTechnique(HOST.player, false));

        variables.PlayerCurseTechnique2 = 17;
        assertTrue(ComedianEffectExpiresProcedureAdapter.hasTakabaTechnique(HOST.player, false));

        // Only widens: the native "is that character" answer is kept, for anyone.
        variables.PlayerCurseTechnique = 1;
        variables.PlayerCurseTechnique2 = 0;
        assertTrue(EffectAttackProcedureAdapter.hasKashimoTechnique(HOST.player, true));
        assertTrue(ComedianEffectExpiresProcedureAdapter.hasTakabaTechnique(null, true));
        assertFalse(EffectAttackProcedureAdapter.hasKashimoTechnique(null, false));
    }

    /** BlackRopeItemMixin: mining with the rope costs the held stack 2 durability and always reports use. */
    @Test
    void blackRopeMiningCostsTwoDurabilityAndBreaksTheRopeAtItsLimit() {
        ItemStack rope = new ItemStack(new Item(new Item.Properties().m_41503_(5)));
        assertTrue(BlackRopeItemAdapter.applyMiningDurability(rope, HOST.player));
        assertEquals(2, rope.m_41773_());
        assertTrue(BlackRopeItemAdapter.applyMiningDurability(rope, HOST.player));
        assertEquals(4, rope.m_41773_());
        assertTrue(BlackRopeItemAdapter.applyMiningDurability(rope, HOST.player));
        assertTrue(rope.m_41619_(), "the third use passes the durability and breaks the rope");

        ItemStack plain = new ItemStack(new Item(new Item.Properties()), 3);
        assertTrue(BlackRopeItemAdapter.applyMiningDurability(plain, HOST.player));
        assertEquals(0, plain.m_41773_());
        assertEquals(3, plain.m_41613_());
    }
}
