/*
 * Wires the whole component graph for one screen: the screen itself, a state object built from the
 * initial state, and one instance each of the layouts, controllers, renderers, input handlers and
 * widget manager. Every component receives this context and reaches its peers through these final
 * fields rather than holding direct references. Fields are assigned in the order written. A
 * component that read a later field inside its own constructor would get null, so constructors are
 * expected only to store the context.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInitialState;

/**
 * Shared component graph for the technique-management screen package.
 */
final class TechniqueManagementScreenContext {
    final TechniqueManagementScreen screen;
    /**
     * The single mutable state shared by all components; both applyPageState and the input
     * handlers write into it.
     */
    final TechniqueManagementScreenState state;
    final TechniqueManagementScreenLayout commonLayout;
    final TechniqueManagementRegistrationLayout registrationLayout;
    final TechniqueManagementSetupLayout setupLayout;
    final TechniqueManagementDomainLayout domainLayout;
    final TechniqueManagementControlLayout controlLayout;
    final TechniqueManagementRegistrationController registrationController;
    final TechniqueManagementSetupController setupController;
    final TechniqueManagementControlController controlController;
    final TechniqueManagementScreenController controller;
    final TechniqueManagementScreenRenderer commonRenderer;
    final TechniqueManagementRegistrationRenderer registrationRenderer;
    final TechniqueManagementSetupRenderer setupRenderer;
    final TechniqueManagementControlRenderer controlRenderer;
    final TechniqueManagementRegistrationInput registrationInput;
    final TechniqueManagementSetupInput setupInput;
    final TechniqueManagementControlInput controlInput;
    final TechniqueManagementScreenInput input;
    final TechniqueManagementScreenWidgets widgets;

    TechniqueManagementScreenContext(
            TechniqueManagementScreen screen,
            TechniqueManagementInitialState initialState
    ) {
        this.screen = screen;
        // State is created before any component so that components read a ready state whenever
        // they are first called.
        this.state = new TechniqueManagementScreenState(initialState);
        this.commonLayout = new TechniqueManagementScreenLayout(this);
        this.registrationLayout = new TechniqueManagementRegistrationLayout(this);
        this.setupLayout = new TechniqueManagementSetupLayout(this);
        this.domainLayout = new TechniqueManagementDomainLayout(this);
        this.controlLayout = new TechniqueManagementControlLayout(this);
        this.registrationController = new TechniqueManagementRegistrationController(this);
        this.setupController = new TechniqueManagementSetupController(this);
        this.controlController = new TechniqueManagementControlController(this);
        this.controller = new TechniqueManagementScreenController(this);
        this.commonRenderer = new TechniqueManagementScreenRenderer(this);
        this.registrationRenderer = new TechniqueManagementRegistrationRenderer(this);
        this.setupRenderer = new TechniqueManagementSetupRenderer(this);
        this.controlRenderer = new TechniqueManagementControlRenderer(this);
        this.registrationInput = new TechniqueManagementRegistrationInput(this);
        this.setupInput = new TechniqueManagementSetupInput(this);
        this.controlInput = new TechniqueManagementControlInput(this);
        // The input router and widgets are created last; by then every field they may reach
        // through the context has been assigned.
        this.input = new TechniqueManagementScreenInput(this);
        this.widgets = new TechniqueManagementScreenWidgets(this);
    }
}
