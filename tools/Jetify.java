import java.nio.file.Files;
import java.nio.file.Path;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Does what Android's Jetifier does for the libraries that still name the old support library
 * (material-edittext, material-spinner, uCrop): rewrites, in place, each given class file's references to
 * android.support classes onto their AndroidX names. Run by android-res.sh on the unpacked classes.
 */
public class Jetify {
    private static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    };

    public static void main(String[] files) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    if (name.startsWith(m[0])) {
                        return m[1] + name.substring(m[0].length());
                    }
                }
                if (name.startsWith("android/support/")) {
                    throw new IllegalStateException("no AndroidX name for " + name);
                }
                return name;
            }
        };
        for (String file : files) {
            ClassReader reader = new ClassReader(Files.readAllBytes(Path.of(file)));
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            Files.write(Path.of(file), writer.toByteArray());
        }
    }
}
