// Stand-in for com.compression.library.VideoResolutionChanger (not on Maven Central): instead of
// re-encoding to the given size and bit rate it copies the video to outDir/outName.
package com.compression.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoResolutionChanger {

    private final String outDir;

    public VideoResolutionChanger(int width, int bitRate, String outDir) {
        this.outDir = outDir;
    }

    /** Returns the path of the written file. */
    public String changeResolution(File input, String outName) throws IOException {
        new File(outDir).mkdirs();
        File output = new File(outDir, outName);
        if (output.getCanonicalPath().equals(input.getCanonicalPath()))
            return output.getPath();
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return output.getPath();
    }
}
