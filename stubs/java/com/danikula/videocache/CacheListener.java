package com.danikula.videocache;

import java.io.File;

/** Stand-in for the (not served) AndroidVideoCache CacheListener: told when a URL's file is cached. */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
