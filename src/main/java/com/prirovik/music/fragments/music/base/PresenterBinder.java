/*
 * Single callback through which a view receives its presenter of type T.
 */
package com.prirovik.music.fragments.music.base;

public interface PresenterBinder<T> {
    void bindPresenter(T presenter);
}
