// Stand-in for the log-upload SDK's uploader interface (com.nearme.log.f.a).
package com.nearme.log.f;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.IOException;

public interface a {
    b a(String url) throws IOException;

    UserTraceConfigDto b(String url) throws IOException;

    b a(String url, File zipFile) throws IOException;
}
