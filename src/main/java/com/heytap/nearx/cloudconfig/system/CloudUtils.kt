/*
 * Provides static helpers for reflective Type inspection, zip extraction, hex digests of strings
 * and IllegalArgumentExceptions that name a Method. All message fragments and the digest algorithm
 * name are rebuilt by decode from index ranges of ENCODED, each range with its own key.
 * getRawClass and containsTypeVariable walk a Type through array component types and wildcard
 * upper bounds. unzip turns every failure into a false result and can record the error on a
 * ConfigRecord.
 */
package com.heytap.nearx.cloudconfig.system

import com.heytap.nearx.cloudconfig.cache.ConfigRecord
import java.io.File
import java.io.IOException
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Objects
import java.util.zip.ZipFile
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

/**
 * ENCODED is set up when the object is initialized, which happens before any method here runs, so
 * decode can be called from every method.
 */
object CloudUtils {

    // 以异或方式存放的字符串数据，按区间和密钥还原
    private val ENCODED = shortArrayOf(
        2095, 2082, 2091, 2110, 8602, 8599, 8606, 8587, 8654, 8659, 8659, 8654, 8576, 8603,
        8578, 8578, 6183, 6186, 6179, 6198, 6269, 6196, 6198, 6205, 6198, 6177, 6202, 6192, 6160, 6204, 6206, 6179,
        6204, 6205, 6198, 6205, 6183, 6151, 6186, 6179, 6198, 735, 722, 731, 718, 645, 734, 731, 731, 718, 729, 745,
        708, 734, 709, 719, 728, 752, 667, 758, 5411, 5406, 5398, 5379, 5381, 5394, 5379, 5378, 5446, 5383, 5446,
        5413, 5386, 5383, 5397, 5397, 5450, 5446, 5430, 5383, 5396, 5383, 5387, 5379, 5394, 5379, 5396, 5391, 5404,
        5379, 5378, 5426, 5407, 5398, 5379, 5450, 5446, 5385, 5396, 5446, 5409, 5379, 5384, 5379, 5396, 5391, 5381,
        5415, 5396, 5396, 5383, 5407, 5426, 5407, 5398, 5379, 5450, 5446, 5380, 5395, 5394, 5446, 5466, 9721, 9703,
        9646, 9652, 9703, 9640, 9633, 9703, 9651, 9662, 9655, 9634, 9703, 6780, 6772, 6757, 6777, 6782, 6773, 1316,
        1324, 1338, 1338, 1320, 1326, 1324, 4331, 4344, 4333, 4345, 7801, 7793, 7721, 7736, 7723, 7736, 7732, 7740,
        7725, 7740, 7723, 7801, 7802, 4168, 3783, 3791, 3806, 3778, 3781, 3790, 6088, 6080, 6102, 6102, 6084, 6082,
        6080, 6621, 6606, 6619, 6607, 3078, 3086, 3103, 3075, 3076, 3087, 1842, 1850, 1836, 1836, 1854, 1848, 1850,
        1535, 1516, 1529, 1517, 1658, 1649, 1638, 1649, 1598, 1660, 1649, 1662, 1655, 1598, 1603, 1636, 1634, 1657,
        1662, 1655, 1598, 1654, 1663, 1634, 1661, 1649, 1636, 1592, 1654, 1663, 1634, 1661, 1649, 1636, 1596, 1584,
        1594, 1649, 1634, 1655, 1635, 1593, 4500, 4542, 4542, 4542, 4542, 4600, 4593, 4588, 4542, 4595, 4603, 4586,
        4598, 4593, 4602, 4542, 1159, 1167, 1182, 1154, 1157, 1166, 1220, 1166, 1167, 1161, 1158, 1163, 1176, 1155,
        1156, 1165, 1193, 1158, 1163, 1177, 1177, 8302, 2259, 2242, 2271, 2259, 3773, 3764, 3781, 5593, 5617, 5607,
        5607, 5621, 5619, 5617, 5584, 5629, 5619, 5617, 5607, 5600, 5562, 5619, 5617, 5600, 5597, 5626, 5607, 5600,
        5621, 5626, 5623, 5617, 5564, 5558, 5593, 5584, 5537, 5558, 5565, 2209, 2301, 2273, 2272, 2298, 2217, 2280,
        2298, 2217, 2275, 2280, 2303, 2280, 2215, 2277, 2280, 2279, 2286, 2215, 2266, 2301, 2299, 2272, 2279, 2286,
        2208, 2215, 2286, 2284, 2301, 2251, 2288, 2301, 2284, 2298, 2209, 2282, 2273, 2280, 2299, 2298, 2284, 2301,
        2208, 2463, 2456, 2437, 2434, 2455, 2456, 2453, 2451, 2520, 2450, 2463, 2449, 2451, 2437, 2434, 2526, 2434,
        2451, 2446, 2434, 2520, 2434, 2457, 2484, 2447, 2434, 2451, 2487, 2436, 2436, 2455, 2447, 2526, 2527, 2527,
        483, 452, 478, 463, 461, 463, 472, 388, 478, 453, 482, 463, 466, 505, 478, 472, 451, 452, 461, 386, 451,
        387, 6898, 682, 699, 759, 685, 694, 650, 685, 683, 688, 695, 702, 753, 752, 9741, 9728, 9737, 9756, 5663,
        5650, 5659, 5646, 5701, 5642, 5640, 5663, 5662, 5642, 5639, 5695, 5650, 5659, 5646, 5674, 5657, 5644, 5662,
        5638, 5646, 5637, 5663, 5656, 9707, 9722, 9705, 9722, 9718, 9679, 9698, 9707, 9726, 9653, 9710, 9707, 9707,
        9726, 9705, 9689, 9716, 9710, 9717, 9727, 9704, 9664, 9643, 9670, 4694, 4679, 4692, 4679, 4683, 4722, 4703,
        4694, 4675, 1505, 1478, 1484, 1485, 1488, 1416, 1432, 1416, 1478, 1479, 1500, 1416, 1473, 1478, 1416, 1498,
        1481, 1478, 1487, 1485, 1416, 1523, 1432, 1412, 2379, 2370, 2308, 2317, 2320, 2370, 6545, 6593, 6621, 6620,
        6598, 6545, 6592, 6619, 6607, 6620, 6597, 7973, 7998, 7946, 7993, 7968, 7956, 7993, 7970, 8520, 8527, 8529,
        8532, 8533, 8562, 8533, 8531, 8516, 8512, 8524, 8044, 8039, 8058, 8054, 8007, 8046, 8039, 8047, 8039, 8044,
        8054, 6015, 5988, 6013, 6013, 5316, 5321, 5312, 5333, 5265, 5265, 5278, 5338, 5329, 5318, 5329, 5363, 5340,
        5329, 5315, 5315, 5278, 5342, 5329, 5341, 5333, 2510, 2547, 2555, 2542, 2536, 2559, 2542, 2543, 2475, 2538,
        2475, 2504, 2535, 2538, 2552, 2552, 2471, 2475, 2523, 2538, 2553, 2538, 2534, 2542, 2559, 2542, 2553, 2530,
        2545, 2542, 2543, 2527, 2546, 2555, 2542, 2471, 2475, 2532, 2553, 2475, 2508, 2542, 2533, 2542, 2553, 2530,
        2536, 2506, 2553, 2553, 2538, 2546, 2527, 2546, 2555, 2542, 2471, 2475, 2537, 2558, 2559, 2475, 2487, 4228,
        4250, 4307, 4297, 4250, 4309, 4316, 4250, 4302, 4291, 4298, 4319, 4250
    )

