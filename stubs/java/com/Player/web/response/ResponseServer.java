// Stand-in for the vendor camera SDK's com.Player.web.response.ResponseServer (not served by any
// registry): the video cloud's answer to ClientCore.getCurrentBestServer, with the obfuscated
// header field h and its status e (200 when the login succeeded) that the app reads.
package com.Player.web.response;

public class ResponseServer {

    public static class Header {
        /** HTTP-like status: 200 OK, otherwise the failure. */
        public int e;
    }

    public Header h;
}
