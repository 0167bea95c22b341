/*
 * Holds a user tags string, created either through the public constructor or through a nested
 * Builder that skips empty or null tag input.
 */
package net.garrimex.go2global.config;

import android.text.TextUtils;

public class UserConfig {

    public static class Builder {

        private String userTags = "";

        public Builder setUserTags(String userTags) {
            // TextUtils.isEmpty is true for null and "", so those inputs keep the previous value,
            // which starts as "".
            if (!TextUtils.isEmpty(userTags)) {
                this.userTags = userTags;
            }
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userTags);
        }

        /**
         * Works like setUserTags followed by build(): build(null) after setUserTags("vip") still
         * yields "vip".
         */
        public UserConfig build(String userTags) {
            if (!TextUtils.isEmpty(userTags)) {
                this.userTags = userTags;
            }
            return new UserConfig(this.userTags);
        }
    }

    private String userTags;

    public String getUserTags() {
        return userTags;
    }

    /**
     * Unlike the Builder, this constructor stores whatever it is given, including null or "".
     */
    public UserConfig(String userTags) {
        this.userTags = userTags;
    }
}
