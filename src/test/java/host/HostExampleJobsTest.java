/*
 * Drives the host example through run lines the way a user would, on one client start that
 * @BeforeAll creates for all tests. Each test checks the returned output lines and the world, menu
 * and screen state they leave behind. Since the host and Dev's state persist across tests, each
 * test sets up what it checks itself.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenu;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementPage;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs a user drives from the host example's lines alone, on a client start. */
class HostExampleJobsTest {
    private static JjaHostExample host;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(true);
    }

    @Test
    void anEffectGivenToDevIsGoneAfterItsDurationInTickLines() {
        host.run("effect give Dev jujutsucraft:cooldown_time 1");
        // The effect lasts 1 second, which is 20 ticks. After 19 ticks it is still listed, and the
        // 20th tick removes it, leaving Dev with no effects.
        assertTrue(host.run("tick 19").get(0).contains("jujutsucraft:cooldown_time 1"));
        assertTrue(host.run("tick 1").get(0).endsWith("Dev's effects: none"));
    }

    @Test
    void megumisCommandKillsOnlyTheNamedTamedShikigamiOfDevs() {
        LivingEntity nue = shikigami("nue");
        LivingEntity serpent = shikigami("great_serpent");
        // A count of 0 before the data merge and 1 after it shows that the command kills the
        // shikigami only once Dev's TenShadowsTechnique4 value is set.
        assertEquals("[console] /jja ct megumi nue -> 0", host.run("jja ct megumi nue").get(0), "not tamed yet");
        host.run("data merge entity Dev {ForgeData:{TenShadowsTechnique4:1.0d}}");
        assertEquals("[console] /jja ct megumi nue -> 1", host.run("jja ct megumi nue").get(0));
        assertFalse(nue.m_6084_());
        // The serpent is Dev's too but is not named in the command, so it must survive.
        assertTrue(serpent.m_6084_());
    }

    /** Summons the shikigami as Dev's (Dev's UUID is in the host's start line) and returns it. */
    private static LivingEntity shikigami(String id) {
        host.run("summon jujutsucraft:" + id + " ~ ~ ~ {ForgeData:{OWNER_UUID:\"55f37d1f-d483-36a8-9379-640fe51aafa8\"}}");
        List<Entity> entities = host.server.m_129783_().entityList();
        // Takes the last entity of the list, so it relies on the summon having appended the new
        // entity.
        return (LivingEntity) entities.get(entities.size() - 1);
    }

    @Test
    void theTechniqueManagementKeyOpensTheScreenWhoseTabClickReachesTheServerMenu() {
        JjcPlayerState state = JjcPlayerStates.find(host.player);
        state.PlayerCurseTechnique = 19;
        state.PlayerSelectCurseTechnique = 1;
        state.commit();
        // The console echo of the key press comes first, then the client's report of the screen it
        // opened.
        assertEquals(List.of("[console] key key.jja.technique_management pressed", "[client] screen TechniqueManagementScreen"),
                host.run("key key.jja.technique_management"));
        TechniqueManagementMenu menu = assertInstanceOf(TechniqueManagementMenu.class, host.player.f_36096_);
        assertEquals(TechniqueManagementPage.REGISTRATION, menu.currentPage());
        // The setting tab spans x 213..387, y 39..59 of the 427 x 240 window.
        assertEquals(List.of("[console] click 300 49 -> true"), host.run("click 300 49"));
        // The point 300,49 lies inside the setting tab's box, and the page switching to SETTING
        // shows that the click reached the menu.
        assertEquals(TechniqueManagementPage.SETTING, menu.currentPage());
        Minecraft.m_91087_().f_91080_.m_7379_();
    }
}
