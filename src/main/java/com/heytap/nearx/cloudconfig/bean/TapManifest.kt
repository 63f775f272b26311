/*
 * Data class for a plugin config manifest, with a Wire ProtoAdapter for four of its fields:
 * artifact id, artifact version, the repeated plugin list and extInfo as tags 1 to 4. The adapter
 * never writes or reads cached or code, so those values live only in memory, and a decoded
 * manifest always has cached false and code 0. Each plugin goes through PluginInfo.ADAPTER.
 */
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter

/**
 * The manifest of a plugin config: which artifact and version, its plugins, and whether it was
 * read from cached files (cached) or stands for a result code (code).
 */
data class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int = 0,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val cached: Boolean = false,
    val code: Int = 0,
) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> =
            object : ProtoAdapter<TapManifest>(FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java) {
                // Counts tag 3 once per plugin, each as its own length-delimited entry, matching
                // what encode writes.
                override fun encodedSize(value: TapManifest): Int =
                    STRING.encodedSizeWithTag(1, value.artifactId) +
                        INT32.encodedSizeWithTag(2, value.artifactVersion) +
                        PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                        STRING.encodedSizeWithTag(4, value.extInfo)

                override fun encode(writer: ProtoWriter, value: TapManifest) {
                    STRING.encodeWithTag(writer, 1, value.artifactId)
                    INT32.encodeWithTag(writer, 2, value.artifactVersion)
                    // Writes one tag-3 entry per plugin in list order; an empty list writes
                    // nothing.
                    PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                    STRING.encodeWithTag(writer, 4, value.extInfo)
                }

                override fun decode(reader: ProtoReader): TapManifest {
                    var artifactId: String? = null
                    var artifactVersion = 0
                    val plugins = mutableListOf<PluginInfo>()
                    var extInfo: String? = null
                    // Each tag-3 occurrence appends one plugin, so the list keeps the encoded
                    // order. Other fields stay null or 0 when absent, and unknown tags are
                    // dropped.
                    reader.forEachTag { tag ->
                        when (tag) {
                            1 -> artifactId = STRING.decode(reader)
                            2 -> artifactVersion = INT32.decode(reader)
                            3 -> plugins.add(PluginInfo.ADAPTER.decode(reader))
                            4 -> extInfo = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return TapManifest(artifactId, artifactVersion, plugins, extInfo)
                }

                override fun redact(value: TapManifest): TapManifest = value
            }
    }
}
