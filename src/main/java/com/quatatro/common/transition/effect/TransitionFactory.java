/*
 * Maps the type codes 0 to 7 to new transition instances and builds the lists offered to callers.
 * createAll covers every code, createBasic stops before 7, and createRandom draws from 1 to 6. For
 * codes 0 to 5 and 7, getType of the instance equals the code that made it.
 */
package com.quatatro.common.transition.effect;

import java.util.ArrayList;
import java.util.List;

public class TransitionFactory {

    public static List<TransitionItem> createAll() {
        List<TransitionItem> transitions = new ArrayList<>();

        // The list index equals the type code, so createAll().get(t) is the same kind as
        // create(t).
        for (int i = 0; i < 8; i++) {
            transitions.add(create(i));
        }
        return transitions;
    }

    public static List<TransitionItem> createBasic() {
        List<TransitionItem> transitions = new ArrayList<>();

        // Stopping at 7 leaves out the shuffle type.
        for (int i = 0; i < 7; i++) {
            transitions.add(create(i));
        }
        return transitions;
    }

    /**
     * The no-argument constructors are used, so each call gives Push, Fence and Slide a random
     * variant from 0 to 3 and Dynamic one from 0 to 7. A type outside 0 to 7 returns null.
     */
    public static TransitionItem create(int type) {
        TransitionItem item = null;
        switch (type) {
            case 0:
                item = new NoneTransition();
                break;
            case 1:
                item = new PushTransition();
                break;
            case 2:
                item = new CircleInTransition();
                break;
            case 3:
                item = new DynamicTransition();
                break;
            case 4:
                item = new FenceTransition();
                break;
            case 5:
                item = new SlideTransition();
                break;
            case 6:
                item = new ExtraTransition();
                break;

            case 7:
                item = new ShuffleTransition();
                break;
        }

        return item;
    }

    /**
     * Unlike create(int), this passes the given variant through, except to None, CircleIn and
     * Shuffle, whose constructors here take none. An unknown type returns null.
     */
    public static TransitionItem create(int type, int variant) {
        TransitionItem item = null;
        switch (type) {
            case 0:
                item = new NoneTransition();
                break;
            case 1:
                item = new PushTransition(variant);
                break;
            case 2:
                item = new CircleInTransition();
                break;
            case 3:
                item = new DynamicTransition(variant);
                break;
            case 4:
                item = new FenceTransition(variant);
                break;
            case 5:
                item = new SlideTransition(variant);
                break;
            case 6:
                item = new ExtraTransition(variant);
                break;
            case 7:
                item = new ShuffleTransition();
                break;
        }

        return item;
    }

    /**
     * One transition of each type, the index being the type.
     */
    public static List<TransitionItem> createDefaults() {
        return createAll();
    }

    /**
     * The transition a slot gets when none was chosen for it: a random one.
     */
    public static TransitionItem createDefault() {
        return createRandom();
    }

    /**
     * Get a random transition except none and shuffle.
     */
    public static TransitionItem createRandom() {
        //1-6
        int index = 1 + (int) (Math.random() * 6);
        // Math.random() lies in [0,1), so the product truncates to 0 through 5 and the index to 1
        // through 6. For example, 0.99 gives 5.94, then 5, then type 6.
        return create(index);
    }
}
