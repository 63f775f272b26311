/*
 * Network access over OkHttp with two clients. download streams a GET response into an
 * OutputBuffer through the longer-timeout client. doPost sends a JSON body through the
 * shorter-timeout client and wraps the headers, body, status and message in an HttpResponse. Both
 * clients use the socket factory, trust manager and hostname verifier from SslUtils, and fixed
 * strings come from the XOR table at the end of the class.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.network;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.OutputBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpDownloader implements Downloader {
  protected OkHttpClient shortTimeoutClient;
  protected OkHttpClient longTimeoutClient;

  /**
   * Copies each header name using headers.get, which in OkHttp returns the last value for that
   * name, so a repeated header keeps only one value. Null headers give null.
   */
  private Map<String, String> toHeaderMap(Headers headers) {
    if (headers == null) {
      return null;
    }
    Map<String, String> headerMap = new HashMap<>();
    Set<String> keySet = headers.names();
    for (String key : keySet) {
      String value = headers.get(key);
      headerMap.put(key, value);
    }
    return headerMap;
  }

  public HttpDownloader() {
    // Short client: 10 seconds for connect, read and write; only doPost uses it.
    shortTimeoutClient = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)
        .sslSocketFactory(SslUtils.createSocketFactory(), SslUtils.defaultTrustManager())
        .hostnameVerifier(SslUtils.hostnameVerifier())
        .writeTimeout(10L, TimeUnit.SECONDS)
        .build();
    // Long client: a 10-second connect but 30-second read and write, so a slow body stream can run
    // longer; only download uses it.
    longTimeoutClient = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .sslSocketFactory(SslUtils.createSocketFactory(), SslUtils.defaultTrustManager())
        .hostnameVerifier(SslUtils.hostnameVerifier())
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build();
  }

  @Override
  public void download(String url, long offset, OutputBuffer outputBuffer) throws Exception {
    BufferedInputStream bufferedInputStream = null;
    // Stays 0 if the call fails before a response arrives, so the error message then shows code 0.
    int code = 0;
    try {
      Request request = new Request.Builder()
          .get()
          .url(url)
          .build();
      OkHttpClient okHttpClient = longTimeoutClient;
      Response response = okHttpClient.newCall(request).execute();
      code = response.code();
      bufferedInputStream = new  BufferedInputStream(response.body().byteStream());
      byte[] buffer = new byte[2048];
      int readByte;
      // Copies in 2048-byte chunks. read returns -1 only at the end of the stream, and each write
      // passes just the readByte bytes actually filled.
      while((readByte = bufferedInputStream.read(buffer, 0, 2048)) != -1){
        outputBuffer.write(buffer, 0, readByte);
      }
    } catch (Exception e) {
      // Every failure, including a network error or a write error from outputBuffer, is rethrown
      // as a RuntimeException. Its message joins fixed text, the status code, the URL and the
      // cause's message, and the cause is kept.
      throw new RuntimeException(decodeString(46, 73, 4270) + code + decodeString(73, 79, 9691) + url+ decodeString(79, 91, 9714) + e.getMessage(), e);
    } finally {
      IoUtils.closeQuietly(bufferedInputStream);
    }
  }

  @Override
  public HttpResponse doPost(String url, String jsonBody) throws Exception {
    MediaType mediaType = MediaType.parse(decodeString(0, 31, 3752));
    Charset charset = StandardCharsets.UTF_8;
    // If parsing gives a null media type, the charset stays UTF-8 and the body is built with a
    // null media type.
    if (mediaType != null) {
      Charset currentCharset = mediaType.charset(null);
      if (currentCharset == null) {
        // no charset declared: use the default one and add it to the media type
        currentCharset = StandardCharsets.UTF_8;
        mediaType = MediaType.parse(mediaType + decodeString(31, 46, 7966));
        charset = currentCharset;
      } else {
        charset = currentCharset;
      }
    }
    byte[] data;
    data = jsonBody.getBytes(charset);
    RequestBody requestBody = RequestBody.create(mediaType, data);
    Request request = new Request.Builder()
        .url(url)
        .post(requestBody)
        .build();

    // The call blocks the calling thread, and any exception it throws leaves doPost unwrapped,
    // unlike in download.
    Response response = shortTimeoutClient.newCall(request).execute();

    // The body is read only for HTTP 200. Any other status gives a null body but still passes the
    // headers, the status code and response.message().
    return new HttpResponse(
        toHeaderMap(response.headers()),
        response.code() == HttpURLConnection.HTTP_OK ? response.body().string() : null,
        response.code(),
        response.message()
      );
  }

  /**
   * XORs encodedStrings[i..i2) with i3. The calls use adjacent ranges of one table, each with its
   * own key; for example, (31, 46, 7966) gives 15 characters.
   */
  private static String decodeString(int i, int i2, int i3) {
    char[] cArr = new char[i2 - i];
    for (int i4 = 0; i4 < i2 - i; i4++) {
      cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
    }
    return new String(cArr);
  }

  private static short[] encodedStrings = {3785, 3800, 3800, 3780, 3777, 3787, 3785, 3804, 3777, 3783, 3782, 3719, 3778, 3803, 3783, 3782, 3731, 3720, 3787, 3776, 3785, 3802, 3803, 3789, 3804, 3733, 3805, 3804, 3790, 3717, 3728, 7973, 7998, 8061, 8054, 8063, 8044, 8045, 8059, 8042, 7971, 8043, 8042, 8056, 7987, 7974, 4298, 4289, 4313, 4288, 4290, 4289, 4303, 4298, 4328, 4295, 4290, 4299, 4238, 4296, 4303, 4295, 4290, 4299, 4298, 4226, 4238, 4301, 4289, 4298, 4299, 4244, 4238, 9719, 9723, 9646, 9641, 9655, 9697, 9694, 9682, 9617, 9619, 9607, 9601, 9623, 9622, 9682, 9616, 9611, 9672};

}
