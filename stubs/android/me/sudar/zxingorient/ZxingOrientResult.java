// Stand-in for ZxingOrient's scan result (me.sudar.zxingorient): the scanned code, null when cancelled.
package me.sudar.zxingorient;

public class ZxingOrientResult {

    private final String contents;

    ZxingOrientResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
