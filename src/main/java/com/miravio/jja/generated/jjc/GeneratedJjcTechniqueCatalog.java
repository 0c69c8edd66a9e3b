/*
 * Implements JjcTechniqueCatalog.Access with fixed data: a list pairing selection procedure names
 * with numeric technique ids, a set of ids that count as domain-active, and a dispatcher from a
 * procedure name to that procedure's static execute call. A caller can take an entry from
 * randomSelectableTechniques and hand its name to executeSelection, along with the world, a
 * position and an entity. hasDomainActiveId answers separately, from the id set alone. All data
 * sits in static immutable collections and no field is written after class initialisation, so
 * every instance behaves the same. The procedure classes are bound through imports, so each name
 * the switch handles refers to a class that had to exist at compile time.
 */
package com.miravio.jja.generated.jjc;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueCatalog;

import java.util.List;
import java.util.Set;

import net.mcreator.jujutsucraft.procedures.SelectAngelProcedure;
import net.mcreator.jujutsucraft.procedures.SelectChojuroProcedure;
import net.mcreator.jujutsucraft.procedures.SelectChosoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectCrystalCurseProcedure;
import net.mcreator.jujutsucraft.procedures.SelectDagonProcedure;
import net.mcreator.jujutsucraft.procedures.SelectDhruvLakdawallaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectFushiguroProcedure;
import net.mcreator.jujutsucraft.procedures.SelectGetoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectGojoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectHakariProcedure;
import net.mcreator.jujutsucraft.procedures.SelectHanamiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectHazenokiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectHigurumaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectInoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectInumakiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectIshigoriProcedure;
import net.mcreator.jujutsucraft.procedures.SelectItadoriProcedure;
import net.mcreator.jujutsucraft.procedures.SelectJinichiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectJogoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectJunpeProcedure;
import net.mcreator.jujutsucraft.procedures.SelectKaoriProcedure;
import net.mcreator.jujutsucraft.procedures.SelectKashimoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectKugisakiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectKurourushiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectKusakabeProcedure;
import net.mcreator.jujutsucraft.procedures.SelectMahitoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectMahoragaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectMakiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectMeiMeiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectMiguelProcedure;
import net.mcreator.jujutsucraft.procedures.SelectNanamiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectNaoyaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectNishimiyaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectOgiProcedure;
import net.mcreator.jujutsucraft.procedures.SelectOkkotsuProcedure;
import net.mcreator.jujutsucraft.procedures.SelectRantaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectReggieStarProcedure;
import net.mcreator.jujutsucraft.procedures.SelectRozetsuProcedure;
import net.mcreator.jujutsucraft.procedures.SelectSmallpoxDeityProcedure;
import net.mcreator.jujutsucraft.procedures.SelectSukunaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectTakabaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectTakakoUroProcedure;
import net.mcreator.jujutsucraft.procedures.SelectTodoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectTsukumoProcedure;
import net.mcreator.jujutsucraft.procedures.SelectUraumeProcedure;
import net.mcreator.jujutsucraft.procedures.SelectYagaProcedure;
import net.mcreator.jujutsucraft.procedures.SelectYorozuProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

// JJA GENERATED CODE - source jar: JujutsuCraft-ver50.1-forge-1.20.1.jar, internal version: 50
// SHA-256: 094247a33bf9c4a741a17fee9ecd1eb5879c97f107ae784af81cfc0f1eee26c9
public final class GeneratedJjcTechniqueCatalog implements JjcTechniqueCatalog.Access {
    /**
     * Jar file name paired with the version and digest constants below; the text "50.1" inside it
     * is what FILENAME_VERSION repeats.
     */
    public static final String SOURCE_JAR = "JujutsuCraft-ver50.1-forge-1.20.1.jar";
    /**
     * Matches the version text in SOURCE_JAR and differs from DECLARED_VERSION ("50.1" against
     * "50"), so String.equals between the two is false and code comparing versions has to pick the
     * one it means.
     */
    public static final String FILENAME_VERSION = "50.1";
    public static final String DECLARED_VERSION = "50";
    /**
     * Lowercase hexadecimal, 64 characters (256 bits at 4 bits per character); a digest computed
     * for comparison must be formatted the same way, lowercase included, for String.equals to
     * match.
     */
    public static final String SOURCE_SHA_256 = "094247a33bf9c4a741a17fee9ecd1eb5879c97f107ae784af81cfc0f1eee26c9";

