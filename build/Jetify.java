// Rewrites an AAR's classes.jar from the old support library to AndroidX with Jetifier (ARouter 1.5.2
// still calls android.support.v4 classes). Run: java -cp <jetifier-processor and its deps> Jetify.java IN OUT
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/**
 * Runs Jetifier once with its default mapping config, reading the file named by the first argument
 * and writing the rewritten result to the path named by the second.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // The arguments are read only after the processor is built, so a missing argument fails at
        // this point with ArrayIndexOutOfBoundsException.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
