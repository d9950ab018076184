/*
 * These tests build a params.xml in a JUnit temp directory that points at the example template and
 * data, launch ChartImage in a separate JVM with that file's path, then check three things: the
 * exit code, the PNG the test expects at out.png in the temp directory, and the log under
 * log/XDOPreviewImage.log. params, run, log and image are shared helpers that each test combines.
 * The last tests drive TBLogger directly, or through the nested ShowLog main.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs ChartImage.main in a child JVM, since main ends in System.exit, on the README's example. */
class ChartImageTest {

    @TempDir
    Path dir;

    /**
     * Arguments are spliced into the XML unescaped; height is fixed at 150, which image() checks,
     * and the template and data paths are made absolute against the test's working directory.
     */
    private Path params(String tmppath, String locale, String width, String type) throws Exception {
        Path p = dir.resolve("params.xml");
        Files.writeString(p, "<params><template>" + new File("example/chart.xml").getAbsolutePath()
                + "</template><data>" + new File("example/data.xml").getAbsolutePath()
                + "</data><out>out.png</out><return>r</return><tmppath>" + tmppath + "</tmppath><locale>"
                + locale + "</locale><tbhome>h</tbhome><width>" + width + "</width><height>150</height><type>"
                + type + "</type></params>");
        return p;
    }

    /** Runs a main class in a child JVM; returns its exit code, with its standard output in dir/stdout. */
    private int run(String main, String path, String... args) throws Exception {
        // The child uses the same java binary and classpath, so it sees ChartImage, TBLogger, the
        // stubs and the nested ShowLog class.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        // Redirecting both streams to files lets assertions read them afterwards and keeps the
        // child from blocking on a full pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(dir.resolve("stdout").toFile())
                .redirectError(dir.resolve("stderr").toFile());
        if (path != null) {
            // Prepending the given directory makes executables placed there win the PATH lookup.
            pb.environment().put("PATH", path + File.pathSeparator + System.getenv("PATH"));
        }
        // waitFor has no timeout, so a hung child hangs the test.
        return pb.start().waitFor();
    }

    private String log() throws Exception {
        return Files.readString(dir.resolve("log/XDOPreviewImage.log"));
    }

    private BufferedImage image(int width) throws Exception {
        BufferedImage img = ImageIO.read(dir.resolve("out.png").toFile());
        assertEquals(width, img.getWidth());
        assertEquals(150, img.getHeight());
        return img;
    }

    @Test
    void chartHasOneBarPerDataRow() throws Exception {
        assertEquals(0, run("ChartImage", null, params(dir.toString(), "en_US", "200", "chart").toString()));
        BufferedImage img = image(200);
        int bars = 0; // runs of drawn pixels along the bottom row
        for (int x = 1; x < img.getWidth(); x++) {
            // A new run starts wherever the colour changes to something other than white; the stub
            // leaves a gap between bars, e.g. four values at width 200 give slots of 50 and bars
            // at x 12 to 36, 62 to 86 and so on, and a bar of height zero adds no run.
            if (img.getRGB(x, 149) != img.getRGB(x - 1, 149) && img.getRGB(x, 149) != 0xFFFFFFFF) {
                bars++;
            }
        }
        assertEquals(4, bars);
        assertTrue(log().contains("]Type Chart"));
    }

    @Test
    void gaugeIsDrawn() throws Exception {
        assertEquals(0, run("ChartImage", null, params(dir.toString(), "ja-JP", "300", "gauge").toString()));
        BufferedImage img = image(300);
        // With width 300 and height 150 the stub's radius is min(150, 150) - 10 = 140 and its
        // centre is at y (150 + 140) / 2 = 145, so the arc's top lies at y 5 under a stroke 3
        // pixels wide.
        assertTrue(img.getRGB(150, 5) != 0xFFFFFFFF); // top of the dial, above the tallest bar of a chart
        assertTrue(log().contains("]Type Gauge"));
        // The hyphenated tag is expected to reach the log as country JP.
        assertTrue(log().contains("]Country: JP"));
    }

    @Test
    void parameterErrorsExitOneWithoutLog() throws Exception {
        // With no argument at all, the child must still exit 1.
        assertEquals(1, run("ChartImage", null));
        // A non-numeric width must fail before any log directory is created.
        assertEquals(1, run("ChartImage", null, params(dir.toString(), "en_US", "wide", "chart").toString()));
        assertTrue(Files.readString(dir.resolve("stderr")).contains("NumberFormatException"));
        assertFalse(Files.exists(dir.resolve("log")));
    }

    @Test
    void generationFailureIsLoggedWithoutImage() throws Exception {
        // A locale with no country part is expected to fail inside generation, be logged, and
        // leave no image.
        assertEquals(1, run("ChartImage", null, params(dir.toString(), "en", "200", "chart").toString()));
        assertTrue(log().contains("StringIndexOutOfBoundsException"));
        assertFalse(Files.exists(dir.resolve("out.png")));
    }

    @Test
    void logReplacesLastRunAndStampsLines() throws Exception {
        Files.createDirectories(dir.resolve("log"));
        Files.writeString(dir.resolve("log/XDOPreviewImage.log"), "last run");
        // Constructing the logger alone is expected to delete the previous run's file.
        TBLogger lg = new TBLogger(dir.toString());
        assertFalse(Files.exists(dir.resolve("log/XDOPreviewImage.log")));
        lg.setLogs();
        lg.println("text");
        // The Object overload writes the value without a stamp.
        lg.println((Object) "bare");
        lg.putTimeStamp();
        lg.closeLogs();
        List<String> lines = Files.readAllLines(dir.resolve("log/XDOPreviewImage.log"));
        assertEquals(3, lines.size());
        // A stamp is a bracket holding text that ends in a space and four digits, with the line's
        // text directly after it.
        assertTrue(lines.get(0).matches("\\[[^\\]]+ \\d{4}\\]text"));
        assertEquals("bare", lines.get(1));
        assertTrue(lines.get(2).matches("\\[[^\\]]+ \\d{4}\\]"));
    }

    @Test
    void logFallsBackToStandardOutput() throws Exception {
        // The log directory cannot be opened under a missing path, so the child's log lines,
        // including the font directory built from tbhome "h", must appear on standard output.
        assertEquals(1, run("ChartImage", null, params(dir.resolve("none").toString(), "en_US", "200", "chart").toString()));
        String out = Files.readString(dir.resolve("stdout"));
        assertTrue(out.contains("]Font Dir: h\\fonts"));
        assertTrue(out.contains("FileNotFoundException"));
    }

    /** Opens a log in args[0], writes a line and shows it. */
    static class ShowLog {
        /**
         * args[0] is the directory under which the log folder is made.
         */
        public static void main(String[] args) {
            TBLogger lg = new TBLogger(args[0]);
            lg.setLogs();
            lg.println("shown");
            lg.showLogFile();
        }
    }

    @Test
    void showLogFileHandsLogToShell() throws Exception {
        Path bin = Files.createDirectories(dir.resolve("bin"));
        // The fake cmd.exe is a POSIX shell script that writes its arguments to an args file
        // beside itself, so the test needs /bin/sh.
        Path shell = Files.writeString(bin.resolve("cmd.exe"), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/args\"\n");
        shell.toFile().setExecutable(true);
        assertEquals(0, run("ChartImageTest$ShowLog", bin.toString(), dir.toString()));
        // showLogFile is expected to pass the log's full path in quotes and parentheses to
        // cmd.exe.
        assertTrue(Files.readString(bin.resolve("args")).contains("(\"" + dir + "/log/XDOPreviewImage.log\")"));
    }
}