    /**
     * Ordered pairs of selection procedure name and technique id, built with List.of, so the list
     * is immutable and keeps this order. Ids run -1, then 1 through 41, then 43 through 47, giving
     * 47 entries with no id 0 or 42. Each name here has a matching case in executeSelection, which
     * is what lets a caller pass an entry's name straight through. Adding an entry therefore also
     * needs a new case there, and an id in DOMAIN_ACTIVE_IDS if hasDomainActiveId should report
     * it.
     */
    private static final List<JjcTechniqueCatalog.SelectableTechnique> RANDOM_SELECTABLE_TECHNIQUES = List.of(
            new JjcTechniqueCatalog.SelectableTechnique("SelectMakiProcedure", -1),
            new JjcTechniqueCatalog.SelectableTechnique("SelectSukunaProcedure", 1),
            new JjcTechniqueCatalog.SelectableTechnique("SelectGojoProcedure", 2),
            new JjcTechniqueCatalog.SelectableTechnique("SelectInumakiProcedure", 3),
            new JjcTechniqueCatalog.SelectableTechnique("SelectJogoProcedure", 4),
            new JjcTechniqueCatalog.SelectableTechnique("SelectOkkotsuProcedure", 5),
            new JjcTechniqueCatalog.SelectableTechnique("SelectFushiguroProcedure", 6),
            new JjcTechniqueCatalog.SelectableTechnique("SelectKashimoProcedure", 7),
            new JjcTechniqueCatalog.SelectableTechnique("SelectDagonProcedure", 8),
            new JjcTechniqueCatalog.SelectableTechnique("SelectTsukumoProcedure", 9),
            new JjcTechniqueCatalog.SelectableTechnique("SelectChosoProcedure", 10),
            new JjcTechniqueCatalog.SelectableTechnique("SelectMeiMeiProcedure", 11),
            new JjcTechniqueCatalog.SelectableTechnique("SelectIshigoriProcedure", 12),
            new JjcTechniqueCatalog.SelectableTechnique("SelectNanamiProcedure", 13),
            new JjcTechniqueCatalog.SelectableTechnique("SelectHanamiProcedure", 14),
            new JjcTechniqueCatalog.SelectableTechnique("SelectMahitoProcedure", 15),
            new JjcTechniqueCatalog.SelectableTechnique("SelectMahoragaProcedure", 16),
            new JjcTechniqueCatalog.SelectableTechnique("SelectTakabaProcedure", 17),
            new JjcTechniqueCatalog.SelectableTechnique("SelectGetoProcedure", 18),
            new JjcTechniqueCatalog.SelectableTechnique("SelectNaoyaProcedure", 19),
            new JjcTechniqueCatalog.SelectableTechnique("SelectTodoProcedure", 20),
            new JjcTechniqueCatalog.SelectableTechnique("SelectItadoriProcedure", 21),
            new JjcTechniqueCatalog.SelectableTechnique("SelectJinichiProcedure", 22),
            new JjcTechniqueCatalog.SelectableTechnique("SelectKurourushiProcedure", 23),
            new JjcTechniqueCatalog.SelectableTechnique("SelectUraumeProcedure", 24),
            new JjcTechniqueCatalog.SelectableTechnique("SelectSmallpoxDeityProcedure", 25),
            new JjcTechniqueCatalog.SelectableTechnique("SelectOgiProcedure", 26),
            new JjcTechniqueCatalog.SelectableTechnique("SelectHigurumaProcedure", 27),
            new JjcTechniqueCatalog.SelectableTechnique("SelectAngelProcedure", 28),
            new JjcTechniqueCatalog.SelectableTechnique("SelectHakariProcedure", 29),
            new JjcTechniqueCatalog.SelectableTechnique("SelectMiguelProcedure", 30),
            new JjcTechniqueCatalog.SelectableTechnique("SelectKusakabeProcedure", 31),
            new JjcTechniqueCatalog.SelectableTechnique("SelectChojuroProcedure", 32),
            new JjcTechniqueCatalog.SelectableTechnique("SelectYagaProcedure", 33),
            new JjcTechniqueCatalog.SelectableTechnique("SelectKugisakiProcedure", 34),
            new JjcTechniqueCatalog.SelectableTechnique("SelectJunpeProcedure", 35),
            new JjcTechniqueCatalog.SelectableTechnique("SelectNishimiyaProcedure", 36),
            new JjcTechniqueCatalog.SelectableTechnique("SelectDhruvLakdawallaProcedure", 37),
            new JjcTechniqueCatalog.SelectableTechnique("SelectTakakoUroProcedure", 38),
            new JjcTechniqueCatalog.SelectableTechnique("SelectYorozuProcedure", 39),
            new JjcTechniqueCatalog.SelectableTechnique("SelectInoProcedure", 40),
            new JjcTechniqueCatalog.SelectableTechnique("SelectKaoriProcedure", 41),
            new JjcTechniqueCatalog.SelectableTechnique("SelectRozetsuProcedure", 43),
            new JjcTechniqueCatalog.SelectableTechnique("SelectReggieStarProcedure", 44),
            new JjcTechniqueCatalog.SelectableTechnique("SelectHazenokiProcedure", 45),
            new JjcTechniqueCatalog.SelectableTechnique("SelectRantaProcedure", 46),
            new JjcTechniqueCatalog.SelectableTechnique("SelectCrystalCurseProcedure", 47)
    );

