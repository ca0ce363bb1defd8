// Build step (run by scripts/android-resources.sh): rewrites the old support-library class names that
// material-dialogs 0.9.6.0 and materialprogressbar 1.4.2 were compiled against to their androidx names,
// since the old libraries (appcompat-v7, recyclerview-v7) are not served here. Usage: Jetify in.jar outDir
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Jetify {

    /**
     * Prefix pairs from old to new internal names, tried in order with the first match winning, so
     * the three RecyclerView-family rows must stay above the general v7 widget row. For example
     * android/support/v7/widget/RecyclerView$Adapter matches the RecyclerView row and becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter, while android/support/v7/widget/Toolbar
     * falls through to androidx/appcompat/widget/Toolbar.
     */
    static final String[][] PACKAGES = {
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/graphics/", "androidx/core/graphics/"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/util/", "androidx/collection/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws Exception {
        // ClassRemapper routes the type names it meets in descriptors, signatures, owners and
        // annotations through map, and a name matching no prefix comes back unchanged.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PACKAGES) {
                    if (name.startsWith(p[0])) {
                        return p[1] + name.substring(p[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Resources and other non-class entries are skipped, so they do not appear in the
                // output directory.
                if (!entry.getName().endsWith(".class")) {
                    continue;
                }
                ClassReader reader = new ClassReader(jar.getInputStream(entry));
                // With flags 0 the frames and max stack values are not recomputed but passed
                // through from the reader, which works because renaming types leaves the
                // bytecode's shape as it was.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // The output path is the entry name under the directory given as the second
                // argument, and that path itself is not remapped.
                File out = new File(args[1], entry.getName());
                // Package directories are created as needed, and Files.write replaces a file that
                // already exists.
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), writer.toByteArray());
            }
        }
    }
}
