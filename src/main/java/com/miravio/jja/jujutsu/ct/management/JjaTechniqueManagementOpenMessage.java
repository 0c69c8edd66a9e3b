/*
 * Carries no fields, so every instance is equal and only the message type carries meaning.
 */
package com.miravio.jja.jujutsu.ct.management;

public record JjaTechniqueManagementOpenMessage() {
}
