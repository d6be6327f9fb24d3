/*
 * Process-wide holder of the transition list that the transition screen edits. Callers get the
 * list itself, so edits made through getTransitions show up for every holder. getInstance creates
 * the single instance lazily with double-checked locking on a volatile field.
 */
package com.quatatro.common.transition;

import com.quatatro.common.transition.effect.TransitionItem;
import com.prirovik.zenutilis.DeviceSupport;

import java.util.ArrayList;
import java.util.List;

public class TransitionRepository {

    private List<TransitionItem> transitions = new ArrayList<>();
    private volatile static TransitionRepository instance;

    private TransitionRepository() {

    }

    public static TransitionRepository getInstance() {
        if (instance == null) {
            synchronized (TransitionRepository.class) {
                if (instance == null) {
                    instance = new TransitionRepository();
                }
            }
        }
        return instance;
    }

    public void setTransitions(List<TransitionItem> transitions) {
        // In Pve mode the caller's list is kept by reference, with a null becoming a new empty
        // list; otherwise its elements are copied into the repository's own list.
        if(DeviceSupport.isPve()){
            if(transitions==null){
                transitions = new ArrayList<>();
            }
            this.transitions = transitions;
        }else {
            if(this.transitions==null) {
                this.transitions = new ArrayList<>();
            }else{
                this.transitions.clear();
            }
            if(transitions!=null&&!transitions.isEmpty()){
                this.transitions.addAll(transitions);
            }
        }
    }

    public List<TransitionItem> getTransitions() {
        return transitions;
    }
    public TransitionItem getTransitionAt(int index) {
        // Returns null when index is at or past the end.
        return transitions != null && transitions.size() > index ? transitions.get(index) : null;
    }

    /**
     * Drops the list when the editor closes.
     */
    public void release() {
        // Clears in place, so a list obtained earlier, or one handed over in Pve mode, is emptied
        // too.
        clearTransitions();
    }

    public void clearTransitions() {
        if(transitions!=null&&!transitions.isEmpty()){
            transitions.clear();
        }
    }
}
