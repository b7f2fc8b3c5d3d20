/*
 * Pairs an input Bitmap with a map of named results, both set once in the constructor. The getters
 * return those same objects, not copies. toString prints both on separate lines.
 */
package calronor.ocr.common;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class SNImageTesterResults {
    private Bitmap inputImage;
    private Map<String, Object> results;

    public SNImageTesterResults(Bitmap inputImage, Map<String, Object> results) {
        this.inputImage = inputImage;
        this.results = results;
    }

    public Bitmap getInputImage() {
        return inputImage;
    }

    public Map<String, Object> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return  "SNSNImageTesterResults{" + "\n" +
                "inputImage= " + inputImage + "\n" +
                ", results=' " + results + "'}\n\n";
    }
}
