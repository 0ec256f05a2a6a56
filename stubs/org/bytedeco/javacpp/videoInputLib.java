// Stand-in for videoInputLib, JavaCV's binding of videoInput, the DirectShow camera library that
// runs on Windows only: each picture in the camera folder (the system property "cameras", by
// default stubs/cameras) is one camera, named after its file.
package org.bytedeco.javacpp;

import java.io.File;
import java.util.Arrays;

public class videoInputLib {
    public static class videoInput {
        public static File[] cameras() {
            File[] files = new File(System.getProperty("cameras", "stubs/cameras")).listFiles();
            if (files == null)
                return new File[0];
            Arrays.sort(files);
            return files;
        }
        public static int listDevices() {
            return cameras().length;
        }
        public static BytePointer getDeviceName(int deviceID) {
            return new BytePointer(cameras()[deviceID].getName());
        }
    }
}
