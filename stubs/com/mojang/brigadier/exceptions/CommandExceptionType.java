// Stand-in for the Brigadier library's com.mojang.brigadier.exceptions.CommandExceptionType: a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
