/*
 * Produces the manifest list for one ConfigBean and tells a single listener where that config's
 * cache directory is. loadManifests either returns one placeholder TapManifest picked by the
 * config's result code, or reads the cache directory. From the cache it decodes the manifest file
 * and fills each plugin's path from the other cached files. onConfigChanged and setListener both
 * end in notifyListener, which passes the config id and cacheDir to the listener. onConfigChanged
 * may replace cacheDir, and later loadManifests calls read the new value.
 */
package com.heytap.nearx.cloudconfig.call

import com.heytap.nearx.cloudconfig.api.ConfigEvent
import com.heytap.nearx.cloudconfig.bean.ConfigBean
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.ManifestRequest
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File
import java.io.IOException

/**
 * Wraps one ConfigBean; cacheDir and listener are the only mutable state, shared by loadManifests,
 * onConfigChanged and notifyListener.
 */
internal class ManifestLoader(
    private val config: ConfigBean
) : ConfigEvent<TapManifest> {

    private val configName: String = config.configId
    private var cacheDir: File = File(config.cachePath)
    /**
     * Stays null until setListener is called; until then notifyListener does nothing.
     */
    private var listener: ((String, File) -> Unit)? = null

    /**
     * Each return path that does not throw yields exactly one manifest, because a directory
     * listing holds at most one file with the manifest name. A failed read, a bad decode or a
     * plugin with a null name throws instead.
     */
    @Throws(IOException::class)
    fun loadManifests(request: ManifestRequest): List<TapManifest> {
        val result = mutableListOf<TapManifest>()
        val cacheFileMap = mutableMapOf<String, String>()
        val pluginList = mutableListOf<PluginInfo>()

        // 以下状态码直接返回对应的清单，不读取本地缓存
        when (config.resultCode) {
            -8 -> {
                // The four codes map as follows: -8 and -1 keep config.version with last argument
                // 1, -3 gives version -2 with 1, and -2 gives version -3 with 2.
                result.add(
                    TapManifest(
                        configName,
                        config.version,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -3 -> {
                result.add(
                    TapManifest(
                        configName,
                        -2,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -2 -> {
                result.add(
                    TapManifest(
                        configName,
                        -3,
                        emptyList(),
                        null,
                        false,
                        2
                    )
                )
            }
            -1 -> {
                result.add(
                    TapManifest(
                        configName,
                        config.version,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            else -> {
            }
        }

        // Any of the four handled codes returns here, so the cache directory is never listed for
        // them.
        if (result.isNotEmpty()) {
            return result
        }

        if (cacheDir.exists() && cacheDir.isDirectory) {
            cacheDir.listFiles()?.forEach {
                when (it.name) {
                    MANIFEST_FILE_NAME -> {
                        val data = it.readBytes()
                        // An empty manifest file adds nothing, so the directory is then handled
                        // like one with no manifest.
                        if (it.canRead() && data.isNotEmpty()) {
                            val manifest = TapManifest.ADAPTER.decode(data)
                            result.add(manifest)
                        }
                    }
                    else -> {
                        // Every other entry, subdirectories included, is kept by name so plugin
                        // names can be matched against it below.
                        cacheFileMap[it.name] = it.absolutePath
                    }
                }
            }
            if (result.isEmpty()) {
                return listOf(TapManifest())
            }
            // 遍历插件列表，将缓存中匹配的文件路径加入到最后的返回列表中
            result[0].pluginList.forEach { info ->
                val legacyInfo = mutableMapOf<String, String>()
                // Matching is by substring, so plugin "core" matches both "core.apk" and
                // "libcore_v2". A null pluginName throws here.
                cacheFileMap.forEach { (key, value) ->
                    if (key.contains(info.pluginName!!)) {
                        legacyInfo[key] = value
                    }
                }
                // The path is null unless exactly one cached file name contains the plugin name.
                val legacyFile = legacyInfo.values.singleOrNull()
                // copy keeps all other PluginInfo fields and only sets pluginPath.
                pluginList.add(
                    info.copy(
                        pluginPath = legacyFile
                    )
                )
            }
            // Keeps id, version and extInfo and swaps in the resolved plugins. Example: with
            // plugins A and B, one cached file containing A and two containing B, A gets that
            // file's path and B gets null.
            result[0] = result[0].copy(
                result[0].artifactId,
                result[0].artifactVersion,
                pluginList,
                result[0].extInfo,
                true,
                0
            )
        } else {
            //本地没有缓存文件
            return listOf(TapManifest())
        }
        return result
    }

    override fun onConfigChanged(
        config: String,
        status: Int,
        fileZipOrUnzipDir: String
    ) {
        val cacheDir = File(this.config.cachePath)
        // Events for other config ids are ignored, and so is a cache path that no longer exists;
        // in both cases the listener is not called.
        if (this.config.configId == config && cacheDir.exists()) {
            this.cacheDir = cacheDir
            notifyListener()
        }
    }

    fun setListener(listener: (String, File) -> Unit) {
        // Setting the same lambda instance again does not notify a second time.
        if (this.listener != listener) {
            this.listener = listener
            // A listener added after the config is already loaded or updated is told about the
            // current directory at once.
            if (ConfigStatus.isLoaded(config.state) || ConfigStatus.isUpdated(config.state)) {
                notifyListener()
            }
        }
    }

    private fun notifyListener() {
        listener?.invoke(configName, cacheDir)
    }

    /**
     * Initializers run top to bottom, so ENCODED must be declared before MANIFEST_FILE_NAME;
     * otherwise decode would read a null array during class setup.
     */
    companion object {
        // 以异或方式存放的字符串数据，按区间和密钥还原
        private val ENCODED = shortArrayOf(
            2102, 2106, 2107, 2099, 2108, 2098, 2049, 2087, 2100, 2102, 2096, 2256, 2260, 2244,
            2259, 2264, 2289, 2240, 2259, 2240, 2252, 2258, 8985, 8964, 2908, 2921, 2936, 2885, 2921, 2918, 2913, 2926,
            2925, 2939, 2940, 3507, 3462, 3479, 3498, 3462, 3465, 3470, 3457, 3458, 3476, 3475, 3529, 3494, 3491, 3494,
            3511, 3507, 3490, 3509, 3529, 3459, 3458, 3460, 3464, 3459, 3458, 3535, 3461, 3486, 3475, 3458, 3494, 3477,
            3477, 3462, 3486, 3534, 6000, 5997, 5943, 6007, 6008, 6004, 6012, 6539, 6550, 6604, 6531, 6528, 6545, 6541,
            6542, 6551, 6550, 6535, 6578, 6531, 6550, 6538, 7677, 7666, 7671, 7678, 7639, 7666, 7656, 7663, 7678, 7669,
            7678, 7657, 7364, 7368, 7369, 7361, 7374, 7360, 7406, 7363, 4705, 4707, 4712, 4729, 4704, 4713, 4674, 4717,
            4705, 4713
        )

        // 缓存目录中清单文件的文件名
        private val MANIFEST_FILE_NAME = decode(24, 35, 2824)

        /**
         * Returns end - start characters, each being ENCODED[start + i] XOR key, with end
         * exclusive. A range outside the array throws IndexOutOfBoundsException, and end < start
         * fails when the array is created.
         */
        private fun decode(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                chars[i] = (ENCODED[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }

}
