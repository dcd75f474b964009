package com.ralsanix.love.days

import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide signature built from a file's last-modified time, so that a new picture saved under the
 * same path is loaded again instead of coming from the cache.
 */
data class SampleObjectKey(val lastModified: Long) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ByteBuffer.allocate(8).putLong(lastModified).array())
    }
}
