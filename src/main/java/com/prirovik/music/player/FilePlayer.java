/*
 * A BasePlayer that starts loading the given file path as soon as it is constructed.
 */
package com.prirovik.music.player;

public class FilePlayer
        extends BasePlayer {
    public FilePlayer(String filePath) {
        load(filePath);
    }
}
