package com.quatatro.common.transition.effect;

/**
 * An item that is not one fixed transition between two photos: an effect on a single photo (the intro
 * and outro), or shuffle. Chosen for a whole slideshow, each photo pair gets a default transition
 * instead.
 */
public abstract class SingleImageEffect extends TransitionItem {
}