    /**
     * Ids for which hasDomainActiveId answers true: 28 values, all drawn from the list's ids. The
     * listed ids left out are -1, 3, 16, 17, 22, 28, 30 through 34, 37 through 39, 41 and 44
     * through 47, which is 19 ids, and 28 plus 19 gives the list's 47. Set.of throws
     * IllegalArgumentException on a duplicate element, so repeating an id here would make class
     * initialisation fail. The set is unordered and immutable.
     */
    private static final Set<Integer> DOMAIN_ACTIVE_IDS = Set.of(
            1,
            2,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            18,
            19,
            20,
            21,
            23,
            24,
            25,
            26,
            27,
            29,
            35,
            36,
            40,
            43
    );

    /**
     * Returns the shared immutable list itself, not a copy. Callers that try to add or remove
     * entries get UnsupportedOperationException, and every call sees the same order.
     */
    @Override
    public List<JjcTechniqueCatalog.SelectableTechnique> randomSelectableTechniques() {
        return RANDOM_SELECTABLE_TECHNIQUES;
    }

    /**
     * Checks membership in DOMAIN_ACTIVE_IDS only and never consults the selectable list, so any
     * int can be tested whether or not it is a listed id.
     */
    @Override
    public boolean hasDomainActiveId(int domainId) {
        // The int is autoboxed to Integer for the lookup. For example, 4 gives true and 3 gives
        // false, and -1 also gives false even though it is a listed id.
        return DOMAIN_ACTIVE_IDS.contains(domainId);
    }

