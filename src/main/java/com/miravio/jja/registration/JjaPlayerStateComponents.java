/*
 * Registers fifteen state holders through one static entry point: fourteen state repositories and
 * the talent service. Each call goes to that class's own static registerComponent. The class
 * cannot be instantiated and keeps no state of its own. registerAll makes all the calls in one
 * pass, in the listed sequence.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainStateRepository;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionStateRepository;
import com.miravio.jja.jujutsu.body.BodyHealthStateRepository;
import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementStateRepository;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.jujutsu.ct.summon.SummonControlStateRepository;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyStateRepository;

final class JjaPlayerStateComponents {
  private JjaPlayerStateComponents() {
  }

  /**
   * Runs the fifteen registerComponent calls in the sequence shown. Nothing here guards against a
   * second call, so calling it twice repeats every registration.
   */
  static void registerAll() {
    TechniqueManagementStateRepository.registerComponent();
    RegisteredTechniqueStateRepository.registerComponent();
    SummonControlStateRepository.registerComponent();
    ProgressionStateRepository.registerComponent();
    JjaTalentService.registerComponent();
    AntiDomainStateRepository.registerComponent();
    DomainExpansionStateRepository.registerComponent();
    CurtainStateRepository.registerComponent();
    CursedEnergyStateRepository.registerComponent();
    RCTStateRepository.registerComponent();
    RevivalStateRepository.registerComponent();
    BodyHealthStateRepository.registerComponent();
    KenjakuStateRepository.registerComponent();
    RozetsuStateRepository.registerComponent();
    TwinnedBodyStateRepository.registerComponent();
  }
}
