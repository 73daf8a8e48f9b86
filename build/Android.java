// Android build steps that Maven lacks: unpacks the AARs that maven-dependency-plugin copied into
// target/android/aar/{main,test}, puts their classes on the class paths, merges the manifests,
// runs Debian's aapt for the app's R and every library's R, writes BuildConfig and Robolectric's
// test config.
// Usage: java build/Android.java <basedir> <target> [debug: true (default) or false for a release build]
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class Android {
    /**
     * Package of the app's R and BuildConfig, the Robolectric custom package, and the value put in
     * place of ${applicationId} in library components.
     */
    static final String APP_PACKAGE = "com.music.teezerprime";
    /**
     * Platform resources passed to aapt with -I, so android: references in manifests and resources
     * resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Attribute id that addLStar inserts into ColorStateListItem; compared unsigned so the array
     * stays in ascending order.
     */
    static final int LSTAR = 0x01010647;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path android = target.resolve("android"), apk = android.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        Path rDir = target.resolve("generated-sources/aapt");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        // Debug unless a third argument is given that is not "true" in any case: "false", "no" and
        // "1" all give a release build.
        boolean debug = args.length < 3 || Boolean.parseBoolean(args[2]);
        // Skips unpacking and aapt when the outputs exist and no input is newer than
        // resources.ap_. test_config.properties is written last, so its presence means an earlier
        // run finished. BuildConfig is still rewritten because the debug flag is not part of this
        // check.
        if (Files.exists(apk) && Files.exists(config) && Files.exists(target.resolve("classes/androidx"))
                && newest(List.of(manifest, res, base.resolve("pom.xml"), base.resolve("build/Android.java"))) < Files.getLastModifiedTime(apk).toMillis()) {
            writeBuildConfig(rDir, debug);
            return;
        }
        // Keys are AAR file names without .aar, sorted by the TreeMap, so unpacking, -S
        // directories and merged components come in a stable order.
        Map<String, Path> main = aars(android.resolve("aar/main")), test = aars(android.resolve("aar/test"));
        // An AAR in both lists is handled once, as a main dependency whose classes go to
        // target/classes.
        test.keySet().removeAll(main.keySet());
        Path unpacked = android.resolve("unpacked");
        deleteTree(unpacked);
        List<Path> all = new ArrayList<>();
        for (Map.Entry<String, Path> e : main.entrySet()) all.add(unpack(e.getValue(), unpacked.resolve(e.getKey()), target.resolve("classes")));
        for (Map.Entry<String, Path> e : test.entrySet()) all.add(unpack(e.getValue(), unpacked.resolve(e.getKey()), target.resolve("test-classes")));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document app = dbf.newDocumentBuilder().parse(manifest.toFile());
        Element application = (Element) app.getElementsByTagName("application").item(0);
        Set<String> packages = new TreeSet<>();
        // The app's res comes first; aapt takes the first match from left to right among -S
        // directories, so app resources override those of libraries.
        List<String> resArgs = new ArrayList<>(List.of("-S", res.toString()));
        for (Path dir : all) {
            Path libManifest = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(libManifest)) continue;
            Document lib = dbf.newDocumentBuilder().parse(libManifest.toFile());
            String pkg = lib.getDocumentElement().getAttribute("package");
            Path rTxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get an R class under their package; the set
            // collapses packages shared by several AARs.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(pkg);
            if (Files.isDirectory(dir.resolve("res"))) {
                patchResources(dir.resolve("res"));
                resArgs.add("-S");
                resArgs.add(dir.resolve("res").toString());
            }
            // Only activities, services and receivers are merged; importNode makes deep copies
            // owned by the app document so they can be appended to its application element.
            for (String tag : List.of("activity", "service", "receiver")) {
                NodeList nodes = lib.getElementsByTagName(tag);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element copy = (Element) app.importNode(nodes.item(i), true);
                    cleanComponent(copy, pkg);
                    application.appendChild(copy);
                }
            }
        }
        // The app's R comes from the merged manifest's package, so it stays out of
        // --extra-packages.
        packages.remove(APP_PACKAGE);
        Files.createDirectories(android);
        Path merged = android.resolve("AndroidManifest.xml");
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(app), new StreamResult(merged.toFile()));

        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m writes R.java into package directories under -J; --auto-add-overlay lets later -S
        // directories add resources the earlier ones lack instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", FRAMEWORK));
        cmd.addAll(resArgs);
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(), "-F", apk.toString()));
        // inheritIO shows aapt's messages in this build's console; a non-zero exit stops the build
        // before any R.java is patched.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (Stream<Path> files = Files.walk(rDir)) {
            for (Path r : files.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) addLStar(r);
        }
        // Must follow the aapt step, because rDir was cleared before it and the file would go with
        // it.
        writeBuildConfig(rDir, debug);

        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_merged_manifest", merged.toString());
        props.setProperty("android_custom_package", APP_PACKAGE);
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) props.setProperty("android_merged_assets", assets.toString());
        try (OutputStream out = Files.newOutputStream(config)) {
            props.store(out, null);
        }
    }

    /** The BuildConfig that an Android build generates, with the one member the app reads. */
    static void writeBuildConfig(Path rDir, boolean debug) throws IOException {
        Path file = rDir.resolve(APP_PACKAGE.replace('.', '/') + "/BuildConfig.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "package " + APP_PACKAGE + ";\n\npublic final class BuildConfig {\n"
                + "    public static final boolean DEBUG = " + debug + ";\n}\n");
    }

    /**
     * Latest modification time, in milliseconds, of any file or directory under the paths; missing
     * paths are skipped and 0 comes back when none exists. With res last touched at 1000 and
     * pom.xml at 500, the result is 1000.
     */
    static long newest(List<Path> paths) throws IOException {
        long newest = 0;
        for (Path path : paths) {
            if (!Files.exists(path)) continue;
            try (Stream<Path> files = Files.walk(path)) {
                for (Path f : files.collect(Collectors.toList())) newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return newest;
    }

    /**
     * Maps each .aar directly in dir to its name without the extension, e.g. foo-1.0.aar to
     * foo-1.0; a missing directory yields an empty map.
     */
    static Map<String, Path> aars(Path dir) throws IOException {
        Map<String, Path> out = new TreeMap<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(f -> f.toString().endsWith(".aar")).forEach(f -> out.put(f.getFileName().toString().replaceAll("\\.aar$", ""), f));
        }
        return out;
    }

    /** Unzips an AAR and extracts its classes.jar and libs/*.jar into the given class directory. */
    static Path unpack(Path aar, Path dir, Path classes) throws IOException {
        // The whole AAR goes into its own directory, where main later reads AndroidManifest.xml,
        // R.txt and res.
        unzip(Files.newInputStream(aar), dir, name -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        // Entries of every jar land in one shared class directory and replace same-named files;
        // each jar's manifest is left out.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes, name -> !name.equals("META-INF/MANIFEST.MF"));
        return dir;
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(InputStream in, Path dir, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries whose normalized path would leave dir, such as ../x, are skipped along
                // with those the filter rejects.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || !filter.accept(e.getName())) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created because a zip need not list directory entries before
                    // their files; the copy reads only the current entry.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt 10 knows neither the <id name=".."/> shorthand nor android:lStar (API 31). */
    static void patchResources(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String s = Files.readString(f), o = s;
                // <id name="x"/> becomes <item type="id" name="x"/>; the \s+ needs whitespace
                // right after <id, so longer tag names starting with id are left alone.
                s = s.replaceAll("<id(\\s+name=)", "<item type=\"id\"$1").replace("</id>", "</item>");
                // Drops self-closing declarations of android:lStar and every android:lStar="..."
                // attribute together with the whitespace before it.
                s = s.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "").replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (!s.equals(o)) Files.writeString(f, s);
            }
        }
    }

    static void cleanComponent(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts the indices of those after it in
        // the NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) e.removeAttributeNode(a);
            else a.setValue(a.getValue().replace("${applicationId}", APP_PACKAGE));
        }
        String name = e.getAttributeNS(ANDROID_NS, "name");
        // A relative class name would resolve against the app's package in the merged manifest, so
        // it is made absolute: with pkg a.b, .Foo becomes a.b.Foo.
        if (name.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:name", pkg + name);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) cleanComponent((Element) children.item(i), pkg);
        }
    }

    /** Puts ColorStateListItem_android_lStar back: core's bytecode reads it. */
    static void addLStar(Path r) throws IOException {
        String s = Files.readString(r);
        Matcher m = Pattern.compile("(public static (?:final )?int\\[\\] ColorStateListItem\\s*=\\s*\\{)([^}]*)(\\})").matcher(s);
        // Returns early when the array is missing or lStar is already there, so a second run
        // leaves the file as it is.
        if (!m.find() || s.contains("ColorStateListItem_android_lStar")) return;
        List<Integer> ids = new ArrayList<>();
        for (String v : m.group(2).split(",")) if (!v.isBlank()) ids.add(Integer.decode(v.trim()));
        int pos = 0;
        while (pos < ids.size() && Integer.compareUnsigned(ids.get(pos), LSTAR) < 0) pos++;
        ids.add(pos, LSTAR);
        String array = ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", "));
        final int insertAt = pos;
        // Matches the styleable's index constants; indexes at or past the insert point move up by
        // one, so in the example 1 becomes 2 and 0 stays. The new field copies the existing
        // fields' modifiers, or is public static final when there are none.
        Matcher f = Pattern.compile("(public static (?:final )?int )ColorStateListItem_(\\w+)(\\s*=\\s*)(\\d+);").matcher(s);
        StringBuilder sb = new StringBuilder();
        String field = "public static final int ColorStateListItem_android_lStar = " + insertAt + ";";
        while (f.find()) {
            int index = Integer.parseInt(f.group(4));
            field = f.group(1) + "ColorStateListItem_android_lStar" + f.group(3) + insertAt + ";";
            f.appendReplacement(sb, Matcher.quoteReplacement(f.group(1) + "ColorStateListItem_" + f.group(2) + f.group(3) + (index >= insertAt ? index + 1 : index) + ";"));
        }
        f.appendTail(sb);
        s = sb.toString();
        // Matched again because the index rewrite shifted offsets; the array text was untouched,
        // so it is still found. The array is replaced and the lStar field placed right after it.
        m = Pattern.compile("(public static (?:final )?int\\[\\] ColorStateListItem\\s*=\\s*\\{)([^}]*)(\\};)").matcher(s);
        m.find();
        s = s.substring(0, m.start()) + m.group(1) + "\n            " + array + "\n        };\n        " + field + s.substring(m.end());
        Files.writeString(r, s);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts every path after its parent, so files and subdirectories go
            // before the directories that hold them.
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
