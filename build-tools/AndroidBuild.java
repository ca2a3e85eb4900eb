/*
 * Runs the Android build steps in one of two modes picked by the first argument. unpack merges
 * each AAR's class jars into one shared classes folder and keeps the archive's res, assets,
 * manifest and R.txt in a folder named after it. app reads those folders in sorted order. It
 * copies the app sources, merges the library manifests, gathers assets, runs aapt to link
 * resources and the app's R class, and writes one R class per library package from the linked
 * values. It then creates a key pair once and writes a test properties file.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android steps that Maven has no plugin for here (JDK only, run with the source launcher).
 *   unpack AARS CLASSES ANDROID  merge each AAR's classes into CLASSES, keep its res, assets, manifest and R.txt
 *   app ROOT LIBS... -- OUT [URL] sources less the excluded ones, merged manifest, aapt link, R classes, test config,
 *                                the backend stand-in's key pair
 */
public class AndroidBuild {
    /**
     * Namespace-aware DOM calls below find android:name by this URI, not by prefix.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        if (args[0].equals("unpack")) unpack(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        else app(args);
    }

    // ---- unpack ----
    static void unpack(Path aars, Path classes, Path android) throws IOException {
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : ds) {
                // E.g. foo.aar is kept under android/foo.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = android.resolve(name);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.isDirectory()) continue;
                        String n = e.getName();
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Classes from every archive share one folder. A path present in two
                        // archives keeps the copy written last, and the directory stream's order
                        // is not defined.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            mergeJar(data, classes);
                        } else if (n.startsWith("res/") || n.startsWith("assets/")
                                || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                            // Qualified folders such as values-v21 also match; entries outside the
                            // kept paths are dropped.
                            if (n.startsWith("res/values") && n.endsWith(".xml")) data = fixValues(data);
                            write(out.resolve(n), data);
                        }
                    }
                }
            }
        }
    }

    static void mergeJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Each jar has its own META-INF/MANIFEST.MF, which would only overwrite the others
                // in the shared folder.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                write(classes.resolve(n), in.readAllBytes());
            }
        }
    }

    /** aapt 1 reads neither {@code <id name/>} in values nor attributes the API 29 framework lacks. */
    static byte[] fixValues(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // Only the self-closing, double-quoted form matches.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    // ---- app ----
    static void app(String[] args) throws Exception {
        Path root = Paths.get(args[1]);
        List<Path> libs = new ArrayList<>();
        int i = 2;
        // E.g. app R A B -- O gives libs A and B, out O and a blank URL, which leaves
        // BuildConfig.java as copied.
        for (; !args[i].equals("--"); i++) libs.add(Paths.get(args[i]));
        Path out = Paths.get(args[i + 1]);
        String apiUrl = args.length > i + 2 ? args[i + 2] : "";
        Path framework = Paths.get("/usr/share/android-framework-res/framework-res.apk");

        copySources(root.resolve("src/main/java"), root.resolve("app/excluded-sources.txt"), out.resolve("src"), apiUrl);

        List<Path> libDirs = new ArrayList<>();
        // Each LIBS argument holds per-library folders as unpack writes them; non-directories are
        // skipped.
        for (Path l : libs) if (Files.isDirectory(l)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(l)) {
            for (Path d : ds) libDirs.add(d);
        }
        // Sorting fixes the order of manifest merging, -S folders, asset copying and R generation,
        // whatever the listing order.
        Collections.sort(libDirs);

        Path manifest = out.resolve("AndroidManifest.xml");
        mergeManifests(root.resolve("src/main/AndroidManifest.xml"), libDirs, manifest);

        Path assets = out.resolve("assets");
        // Rebuilt each run so removed files do not linger. The app's assets are copied last and
        // replace library assets at the same path.
        deleteTree(assets);
        Files.createDirectories(assets);
        for (Path d : libDirs) copyTree(d.resolve("assets"), assets);
        copyTree(root.resolve("src/main/assets"), assets);

        Path rSrc = out.resolve("r");
        // Cleared because writeLibraryR skips R.java files that already exist.
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        // -m writes R.java under package folders in rSrc, and --output-text-symbols writes the
        // out/R.txt that writeLibraryR reads. The app's res is the first -S, ahead of every
        // library folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", framework.toString(), "-M", manifest.toString(), "-J", rSrc.toString(),
                "-F", out.resolve("resources.ap_").toString(), "--output-text-symbols", out.toString(),
                "-S", root.resolve("src/main/res").toString()));
        for (Path d : libDirs) if (Files.isDirectory(d.resolve("res"))) {
            cmd.add("-S");
            cmd.add(d.resolve("res").toString());
        }
        cmd.add("-A");
        cmd.add(assets.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(libDirs, out.resolve("R.txt"), rSrc);

        // The backend stand-in's key pair (stubs/com/lorrovo/stubs/NotificationBackendStub.java), for runs and tests.
        Path keystore = out.resolve("backend.p12");
        // Made only when absent, so later runs keep the same certificate, issued for localhost and
        // 127.0.0.1.
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "san=dns:localhost,ip:127.0.0.1", "-keystore", keystore.toString(),
                    "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }

        Path config = out.resolve("test-config/com/android/tools/test_config.properties");
        // Absolute paths let the file be read from any working directory.
        write(config, ("android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=com.lorrovo.frontend\n").getBytes(StandardCharsets.UTF_8));
    }

