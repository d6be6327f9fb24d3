/*
 * Empty marker interface with no methods of its own.
 */
package com.prirovik.funimate.effect.contract;

public interface EffectSegment {
}
