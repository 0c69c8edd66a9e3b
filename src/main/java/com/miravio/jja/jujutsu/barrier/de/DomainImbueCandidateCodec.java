/*
 * Converts a candidate to a CompoundTag field by field under fixed key names and back again, and
 * DomainImbueAssignmentStore.rememberCandidate persists the encoded form. The display name is
 * stored as Component JSON text and rebuilt by deserializeComponent.
 */
package com.miravio.jja.jujutsu.barrier.de;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

final class DomainImbueCandidateCodec {
   private DomainImbueCandidateCodec() {}

   static CompoundTag encode(DomainImbueCandidate candidate) {
      CompoundTag descriptor = new CompoundTag();
      descriptor.m_128359_("assignmentKey", candidate.assignmentKey());
      descriptor.m_128405_("curseTechniqueId", candidate.curseTechniqueId());
      descriptor.m_128405_("selectTechniqueId", candidate.selectTechniqueId());
      descriptor.m_128405_("skillId", candidate.skillId());
      descriptor.m_128359_("canonicalName", candidate.canonicalName());
      // Components are not plain strings, so the display name is saved as serializer JSON that
      // decode can parse back.
      descriptor.m_128359_("displayName", Component.Serializer.m_130703_(candidate.displayName()));
      descriptor.m_128347_("rawCost", candidate.rawCost());
      descriptor.m_128347_("effect", candidate.effect());
      descriptor.m_128359_("shikigamiName", candidate.shikigamiName());
      descriptor.m_128347_("shikigamiHp", candidate.shikigamiHp());
      descriptor.m_128379_("nativeDomainTechnique", candidate.nativeDomainTechnique());
      return descriptor;
   }

   @Nullable
   static DomainImbueCandidate decode(CompoundTag descriptor) {
      // A null or empty tag decodes to null.
      if (descriptor != null && !descriptor.m_128456_()) {
         String assignmentKey = descriptor.m_128461_("assignmentKey");
         int skillId = descriptor.m_128451_("skillId");
         // A tag without a non-empty assignment key or a positive skill id yields null rather than
         // a candidate, the same rule the query methods use when rejecting skill ids of zero or
         // below.
         return assignmentKey.isEmpty() || skillId <= 0
            ? null
            : new DomainImbueCandidate(
               assignmentKey,
               descriptor.m_128451_("curseTechniqueId"),
               descriptor.m_128451_("selectTechniqueId"),
               skillId,
               descriptor.m_128461_("canonicalName"),
               deserializeComponent(descriptor.m_128461_("displayName")),
               descriptor.m_128459_("rawCost"),
               descriptor.m_128459_("effect"),
               descriptor.m_128461_("shikigamiName"),
               descriptor.m_128459_("shikigamiHp"),
               descriptor.m_128471_("nativeDomainTechnique")
            );
      } else {
         return null;
      }
   }

   /**
    * Unlike the other fields, display-name JSON that cannot be parsed throws IllegalStateException
    * instead of making decode return null, so a corrupt descriptor fails loudly.
    */
   private static Component deserializeComponent(String serialized) {
      Component component = Component.Serializer.m_130701_(serialized);
      if (component == null) {
         throw new IllegalStateException("Invalid domain imbue display Component JSON");
      }
      return component;
   }
}
