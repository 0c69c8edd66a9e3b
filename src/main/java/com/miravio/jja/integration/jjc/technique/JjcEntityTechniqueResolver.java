/*
 * Maps an entity to a numeric curse-technique id by checking its registry id and then scanning the
 * lowercased path for known name fragments. The entity overload filters by namespace and passes
 * the path to the string overload. The string overload runs its substring tests from top to bottom
 * and returns on the first hit. No state is kept, so a result depends only on the path text and on
 * the order of the tests, with 0 meaning no technique.
 */
package com.miravio.jja.integration.jjc.technique;

import com.miravio.jja.world.content.GameContentRegistry;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

final class JjcEntityTechniqueResolver {
    private JjcEntityTechniqueResolver() {
    }

    /**
     * Null entities, entities with no registry id and ids whose namespace is not "jujutsucraft"
     * all give 0, so only that mod's entities reach the path matcher.
     */
    public static int resolveCurseTechniqueId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        ResourceLocation id = GameContentRegistry.id(entity.m_6095_());
        return id != null && "jujutsucraft".equals(id.m_135827_()) ? resolveCurseTechniqueId(id.m_135815_()) : 0;
    }

    /**
     * The first match wins, so test order matters wherever one fragment sits inside another name:
     * "kurourushi" contains "uro", but it returns 23 because its test runs before the "uro" test
     * that gives 38.
     */
    static int resolveCurseTechniqueId(String path) {
        // Null, empty and whitespace-only paths give 0 before any matching is tried.
        if (path == null || path.isBlank()) {
            return 0;
        }
        // Locale.ROOT makes the lowercasing independent of the default locale, so fragments
        // compare the same on every system; for example, "Some_GOJO_Mob" becomes "some_gojo_mob"
        // and returns 2.
        String normalized = path.toLowerCase(Locale.ROOT);
        if (normalized.contains("sukuna")) {
            return 1;
        }
        if (normalized.contains("gojo")) {
            return 2;
        }
        if (normalized.contains("inumaki")) {
            return 3;
        }
        if (normalized.contains("jogo")) {
            return 4;
        }
        // Several branches accept alternative fragments joined with || and map them to one id;
        // here either "okkotsu" or "rika" gives 5.
        if (normalized.contains("okkotsu") || normalized.contains("rika")) {
            return 5;
        }
        if (normalized.contains("fushiguro") || normalized.contains("ten_shadows")) {
            return 6;
        }
        if (normalized.contains("kashimo")) {
            return 7;
        }
        if (normalized.contains("dagon")) {
            return 8;
        }
        if (normalized.contains("tsukumo") || normalized.contains("yuki")) {
            return 9;
        }
        if (normalized.contains("choso") || normalized.contains("eso") || normalized.contains("kechizu") || normalized.contains("kamo")) {
            return 10;
        }
        if (normalized.contains("mei_mei")) {
            return 11;
        }
        if (normalized.contains("ishigori")) {
            return 12;
        }
        if (normalized.contains("nanami")) {
            return 13;
        }
        if (normalized.contains("hanami")) {
            return 14;
        }
        if (normalized.contains("mahito")) {
            return 15;
        }
        if (normalized.contains("mahoraga")) {
            return 16;
        }
        if (normalized.contains("takaba")) {
            return 17;
        }
        if (normalized.contains("geto") || normalized.contains("kenjaku")) {
            return 18;
        }
        if (normalized.contains("naoya")) {
            return 19;
        }
        if (normalized.contains("todo")) {
            return 20;
        }
        if (normalized.contains("itadori")) {
            return 21;
        }
        if (normalized.contains("jinichi")) {
            return 22;
        }
        if (normalized.contains("kurourushi") || normalized.contains("cockroach")) {
            return 23;
        }
        if (normalized.contains("uraume")) {
            return 24;
        }
        if (normalized.contains("smallpox")) {
            return 25;
        }
        if (normalized.contains("ogi")) {
            return 26;
        }
        if (normalized.contains("higuruma")) {
            return 27;
        }
        if (normalized.contains("angel") || normalized.contains("kurusu")) {
            return 28;
        }
        if (normalized.contains("hakari")) {
            return 29;
        }
        if (normalized.contains("miguel")) {
            return 30;
        }
        if (normalized.contains("kusakabe") || normalized.contains("miwa_kasumi")) {
            return 31;
        }
        if (normalized.contains("chojuro")) {
            return 32;
        }
        if (normalized.contains("yaga")) {
            return 33;
        }
        if (normalized.contains("kugisaki")) {
            return 34;
        }
        if (normalized.contains("junpe") || normalized.contains("junpei")) {
            return 35;
        }
        if (normalized.contains("nishimiya")) {
            return 36;
        }
        if (normalized.contains("dhruv")) {
            return 37;
        }
        // "uro" is short enough to occur inside longer paths, so any name that matched no earlier
        // test but contains it resolves to 38.
        if (normalized.contains("uro")) {
            return 38;
        }
        if (normalized.contains("yorozu")) {
            return 39;
        }
        // Likewise, any remaining path containing "ino" resolves to 40, for example a path with
        // "casino" that matched nothing above.
        if (normalized.contains("ino")) {
            return 40;
        }
        if (normalized.contains("kaori")) {
            return 41;
        }
        if (normalized.contains("rozetsu")) {
            return 43;
        }
        if (normalized.contains("reggie")) {
            return 44;
        }
        if (normalized.contains("hazenoki")) {
            return 45;
        }
        if (normalized.contains("ranta")) {
            return 46;
        }
        if (normalized.contains("crystal")) {
            return 47;
        }
        // Paths that match no fragment fall through to 0, the same value returned for missing
        // input.
        return 0;
    }
}