    /**
     * Runs the selection procedure whose class name equals procedureName, passing the world,
     * coordinates and entity on unchanged. The match is exact and case-sensitive, because a String
     * switch compares with equals after hashing. A null name throws NullPointerException before
     * any case is tried.
     */
    @Override
    public void executeSelection(String procedureName, LevelAccessor world, double x, double y, double z, Entity entity) {
        // The cases mirror RANDOM_SELECTABLE_TECHNIQUES one for one and in the same order, so the
        // name of any listed entry reaches its own execute call. Each arrow case runs a single
        // call and never falls through to the next.
        switch (procedureName) {
            case "SelectMakiProcedure" -> SelectMakiProcedure.execute(world, x, y, z, entity);
            case "SelectSukunaProcedure" -> SelectSukunaProcedure.execute(world, x, y, z, entity);
            case "SelectGojoProcedure" -> SelectGojoProcedure.execute(world, x, y, z, entity);
            case "SelectInumakiProcedure" -> SelectInumakiProcedure.execute(world, x, y, z, entity);
            case "SelectJogoProcedure" -> SelectJogoProcedure.execute(world, x, y, z, entity);
            case "SelectOkkotsuProcedure" -> SelectOkkotsuProcedure.execute(world, x, y, z, entity);
            case "SelectFushiguroProcedure" -> SelectFushiguroProcedure.execute(world, x, y, z, entity);
            case "SelectKashimoProcedure" -> SelectKashimoProcedure.execute(world, x, y, z, entity);
            case "SelectDagonProcedure" -> SelectDagonProcedure.execute(world, x, y, z, entity);
            case "SelectTsukumoProcedure" -> SelectTsukumoProcedure.execute(world, x, y, z, entity);
            case "SelectChosoProcedure" -> SelectChosoProcedure.execute(world, x, y, z, entity);
            case "SelectMeiMeiProcedure" -> SelectMeiMeiProcedure.execute(world, x, y, z, entity);
            case "SelectIshigoriProcedure" -> SelectIshigoriProcedure.execute(world, x, y, z, entity);
            case "SelectNanamiProcedure" -> SelectNanamiProcedure.execute(world, x, y, z, entity);
            case "SelectHanamiProcedure" -> SelectHanamiProcedure.execute(world, x, y, z, entity);
            case "SelectMahitoProcedure" -> SelectMahitoProcedure.execute(world, x, y, z, entity);
            case "SelectMahoragaProcedure" -> SelectMahoragaProcedure.execute(world, x, y, z, entity);
            case "SelectTakabaProcedure" -> SelectTakabaProcedure.execute(world, x, y, z, entity);
            case "SelectGetoProcedure" -> SelectGetoProcedure.execute(world, x, y, z, entity);
            case "SelectNaoyaProcedure" -> SelectNaoyaProcedure.execute(world, x, y, z, entity);
            case "SelectTodoProcedure" -> SelectTodoProcedure.execute(world, x, y, z, entity);
            case "SelectItadoriProcedure" -> SelectItadoriProcedure.execute(world, x, y, z, entity);
            case "SelectJinichiProcedure" -> SelectJinichiProcedure.execute(world, x, y, z, entity);
            case "SelectKurourushiProcedure" -> SelectKurourushiProcedure.execute(world, x, y, z, entity);
            case "SelectUraumeProcedure" -> SelectUraumeProcedure.execute(world, x, y, z, entity);
            case "SelectSmallpoxDeityProcedure" -> SelectSmallpoxDeityProcedure.execute(world, x, y, z, entity);
            case "SelectOgiProcedure" -> SelectOgiProcedure.execute(world, x, y, z, entity);
            case "SelectHigurumaProcedure" -> SelectHigurumaProcedure.execute(world, x, y, z, entity);
            case "SelectAngelProcedure" -> SelectAngelProcedure.execute(world, x, y, z, entity);
            case "SelectHakariProcedure" -> SelectHakariProcedure.execute(world, x, y, z, entity);
            case "SelectMiguelProcedure" -> SelectMiguelProcedure.execute(world, x, y, z, entity);
            case "SelectKusakabeProcedure" -> SelectKusakabeProcedure.execute(world, x, y, z, entity);
            case "SelectChojuroProcedure" -> SelectChojuroProcedure.execute(world, x, y, z, entity);
            case "SelectYagaProcedure" -> SelectYagaProcedure.execute(world, x, y, z, entity);
            case "SelectKugisakiProcedure" -> SelectKugisakiProcedure.execute(world, x, y, z, entity);
            case "SelectJunpeProcedure" -> SelectJunpeProcedure.execute(world, x, y, z, entity);
            case "SelectNishimiyaProcedure" -> SelectNishimiyaProcedure.execute(world, x, y, z, entity);
            case "SelectDhruvLakdawallaProcedure" -> SelectDhruvLakdawallaProcedure.execute(world, x, y, z, entity);
            case "SelectTakakoUroProcedure" -> SelectTakakoUroProcedure.execute(world, x, y, z, entity);
            case "SelectYorozuProcedure" -> SelectYorozuProcedure.execute(world, x, y, z, entity);
            case "SelectInoProcedure" -> SelectInoProcedure.execute(world, x, y, z, entity);
            case "SelectKaoriProcedure" -> SelectKaoriProcedure.execute(world, x, y, z, entity);
            case "SelectRozetsuProcedure" -> SelectRozetsuProcedure.execute(world, x, y, z, entity);
            case "SelectReggieStarProcedure" -> SelectReggieStarProcedure.execute(world, x, y, z, entity);
            case "SelectHazenokiProcedure" -> SelectHazenokiProcedure.execute(world, x, y, z, entity);
            case "SelectRantaProcedure" -> SelectRantaProcedure.execute(world, x, y, z, entity);
            case "SelectCrystalCurseProcedure" -> SelectCrystalCurseProcedure.execute(world, x, y, z, entity);
            // Any string not matched above ends here and is not silently ignored; this includes a
            // name that differs only in case, or a list entry whose case is missing. The message
            // carries the rejected name.
            default -> throw new IllegalArgumentException("Unknown generated JJC selection procedure: " + procedureName);
        };
    }
}