    /**
     * 解析first入参
     * @param type ParameterizedType
     * @return Type
     */
    @JvmStatic
    fun getFirstTypeArgument(type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        // The message lambda runs only when the check fails; it joins two decoded fragments with
        // the argument count and the type.
        require(types.size > 0) {
            decode(492, 516, 1448) +
                    types.size + decode(516, 522, 2402) + type
        }
        // A wildcard is replaced by its first upper bound. List<? extends Number> gives Number,
        // and both List<?> and List<? super Integer> give Object.
        return if (types[0] is WildcardType) {
            (types[0] as WildcardType).upperBounds[0]
        } else {
            types[0]
        }
    }

    @JvmStatic
    fun unzip(file: File, outputDirectory: File, record: ConfigRecord?): Boolean {
        // Any exception from opening or extracting is caught, and false is returned. Files already
        // written before the failure stay on disk.
        return try {
            val zipFile = ZipFile(file)
            zipFile.use {
                val entries = zipFile.entries()
                val basePath = outputDirectory.canonicalPath
                // The trailing separator stops a sibling directory from passing the prefix test.
                // With base "/data/out", "/data/out2/x" would start with "/data/out" but not with
                // "/data/out/".
                val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    val target = File(
                        outputDirectory.absolutePath + File.separator + entry.name
                    )
                    // canonicalPath resolves ".." segments, so an entry named "../x" lands outside
                    // basePrefix and throws. The outer catch turns that into a false result.
                    if (!target.canonicalPath.startsWith(basePrefix)) {
                        zipFile.close()
                        throw IOException("zip entry outside output directory: " + entry.name)
                    }
                    // A directory entry only creates the directory and writes no data.
                    if (entry.isDirectory) {
                        target.mkdirs()
                        continue
                    }
                    // Parent directories are created for every file, because an archive need not
                    // list directory entries before the files inside them.
                    target.parentFile?.mkdirs()
                    val `in` = zipFile.getInputStream(entry)
                    `in`.use {
                        val src: Source = `in`.source()
                        val dest: BufferedSink = target.sink().buffer()
                        dest.use {
                            // Each entry is read whole into one byte array and then written to the
                            // target in one call.
                            dest.write(src.buffer().readByteArray())
                            dest.flush()
                        }
                        dest.close()
                        src.close()
                    }
                    `in`.close()
                }
            }
            zipFile.close()
            true
        } catch (e: Exception) {
            // With a null record, the false return value is the only sign of failure; otherwise
            // code -7 is reported and the exception is added to the record.
            record?.apply {
                ConfigRecord.reportCode(this, -7)
                addError(e)
            }
            false
        }
    }

    /**
     * Returns true if a TypeVariable or WildcardType appears in the type arguments or array
     * component types. For example, List<String> gives false, while List<T>, T[] and List<?> give
     * true. Only the arguments of a ParameterizedType are checked, not its owner. A null type or
     * an unknown Type subclass throws IllegalArgumentException.
     */
    fun containsTypeVariable(type: Type?): Boolean {
        var t = type
        while (t !is Class<*>) {
            when (t) {
                is ParameterizedType -> {
                    for (arg in t.actualTypeArguments) {
                        if (containsTypeVariable(arg)) {
                            return true
                        }
                    }
                    return false
                }
                is GenericArrayType -> {
                    t = t.genericComponentType
                }
                is TypeVariable<*>, is WildcardType -> return true
                else -> {
                    // A null type has no javaClass, so a decoded placeholder is used as its class
                    // name in the message.
                    val className = if (t == null) decode(563, 567, 5905) else t.javaClass.name
                    throw IllegalArgumentException(decode(588, 651, 2443)
                            + t + decode(651, 664, 4282) + className)
                }
            }
        }
        return false
    }

    @JvmStatic
    fun getRawClass(type: Type): Class<*> {
        var t = type
        while (true) {
            // Java callers can still pass null; the null check runs on every pass through the loop
            // and throws NullPointerException with a decoded message.
            Objects.requireNonNull(t, decode(4, 16, 8686))
            when (t) {
                is Class<*> -> return t
                is ParameterizedType -> {
                    val rawType = t.rawType
                    // A raw type that is not a Class throws an IllegalArgumentException with no
                    // message.
                    return rawType as? Class<*>
                            ?: throw IllegalArgumentException()
                }
                is GenericArrayType -> {
                    val componentType = t.genericComponentType
                    // A zero-length array of the component's raw class gives the array class. For
                    // example, List<String>[] gives the class of List[].
                    return java.lang.reflect.Array.newInstance(getRawClass(componentType), 0).javaClass
                }
                is TypeVariable<*> -> {
                    return Any::class.java
                }
                is WildcardType -> {
                    t = t.upperBounds[0]
                }
                else -> {
                    throw IllegalArgumentException(decode(60, 123, 5478)
                            + t + decode(123, 136, 9671) + t.javaClass.name)
                }
            }
        }
    }


    @JvmStatic
    fun md5(arg: String): String {
        try {
            // 创建具有指定算法名称的信息摘要
            val instance = MessageDigest.getInstance(decode(281, 284, 3824))
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            val array = instance.digest(arg.toByteArray())
            // 将得到的字节数组变成字符串返回
            val sb = StringBuffer()
            for (item in array) {
                // Masking with 0xFF makes the byte unsigned, so byte -1 becomes 255 and then "ff".
                var temp = Integer.toHexString(item.toInt() and 0xFF)
                // A byte below 16, such as 10, gives a single hex digit. It gets the one-character
                // decoded prefix, so each byte adds two characters and the result is twice the
                // digest length.
                if (temp.length < 2) {
                    temp = decode(417, 418, 6850) + temp
                }
                sb.append(temp)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun newIndexedMethodException(method: Method, index: Int, message: String,
                                  vararg args: Any): RuntimeException {
        // Parameter positions appear 1-based in the message, so index 0 is reported as 1.
        val msg = message + decode(153, 166, 7769) + (index + 1) + decode(166, 167, 4193)
        return newMethodException(method, msg, *args)
    }

    fun newMethodException(method: Method, message: String, vararg args: kotlin.Any): RuntimeException {
        // Builds the same exception as buildMethodException, but with no cause attached.
        return buildMethodException(method, null, message, *args)
    }

    @JvmStatic
    fun buildMethodException(method: Method, cause: Throwable?, message: String,
                             vararg args: Any): RuntimeException {

        // message is used as a format pattern, and args fill its placeholders.
        val formatted = String.format(message, *args)
        // A decoded fragment, the declaring class's simple name, one decoded character and the
        // method name are appended after the formatted text.
        val msg = (formatted + decode(239, 255, 4510)
                + method.declaringClass.simpleName + decode(276, 277, 8256) + method.name)
        // The declared return type is RuntimeException, but this always creates an
        // IllegalArgumentException that carries the optional cause.
        return IllegalArgumentException(msg, cause)
    }

    /**
     * Rebuilds end - start characters, each ENCODED[start + i] XOR key, with end exclusive. For
     * example, the range 492 to 516 yields 24 characters.
     */
    private fun decode(start: Int, end: Int, key: Int): String {
        val chars = CharArray(end - start)
        for (i in 0 until end - start) {
            chars[i] = (ENCODED[start + i].toInt() xor key).toChar()
        }
        return String(chars)
    }

}
