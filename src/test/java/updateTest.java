/*
 * Checks the `update` program by running it in a child JVM with the login ge12abc against a folder
 * tree rebuilt before each test: shared tests under pgdp2223-tests and one cloned homework folder.
 * Each test adjusts the tree, runs update, and then inspects the copied test sources, the
 * .gitignore or build.gradle.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

// Runs in Surefire's working folder under target/, laid out as a student's folder.
class updateTest {
    /**
     * The folder name pairs homework w01h01 with the login passed to update, and it resolves
     * against the working folder.
     */
    private static final Path clone = Path.of("pgdp2223w01h01-ge12abc");

    private static void write(String path, String content) throws Exception {
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), content);
    }

    // a JVM of its own each run, as a user starts it: main appends the login to a static field
    private static void update() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        ProcessBuilder run = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "update", "ge12abc");
        // The child's output shows in the test log, and any nonzero exit code fails the test.
        assertEquals(0, run.inheritIO().start().waitFor());
    }

    @BeforeEach
    void layout() throws Exception {
        for (String folder : new String[]{"pgdp2223-tests", clone.toString(), "pgdp2223w02h01-ge12abc"}) {
            if (Files.exists(Path.of(folder))) {
                try (Stream<Path> paths = Files.walk(Path.of(folder))) {
                    // Reverse order deletes children before their parents, because File.delete
                    // cannot remove a directory that is not empty.
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        write("pgdp2223-tests/w01h01/test/pgdp/sum/SumTest.java", "class SumTest {}");
        // A file that is not Java, so the test can check that only .java files are copied.
        write("pgdp2223-tests/w01h01/test/pgdp/sum/notes.txt", "notes");
        // Tests for w02h01 exist but that homework has no clone, so update must not create its
        // folder.
        write("pgdp2223-tests/w02h01/test/pgdp/sum/SumTest.java", "class SumTest {}");
        // A stale copy that update must overwrite.
        write(clone + "/src/pgdp/sum/SumTest.java", "old copy");
        write(clone + "/build.gradle", "plugins {}\ndependencies {\n\ttestImplementation 'junit:junit:4.13'\n}\n");
    }

    @Test
    void copiesJavaTestsIntoClonedHomeworksOnly() throws Exception {
        write("pgdp2223-tests/w01h01/test/pgdp/product/ProductTest.java", "class ProductTest {}");
        update();
        assertEquals("class SumTest {}", Files.readString(clone.resolve("src/pgdp/sum/SumTest.java")));
        assertFalse(Files.exists(clone.resolve("src/pgdp/sum/notes.txt")));
        assertEquals("class ProductTest {}", Files.readString(clone.resolve("src/pgdp/product/ProductTest.java")));
        assertFalse(Files.exists(Path.of("pgdp2223w02h01-ge12abc")));
    }

    @Test
    void gitIgnoresEachCopiedTestOnce() throws Exception {
        write(clone + "/.gitignore", "build/");
        update();
        // The second run must not add the same path to .gitignore again.
        update();
        assertEquals("build/\nsrc/pgdp/sum/SumTest.java\n", Files.readString(clone.resolve(".gitignore")));
    }

    @Test
    void replacesGradleDependenciesWithTemplate() throws Exception {
        update();
        String gradle = Files.readString(clone.resolve("build.gradle"));
        assertTrue(gradle.startsWith("plugins {}\ndependencies {\n\timplementation 'org.junit.jupiter:junit-jupiter:5.9.1'"));
        assertTrue(gradle.endsWith("junit-jupiter-params:5.9.1'\n}"));
        assertFalse(gradle.contains("junit:4.13"));
    }
}
