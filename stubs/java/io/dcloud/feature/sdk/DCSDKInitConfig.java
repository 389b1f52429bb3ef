/** Stand-in for uniMP's DCSDKInitConfig (V1 API; not served by any registry): the host's menu options. */
package io.dcloud.feature.sdk;

/**
 * Nothing reads these options here; in uniMP they set whether the capsule button shows and the
 * font of its menu.
 */
public class DCSDKInitConfig {
    final boolean capsule;
    final String menuFontSize;
    final String menuFontWeight;

    DCSDKInitConfig(Builder b) {
        capsule = b.capsule;
        menuFontSize = b.menuFontSize;
        menuFontWeight = b.menuFontWeight;
    }

    public static class Builder {
        private boolean capsule = true;
        private String menuFontSize;
        private String menuFontWeight;

        public Builder setCapsule(boolean show) {
            capsule = show;
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            menuFontSize = size;
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            menuFontWeight = weight;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
