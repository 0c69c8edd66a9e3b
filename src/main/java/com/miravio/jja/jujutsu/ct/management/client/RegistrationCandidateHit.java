/*
 * Row-layout record pairing a technique slot candidate with the screen position and width of the
 * row it occupies.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

record RegistrationCandidateHit(TechniqueSlotCandidate candidate, int rowX, int rowY, int rowWidth) {
}