    static void copySources(Path src, Path excludedFile, Path out, String apiUrl) throws IOException {
        Set<String> excluded = new HashSet<>();
        if (Files.exists(excludedFile)) for (String l : Files.readAllLines(excludedFile)) {
            // Blank lines and lines starting with # are skipped. Entries are trimmed and must be
            // slash-separated paths relative to src/main/java.
            if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim());
        }
        // Emptied first so excluded or deleted sources from an earlier run do not remain.
        deleteTree(out);
        try (var walk = Files.walk(src)) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                // Normalized to / so paths match the excluded list on any platform.
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                byte[] data = Files.readAllBytes(f);
                if (rel.equals("com/lorrovo/rutinas/BuildConfig.java") && !apiUrl.isBlank()) {
                    // quoteReplacement keeps any $ or \ in the URL literal in the replaced
                    // NOTIFICATION_API_URL value.
                    data = new String(data, StandardCharsets.UTF_8)
                            .replaceAll("(NOTIFICATION_API_URL = )\"[^\"]*\"", "$1\"" + Matcher.quoteReplacement(apiUrl) + "\"")
                            .getBytes(StandardCharsets.UTF_8);
                }
                write(out.resolve(rel), data);
            }
        }
    }

    // ---- manifests ----
    static void mergeManifests(Path app, List<Path> libDirs, Path out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Required: without it getLocalName returns null and getAttributeNS cannot match by URI.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(app.toFile());
        Element root = doc.getDocumentElement();
        String appPackage = root.getAttribute("package");
        Element application = child(root, "application");
        for (Path d : libDirs) {
            Path m = d.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element lib = f.newDocumentBuilder().parse(m.toFile()).getDocumentElement();
            String libPackage = lib.getAttribute("package");
            for (Element e : children(lib)) {
                // Only permission and uses-permission are taken from a library's top level; its
                // other top-level elements are dropped.
                if (e.getLocalName().equals("uses-permission") || e.getLocalName().equals("permission")) {
                    mergeInto(doc, root, e, libPackage, appPackage);
                }
            }
            Element libApp = child(lib, "application");
            if (libApp != null) for (Element e : children(libApp)) mergeInto(doc, application, e, libPackage, appPackage);
        }
        // Runs after merging so tools: attributes on imported library nodes are removed too.
        stripTools(root);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        Files.createDirectories(out.getParent());
        String xml;
        try (StringWriter w = new StringWriter()) {
            t.transform(new DOMSource(doc), new StreamResult(w));
            // Replaced in the serialized text, so every attribute changes, e.g.
            // ${applicationId}.provider becomes the app package plus .provider.
            xml = w.toString().replace("${applicationId}", appPackage);
        }
        Files.writeString(out, xml);
    }

    /** Adds {@code e} under {@code parent}, or its children under the element of the same tag and name. */
    static void mergeInto(Document doc, Element parent, Element e, String libPackage, String appPackage) {
        String name = e.getAttributeNS(ANDROID, "name");
        // With library package a.b, .X and X both become a.b.X while a.c.Y stays; bare meta-data
        // and uses-permission names get no prefix.
        if (name.startsWith(".")) name = libPackage + name;
        else if (!name.isEmpty() && !name.contains(".") && !e.getLocalName().equals("meta-data")
                && !e.getLocalName().equals("uses-permission")) name = libPackage + "." + name;
        for (Element existing : children(parent)) {
            // A match needs the same tag and the same non-empty full name. Unnamed elements such
            // as intent-filter never match and are appended.
            if (existing.getLocalName().equals(e.getLocalName()) && nameOf(existing, appPackage).equals(name)
                    && !name.isEmpty()) {
                // Only the children merge, recursively; the existing element keeps its own
                // attributes.
                for (Element c : children(e)) mergeInto(doc, existing, c, libPackage, appPackage);
                return;
            }
        }
        Element copy = (Element) doc.importNode(e, true);
        if (!name.isEmpty()) copy.setAttributeNS(ANDROID, "android:name", name);
        parent.appendChild(copy);
    }

    static String nameOf(Element e, String appPackage) {
        String n = e.getAttributeNS(ANDROID, "name");
        // Only dot-relative app names are resolved; a bare name is compared as written.
        return n.startsWith(".") ? appPackage + n : n;
    }

    static void stripTools(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing from the live NamedNodeMap shifts the later indexes.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // The name check also removes the xmlns:tools declaration, which the DOM keeps as an
            // attribute.
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())
                    || a.getName().equals("xmlns:tools")) e.removeAttributeNode(a);
        }
        for (Element c : children(e)) stripTools(c);
    }

    static Element child(Element e, String tag) {
        for (Element c : children(e)) if (c.getLocalName().equals(tag)) return c;
        return null;
    }

    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        // A new list, so editing the tree afterwards does not change it.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    // ---- R classes of the libraries ----
    static void writeLibraryR(List<Path> libDirs, Path linkedR, Path rSrc) throws Exception {
        Map<String, String> finalValues = new HashMap<>();
        for (String l : Files.readAllLines(linkedR)) {
            String[] p = l.split(" ", 4);
            // Lines read type, class, name, value, and the limit of 4 keeps an int[] styleable's
            // brace list whole. E.g. int drawable icon 0x7f020001 maps drawable icon to int
            // 0x7f020001.
            if (p.length == 4) finalValues.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Sorted maps and sets keep the generated sources in a stable order.
        Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
        for (Path d : libDirs) {
            Path rTxt = d.resolve("R.txt"), m = d.resolve("AndroidManifest.xml");
            // Libraries sharing a manifest package share one R class.
            if (!Files.exists(rTxt) || !Files.exists(m)) continue;
            String pkg = f.newDocumentBuilder().parse(m.toFile()).getDocumentElement().getAttribute("package");
            Map<String, Set<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String l : Files.readAllLines(rTxt)) {
                String[] p = l.split(" ", 4);
                // Only symbols in the linked table are kept, and their values come from it, so the
                // IDs match resources.ap_.
                if (p.length == 4 && finalValues.containsKey(p[1] + " " + p[2])) {
                    types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            }
        }
        for (var pkg : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (var type : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    String[] v = finalValues.get(type.getKey() + " " + name).split(" ", 2);
                    // E.g. { 0x1, 0x2 } becomes new int[]{ 0x1, 0x2 }; fields are written static
                    // but not final.
                    String value = v[0].equals("int[]") ? "new int[]" + v[1] : v[1];
                    sb.append("    public static ").append(v[0]).append(' ').append(name).append(" = ")
                            .append(value).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path file = rSrc.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            // Skipped when present, so aapt's own R.java for the app package is kept if a library
            // shares that package.
            if (!Files.exists(file)) write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- files ----
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var walk = Files.walk(from)) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                Files.createDirectories(target.getParent());
                Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            // Reverse sort puts each directory's contents before the directory, so each directory
            // is empty when deleted.
            for (Path f : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
