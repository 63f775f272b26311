/*
 * Data class for one plugin entry, with a Wire ProtoAdapter that writes name, version and path as
 * protobuf tags 1, 2 and 3 and reads them back. TapManifest encodes its repeated plugin list
 * through this adapter.
 */
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter

/**
 * One plugin of a plugin config, and the cached file it was found in.
 */
data class PluginInfo(
    val pluginName: String? = null,
    val pluginVersion: Int = 0,
    val pluginPath: String? = null,
) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> =
            object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED, PluginInfo::class.java) {
                // Must sum the same tags and values that encode writes, because Wire uses this
                // size as the length prefix when a PluginInfo is nested inside a TapManifest; a
                // null name or path adds nothing.
                override fun encodedSize(value: PluginInfo): Int =
                    STRING.encodedSizeWithTag(1, value.pluginName) +
                        INT32.encodedSizeWithTag(2, value.pluginVersion) +
                        STRING.encodedSizeWithTag(3, value.pluginPath)

                override fun encode(writer: ProtoWriter, value: PluginInfo) {
                    STRING.encodeWithTag(writer, 1, value.pluginName)
                    INT32.encodeWithTag(writer, 2, value.pluginVersion)
                    STRING.encodeWithTag(writer, 3, value.pluginPath)
                }

                override fun decode(reader: ProtoReader): PluginInfo {
                    var name: String? = null
                    var version = 0
                    var path: String? = null
                    // Fields may arrive in any order, and a repeated tag overwrites the earlier
                    // value. Absent fields keep null or 0, and unknown tags are read past and
                    // dropped.
                    reader.forEachTag { tag ->
                        when (tag) {
                            1 -> name = STRING.decode(reader)
                            2 -> version = INT32.decode(reader)
                            3 -> path = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return PluginInfo(name, version, path)
                }

                // Returns the value unchanged; nothing is hidden.
                override fun redact(value: PluginInfo): PluginInfo = value
            }
    }
}
