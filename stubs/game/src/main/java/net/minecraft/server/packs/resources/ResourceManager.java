// Stand-in for Minecraft's ResourceManager: opens and lists assets/<namespace>/... on the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public static final ResourceManager INSTANCE = new ResourceManager();

    public InputStream m_215595_(ResourceLocation id) throws IOException {
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream("assets/" + id.m_135827_() + "/" + id.m_135815_());
        if (in == null) {
            throw new FileNotFoundException(id.toString());
        }
        return in;
    }

    /** Every resource below assets/<namespace>/<folder>/ in the class path's folders and jars. */
    public List<ResourceLocation> list(String folder) {
        // Scans the java.class.path folders and jars rather than loaded resource packs, and
        // returns a list, where Minecraft's listResources takes a file filter and returns a map;
        // names found in several entries are kept once and sorted as "assets/namespace/path" text.
        TreeSet<String> names = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root.resolve("assets"))) {
                    files.filter(Files::isRegularFile).forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                } catch (IOException ignored) {
                    // no assets folder here
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        names.add(e.nextElement().getName());
                    }
                } catch (IOException ignored) {
                    // unreadable jar: nothing listed
                }
            }
        }
        List<ResourceLocation> found = new ArrayList<>();
        for (String name : names) {
            String[] parts = name.split("/", 3);
            if (parts.length == 3 && parts[0].equals("assets") && parts[2].startsWith(folder + "/") && !name.endsWith("/")) {
                ResourceLocation id = ResourceLocation.m_135820_(parts[1] + ":" + parts[2]);
                if (id != null) {
                    found.add(id);
                }
            }
        }
        return found;
    }
}
