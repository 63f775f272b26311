// Stand-in for the instant-games router SDK's result callback.
package com.nearme.instant.router.callback;

public interface Callback {
    void onResponse(Response response);

    class Response {
        private final int code;
        private final String msg;

        public Response(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
