// Build step (run by maven-antrun-plugin with Java's single-file launcher): rewrites the served libraries that
// were built on the old support library (android.support.*) to androidx, with the served jetifier-processor.
// Usage: java -cp <jetifier-processor and its deps> Jetify.java <in dir> <aar out dir> <aars dir>
//   every <in>/X.aar becomes <aar out>/X.aar; every <in>/X.jar becomes <aars dir>/X/classes.jar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Jetify {
  /**
   * Collects a mapping for each input library whose output is missing or older than it, then
   * rewrites them all in one processor run.
   */
  public static void main(String[] args) {
    File in = new File(args[0]);
    Set<FileMapping> todo = new HashSet<>();
    File[] files = in.listFiles();
    // listFiles gives null when the input path is not a readable directory, and the run then ends
    // with nothing written.
    if (files == null) return;
    for (File f : files) {
      String name = f.getName();
      File out;
      if (name.endsWith(".aar")) {
        out = new File(args[1], name);
      } else if (name.endsWith(".jar")) {
        out = new File(new File(args[2], name.substring(0, name.length() - 4)), "classes.jar");
      } else {
        continue;
      }
      // Skips a library that is already rewritten: an output modified at or after its input, say
      // at 120 against 100, is kept as it is.
      if (out.exists() && out.lastModified() >= f.lastModified()) continue;
      out.getParentFile().mkdirs();
      todo.add(new FileMapping(f, out));
    }
    // When every output is current, returns before the default config is loaded or a processor is
    // made.
    if (todo.isEmpty()) return;
    // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages,
    // stripSignatures, dataBindingVersion
    Processor processor = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
    processor.transform2(todo, true, false);
    // Lists the mappings in HashSet order, which need not match the input directory's order.
    for (FileMapping m : todo) System.out.println("jetified " + m.getFrom().getName() + " -> " + m.getTo());
  }
}
