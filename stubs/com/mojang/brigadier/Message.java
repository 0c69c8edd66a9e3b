// Stand-in for the Brigadier library's com.mojang.brigadier.Message: text shown to a command user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
