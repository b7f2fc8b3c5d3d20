/*
 * Names of asset directories; getDirName and toString both return the stored name.
 */
package calronor.ocr.common;

public enum SNDirName {
    ASSETS_SNMODELS ("snccmodels");

    public String dirName;

    SNDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return this.dirName;
    }

    @Override
    public String toString() {
        return dirName;
    }
}
