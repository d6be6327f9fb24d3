package com.prirovik.music.beans;

/**
 * The footer row after the tracks of a list while another page may follow.
 */
public class EmptyBeans {
}
