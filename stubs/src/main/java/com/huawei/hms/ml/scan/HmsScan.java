// Stand-in for the HMS scan kit (served only by its vendor's repository): one scan result.
package com.huawei.hms.ml.scan;

public class HmsScan {

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    /** The text the code holds, as decoded. */
    public String getOriginalValue() {
        return originalValue;
    }
}
