// Stand-in for the game-centre sign-in SDK's user-info request parameters.
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
    public final String token;
    public final String ssoid;

    public ReqUserInfoParam(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }
}
