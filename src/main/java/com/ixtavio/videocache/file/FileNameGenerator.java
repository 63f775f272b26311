package com.ixtavio.videocache.file;

/**
 * Maps a source url to a cache file name.
 */
public interface FileNameGenerator {
    String generate(String url);
}
