// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: only the members this mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Resolves a player name, a UUID, or the selectors @s, @p, @a, @r against the source's server. */
public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }

    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = source.m_81377_() == null ? List.of() : source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> found = new ArrayList<>();
        switch (text) {
            case "@s" -> {
                if (source.m_81373_() instanceof ServerPlayer self) found.add(self);
            }
            case "@a" -> found.addAll(all);
            // @p and @r take the first online player, not the nearest or a random one as Minecraft
            // does.
            case "@p", "@r" -> {
                if (!all.isEmpty()) found.add(all.get(0));
            }
            // Other text, @e and bracketed options included, is matched only against player names
            // and UUID strings.
            default -> {
                for (ServerPlayer player : all) {
                    if (player.m_7755_().getString().equalsIgnoreCase(text) || player.m_20148_().toString().equals(text)) {
                        found.add(player);
                    }
                }
            }
        }
        return found;
    }

    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = m_121166_(source);
        if (found.isEmpty()) {
            throw NO_PLAYERS.create();
        }
        if (found.size() > 1) {
            throw TOO_MANY.create();
        }
        return found.get(0);
    }
}
