/*
 * The Android part of the Maven build, run by the JDK as a single-file program:
 * 1. unpacks each AAR's classes.jar and libs/*.jar (target/aars.txt into target/classes,
 *    target/test-aars.txt into target/test-classes), since Maven puts no AAR on a class path;
 * 2. packages src/main/res, then every AAR's res/ (its <id> tags written as aapt v1 reads them), with aapt into target/resources.ap_ and writes
 *    the R classes of the AAR packages into target/generated-sources/aapt;
 * 3. checks that the hand-kept R classes of the app hold the numbers that aapt gave.
 * Arguments: the project folder, the target folder, the framework-res.apk to link against.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String[] HAND_KEPT = {
            "src/main/java/com/brasavo/smarty/sdk/R.java", "src/main/java/com/brasavo/othello/R.java"};

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), target = Paths.get(args[1]);
        Path resDirs = target.resolve("aar-res"), generated = target.resolve("generated-sources/aapt");
        deleteTree(resDirs);
        deleteTree(generated);
        Files.createDirectories(generated);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[2], "-F", target.resolve("resources.ap_").toString(), "-J", generated.toString(),
                "-S", project.resolve("src/main/res").toString()));
        Set<String> packages = new TreeSet<>();
        int index = 0;
        for (String aar : aars(target.resolve("aars.txt"))) {
            Path res = resDirs.resolve(String.valueOf(index++));
            String pkg = unpack(aar, target.resolve("classes"), res);
            if (Files.isDirectory(res.resolve("res"))) {
                command.add("-S");
                command.add(res.resolve("res").toString());
                packages.add(pkg);
            }
        }
        for (String aar : aars(target.resolve("test-aars.txt"))) {
            unpack(aar, target.resolve("test-classes"), null);
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        // The app's own R classes are hand-kept: check them against aapt's table, compile aapt's not.
        Path appR = generated.resolve("com/brasavo/othello/R.java");
        Map<String, String> table = fields(Files.readString(appR));
        for (String handKept : HAND_KEPT) {
            for (Map.Entry<String, String> entry : fields(Files.readString(project.resolve(handKept))).entrySet()) {
                String given = table.get(entry.getKey());
                if (given != null && Long.decode(given).longValue() != Long.decode(entry.getValue()).longValue()) {
                    throw new IllegalStateException(handKept + ": " + entry.getKey() + " is " + entry.getValue()
                            + " but aapt gave " + given + " (pin it in res/values/public.xml)");
                }
            }
        }
        deleteTree(generated.resolve("com/brasavo"));
    }

    static List<String> aars(Path list) throws IOException {
        String text = Files.exists(list) ? Files.readString(list).trim() : "";
        return text.isEmpty() ? List.of() : List.of(text.split(File.pathSeparator));
    }

    /** Unpacks an AAR's jars into classes and its res/ below res (when res is given); answers its package. */
    static String unpack(String aar, Path classes, Path res) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry inner; (inner = jar.getNextEntry()) != null; ) {
                            if (!inner.isDirectory() && inner.getName().endsWith(".class")
                                    && !inner.getName().endsWith("module-info.class")) {
                                copy(jar, classes.resolve(inner.getName()));
                            }
                        }
                    }
                } else if (res != null && name.startsWith("res/values") && name.endsWith(".xml")) {
                    // aapt v1 knows no <id> tag, nor a format on android: attributes: write them the older way
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8")
                            .replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                    copy(new ByteArrayInputStream(xml.getBytes("UTF-8")), res.resolve(name));
                } else if (res != null && name.startsWith("res/layout") && name.endsWith(".xml")) {
                    // aapt v1 wants an id declared before a layout refers to it
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8").replace("\"@id/", "\"@+id/");
                    copy(new ByteArrayInputStream(xml.getBytes("UTF-8")), res.resolve(name));
                } else if (res != null && name.startsWith("res/") && !entry.isDirectory()) {
                    copy(zip.getInputStream(entry), res.resolve(name));
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
                    pkg = m.find() ? m.group(1) : null;
                }
            }
        }
        return pkg;
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /** "type/name" to the number, for every int field of an R class's source. */
    static Map<String, String> fields(String source) {
        Map<String, String> result = new HashMap<>();
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+) ?= ?(0x[0-9a-fA-F]+|\\d+);").matcher(source);
        String type = null;
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else {
                result.put(type + "/" + m.group(2), m.group(3));
            }
        }
        return result;
    }

    static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (var walk = Files.walk(path)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
