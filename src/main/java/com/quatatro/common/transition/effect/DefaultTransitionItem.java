package com.quatatro.common.transition.effect;

/**
 * The transition a slot falls back to: a push in a random direction.
 */
public class DefaultTransitionItem extends PushTransition {

    public DefaultTransitionItem() {
        super();
    }
}
