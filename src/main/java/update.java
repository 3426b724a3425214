/*
 * Copies Java test files from a local test folder into matching homework project folders, listing
 * each copied file in that project's .gitignore and replacing the project's Gradle dependencies.
 * main finds the homework-named test folders and collects their .java files with getFiles. It then
 * builds each target path from the shared homeworkpath. insertFile copies each file and calls
 * updateGitIgnoreOfFile, and fixGradleDependencies runs once per homework after its files. Each
 * step ignores its own exceptions.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Stream;

public class update {
    private static final String testpath = "./pgdp2223-tests";
    /**
     * Not final: main appends args[0] once, before any other method reads it.
     */
    private static String homeworkpath = "./pgdp2223w00h00-";
    private static final String dependenciesTemplate = """
            dependencies {
            	implementation 'org.junit.jupiter:junit-jupiter:5.9.1'
            	implementation 'org.junit.jupiter:junit-jupiter-params:5.9.1'
            }""";

    public static void main(String[] args) {
        // With no argument this throws before anything is copied.
        homeworkpath = homeworkpath.concat(args[0]);
        HashMap<String, ArrayList<File>> files = new HashMap<>();

        try (Stream<Path> paths = Files.walk(Paths.get(testpath))) {
            // Keys are paths relative to testpath, so "./pgdp2223-tests/w01h02" is stored as
            // "w01h02".
            paths
                    .filter(path -> path.toString().matches(".*w[0-9]{2}h0[0-3]"))
                    .forEach(path -> files.put(path.toString().substring(testpath.length() + 1), getFiles(path.toFile())));
        } catch (Exception e) {
        }

        try {
            for(String homework : files.keySet()) {
                // Swaps the placeholder homework for the key, so "./pgdp2223w00h00-abc" becomes
                // "./pgdp2223w01h02-abc".
                String newPath = homeworkpath.replaceAll("w[0-9]{2}h0[0-3]", homework);
                files.get(homework).forEach(file ->
                        insertFile(newPath, file));
                fixGradleDependencies(newPath);
            }
        } catch (Exception e) {
        }
    }

    public static ArrayList<File> getFiles(File folder) {
        ArrayList<File> files = new ArrayList<>();
        // Throws when folder cannot be listed, so the homework is skipped.
        for (File file : Objects.requireNonNull(folder.listFiles())) {
            if (file.isDirectory()) {
                files.addAll(getFiles(file));
            } else if (file.isFile() && file.getPath().endsWith(".java")) {
                files.add(file);
            }
        }
        return files;
    }

    public static void insertFile(String path, File file) {
        // map the test file's location onto the homework project's src folder
        String newPath = file.getPath().replaceAll("pgdp2223-tests.{12}", path.substring(path.length() - 22) + "/src");
        try {
            // Missing folders are created inside a cloned homework project; a homework that is not
            // cloned is skipped. Existing files are overwritten.
            if (new File(path).isDirectory()) {
                Files.createDirectories(new File(newPath).toPath().getParent());
            }
            Files.copy(file.toPath(), new File(newPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            updateGitIgnoreOfFile(newPath);
        } catch (Exception e) {
        }
    }

    public static void updateGitIgnoreOfFile(String path) {
        // the homework project is the part before /src/, its .gitignore names the file relative to it
        int src = path.indexOf("/src/");
        // A path without "/src/" gives -1 and throws, and insertFile's handler absorbs it.
        Path gitignore = Path.of(path.substring(0, src), ".gitignore");
        String entry = path.substring(src + 1);
        try {
            String content = Files.exists(gitignore) ? Files.readString(gitignore) : "";
            // Exact line match keeps repeated runs from adding duplicate entries.
            if (!content.lines().toList().contains(entry)) {
                // Keeps the new entry on its own line when the file lacks a final newline.
                if (!content.isEmpty() && !content.endsWith("\n")) {
                    content = content + "\n";
                }
                Files.writeString(gitignore, content + entry + "\n");
            }
        } catch (Exception e) {
        }
    }

    public static void fixGradleDependencies(String path) {
        path = path + "/build.gradle";
        try {
            // drop the existing dependencies block and everything after it, then append the template
            String output = new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8)
                    .replaceAll("dependencies[\\x00-\\x7F]*", "").concat(dependenciesTemplate);
            Files.writeString(Path.of(path),output);
        } catch(Exception e) {
        }
    }
}
