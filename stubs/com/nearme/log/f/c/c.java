// Stand-in for the log-upload SDK's trace-config callback (com.nearme.log.f.c.c).
package com.nearme.log.f.c;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

public interface c {
    void a(UserTraceConfigDto dto);

    void a(String msg);
}
