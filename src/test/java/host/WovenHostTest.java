package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The host example as its main runs it: the mod and the stand-ins loaded through the loader that applies
 * jja.mixins.json (HostMixinService), so a technique-slot key on a client start goes out in JJC's message
 * with its slot (KeyUseMainSkillMessageMixin) and opens that registered slot on the server.
 */
class WovenHostTest {
    private static final String SLOTS = "com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository";

    @Test
    void aSlotKeyOnAWovenClientStartReachesTheServerWithItsSlot() throws Exception {
        ClassLoader woven = HostMixinService.loader(true);
        Class<?> hostClass = Class.forName("host.JjaHostExample", true, woven);
        Object host = hostClass.getMethod("start", boolean.class).invoke(null, true);
        Object player = hostClass.getField("player").get(host);
        // As main does on a client start: the client is connected.
        Object minecraft = call(woven, "net.minecraft.client.Minecraft", "m_91087_");
        Class<?> connection = Class.forName("net.minecraft.client.multiplayer.ClientPacketListener", true, woven);
        minecraft.getClass().getMethod("setConnection", connection).invoke(minecraft, connection.getConstructor().newInstance());
        Object state = call(woven, "com.miravio.jja.player.jjc.JjcPlayerStates", "find", player);
        state.getClass().getField("PlayerCurseTechnique").set(state, 6);
        state.getClass().getField("PlayerSelectCurseTechnique").set(state, 1);
        state.getClass().getMethod("commit").invoke(state);
        call(woven, SLOTS, "setRegisteredTechnique", player, 3, 6, 5);

        assertEquals(List.of("[console] key key.jja.technique_slot_03 pressed"),
                hostClass.getMethod("run", String.class).invoke(host, "key key.jja.technique_slot_03"));
        assertEquals(0, call(woven, SLOTS, "pressedSlot", player), "the press handling closed the pressed slot");
        Object context = call(woven, SLOTS, "selectionContext", player);
        assertNotNull(context, "the server opened slot 3's context");
        assertEquals(3, get(context, "slot"));
        assertEquals(5, get(context, "selectedTechnique"));
    }

    private static Object call(ClassLoader loader, String type, String name, Object... args) throws Exception {
        for (Method method : Class.forName(type, true, loader).getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    private static Object get(Object record, String component) throws Exception {
        Method accessor = record.getClass().getMethod(component);
        accessor.setAccessible(true);
        return accessor.invoke(record);
    }
}
