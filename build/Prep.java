// Android preparation step, run by the pom at generate-sources with the JDK's source launcher:
// unpacks the AARs' classes, makes R for the app and its libraries with Debian's aapt, compiles R,
// and writes Robolectric's test_config.properties. Skips the work when nothing changed.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class Prep {
    /**
     * Project root and its target folder, set first in main and used to build every path below.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder; it is made absolute so test_config.properties holds
        // absolute paths.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path mainAars = target.resolve("aars/main"), testAars = target.resolve("aars/test");
        Path stamp = target.resolve("prep.stamp");
        // One "path size mtime" line per file of the AARs, res, assets and manifest, so adding,
        // removing, resizing or touching any of them changes the state.
        String state = fingerprint(mainAars, testAars, base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"));
        // Skips only when the inputs match the last successful run and R.class is still in
        // classes, so an emptied classes folder forces a rebuild even with unchanged inputs.
        if (Files.exists(stamp) && Files.readString(stamp).equals(state)
                && Files.exists(target.resolve("classes/com/ixlarel/postermaker/R.class"))) return;

        Path unpacked = target.resolve("aar-unpacked");
        // Wiped first so folders of AARs that are no longer present do not linger.
        deleteTree(unpacked);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Main AARs give classes, resource folders and R packages; test AARs pass null lists and
        // only have their jars unpacked into test-classes.
        for (Path aar : list(mainAars)) unpackAar(aar, unpacked, target.resolve("classes"), resDirs, packages);
        for (Path aar : list(testAars)) unpackAar(aar, unpacked, target.resolve("test-classes"), null, null);

        Path gen = target.resolve("generated-r");
        deleteTree(gen);
        Files.createDirectories(gen);
        packages.add("com.galdevex.CSlibrary");
        // The app package is dropped because its R already comes from the manifest given with -M,
        // and listing it as an extra package would duplicate it.
        packages.remove("com.ixlarel.postermaker");
        // -m puts the generated R files into package folders under -J, and -F writes the resource
        // APK that Robolectric loads. With several -S folders the first takes precedence, so the
        // app's res is listed before the libraries' and --auto-add-overlay lets them add resources
        // it lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("app-resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // The TreeSet makes the list sorted and free of duplicates, joined with colons, for
        // example "a.b:c.d".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failure throws before the stamp is written, so the next run does the whole job again.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        List<File> sources;
        try (Stream<Path> s = Files.walk(gen)) {
            sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            Files.createDirectories(target.resolve("classes"));
            // R is compiled straight into target/classes next to the unpacked AAR classes;
            // -proc:none skips annotation processing.
            boolean ok = javac.getTask(null, fm, null, List.of("-d", target.resolve("classes").toString(), "-nowarn",
                    "-proc:none", "--release", "17"), null, fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R did not compile");
        }

        // Written into test-classes so Robolectric finds it on the test classpath.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("app-resources.ap_") + "\n"
                + "android_custom_package=com.ixlarel.postermaker\n");
        // Written last, so only a run that reached this point can be skipped next time.
        Files.writeString(stamp, state);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as no AARs.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted, so unpacking order and the -S order are stable between runs; when two AARs
            // hold the same class file, the later one overwrites the earlier.
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unpackAar(Path aar, Path unpacked, Path classes, List<String> resDirs, Set<String> packages) throws IOException {
        // For example "lib-1.0.aar" unpacks into aar-unpacked/lib-1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        }
        // Everything in each jar, not just classes, is copied into the classes folder, overwriting
        // same-named files.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
        // Test AARs stop here: their resources and packages are not used.
        if (resDirs == null) return;
        Path res = dir.resolve("res"), rtxt = dir.resolve("R.txt");
        // An AAR whose R.txt is missing or empty contributes neither resources nor a package.
        boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
        if (Files.isDirectory(res) && hasR) {
            patchValues(res);
            resDirs.add(res.toString());
        }
        if (hasR) {
            // The first package attribute in the manifest names the package an R copy is generated
            // for; a missing manifest throws here.
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) packages.add(m.group(1));
        }
    }

    /** aapt v1 cannot read {@code <id name=".."/>} nor attrs in the android namespace that API 29 lacks. */
    static void patchValues(Path res) throws IOException {
        // Only XML files whose parent folder starts with "values" are rewritten, for example
        // values-v21/values.xml.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values")
                    && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f);
                String u = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>");
                // Unchanged files are left untouched.
                if (!u.equals(t)) Files.writeString(f, u);
            }
        }
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Normalizing lets the startsWith check skip entries such as "../x" that would
                // land outside dest.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Signature files are skipped; other META-INF entries are still copied.
                if (e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                // Parents are made here because a zip need not contain separate directory entries.
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry, and REPLACE_EXISTING lets a later
                // archive overwrite the same file.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String fingerprint(Path... paths) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path p : paths) {
            // Missing paths add nothing, so an absent assets folder and an empty one give the same
            // state.
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Sorted so the same files always give the same string regardless of walk order.
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their folders, so each folder is empty when it
            // is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
