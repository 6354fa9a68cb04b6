/*
 * Runs test.Runtest end to end as a child JVM whose working directory is a TemporaryFolder, after
 * writing XML testsets into it. Each test writes files, calls runtest, then checks the exit
 * status, the out and err fields and the files the commands left behind. Because runtest
 * overwrites out and err, every check reads them before the next call. report reduces stdout to
 * its result lines, so the checks do not depend on the dot padding.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs test.Runtest in a child java process, in a temporary folder, as a user does.
 */
public class RuntestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * c1 has a defconfig with the active name linux and c2 has none; test t has both configs and
     * t2 has only c2, so each filter option removes something different.
     */
    static final String SELECTION = "<testset name='top'>"
            + "<defconfig name='c1'><active>linux</active></defconfig>"
            + "<test name='t'>"
            + "<config name='c1'><command name='a'>touch a.txt</command><command name='b'>true</command></config>"
            + "<config name='c2'><command name='a'>true</command></config></test>"
            + "<test name='t2'><config name='c2'><command name='a'>true</command></config></test>"
            + "</testset>";

    /**
     * In config bad the first command fails, so a later.txt would show that the rest of the config
     * still ran; config good runs its command in the sub directory and records pwd.
     */
    static final String FAILING = "<testset name='top'><test name='t'>"
            + "<config name='bad'><command name='fail'>false</command><command name='later'>touch later.txt</command></config>"
            + "<config name='good'><command name='ok' dir='sub'>sh -c \"pwd > where.txt\"</command></config>"
            + "</test></testset>";

    /**
     * Set by the last runtest call.
     */
    String out;
    String err;

    /**
     * Uses the test JVM's java and class path, so the child finds Runtest and its libraries;
     * relative paths such as tests.xml resolve against the temporary folder.
     */
    int runtest(Map<String, String> env, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "test.Runtest"));
        cmd.addAll(Arrays.asList(args));
        File outFile = tmp.newFile();
        File errFile = tmp.newFile();
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot());
        // The given entries are added on top of the inherited environment and override it.
        pb.environment().putAll(env);
        // Output goes to files, so nothing has to read pipes while the child runs.
        Process process = pb.redirectOutput(outFile).redirectError(errFile).start();
        // Waits at most 60 seconds; on timeout the child is destroyed and the test fails before
        // exitValue is read.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroy();
            fail("runtest did not end");
        }
        out = read(outFile);
        err = read(errFile);
        return process.exitValue();
    }

    int runtest(String... args) throws Exception {
        return runtest(Collections.<String, String>emptyMap(), args);
    }

    void write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Creates parent folders so nested paths such as inc/other.xml can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The report lines of the output, with their dots taken out. */
    static String report(String output) {
        StringBuilder sb = new StringBuilder();
        for (String line : output.split("\n"))
            if (line.matches(".* \\.+ (SUCCESS|FAILURE) \\(\\d+/\\d+\\)"))
                sb.append(line.replaceFirst(" \\.+ ", " ")).append('\n');
        return sb.toString();
    }

    boolean exists(String path) {
        return new File(tmp.getRoot(), path).exists();
    }

    @Test
    public void runPrintsTheTreeAndExitsWithTheNumberOfFailingConfigs() throws Exception {
        write("tests.xml", FAILING);
        new File(tmp.getRoot(), "sub").mkdir();

        // One of the two configs fails, so the exit status is 1 and t and top report one success
        // out of two.
        assertEquals(1, runtest("-testset=tests.xml"));
        assertEquals("top FAILURE (1/2)\n  t FAILURE (1/2)\n    bad FAILURE (0/1)\n    good SUCCESS (1/1)\n", report(out));
        // Canonical paths are compared so that a symbolic link in the temporary folder's path does
        // not make the two differ.
        assertEquals(new File(tmp.getRoot(), "sub").getCanonicalPath(), read(new File(tmp.getRoot(), "sub/where.txt")).trim());
        // No later.txt means the commands after a failing one in the same config did not run.
        assertFalse(exists("later.txt"));

        StringBuilder many = new StringBuilder("<testset name='top'><test name='t'>");
        for (int i = 0; i < 256; i++)
            many.append("<config name='c" + i + "'><command name='fail'>false</command></config>");
        write("many.xml", many + "</test></testset>");
        // With 256 failing configs the status is 255, so the count is capped, since an exit status
        // of 256 would read as 0.
        assertEquals(255, runtest("-testset=many.xml"));
    }

    @Test
    public void selectionOptionsPickTestsConfigsAndCommands() throws Exception {
        write("tests.xml", SELECTION);

        // Tests are listed by their colon-joined full names, and -test keeps every config and
        // command of the test.
        runtest("-testset=tests.xml", "-dump-cmds", "-test=top:t");
        assertEquals("top\n  top:t\n    c1\n      a\n      b\n    c2\n      a\n", out);
        // linux selects c1 through its defconfig, and t2 vanishes because none of its configs is
        // left.
        runtest("-testset=tests.xml", "-dump-cmds", "-conf=linux");
        assertEquals("top\n  top:t\n    c1\n      a\n      b\n", out);
        runtest("-testset=tests.xml", "-dump-cmds", "-exclude-conf=linux");
        assertEquals("top\n  top:t\n    c2\n      a\n  top:t2\n    c2\n      a\n", out);
        runtest("-testset=tests.xml", "-dump-cmds", "-cmd=b");
        assertEquals("top\n  top:t\n    c1\n      b\n", out);
        // exclude-cmd takes a semicolon-separated list; excluding every command leaves only the
        // top line.
        runtest("-testset=tests.xml", "-dump-cmds", "-exclude-cmd=a;b");
        assertEquals("top\n", out);
    }

    @Test
    public void includedAndNestedTestsetsRunAndShowInTheTree() throws Exception {
        // One testset is nested inline and one is included by a file path relative to tests.xml.
        write("tests.xml", "<testset name='top'><testset name='inner'><test name='t1'><config name='c1'>"
                + "<command name='a'>true</command></config></test></testset>"
                + "<testset file='inc/other.xml'/></testset>");
        write("inc/other.xml", "<testset name='included'><test name='t2'><config name='c2'>"
                + "<command name='b'>touch b.txt</command></config></test></testset>");

        assertEquals(0, runtest("-testset=tests.xml"));
        assertEquals("top SUCCESS (2/2)\n  inner SUCCESS (1/1)\n    t1 SUCCESS (1/1)\n      c1 SUCCESS (1/1)\n"
                + "  included SUCCESS (1/1)\n    t2 SUCCESS (1/1)\n      c2 SUCCESS (1/1)\n", report(out));
        // b.txt lands in inc, so the included testset's commands ran in the folder of its file.
        assertTrue(exists("inc/b.txt"));
    }

    @Test
    public void dumpsListTheSelectedItemsAndRunNothing() throws Exception {
        write("tests.xml", SELECTION);

        // c2 has no defconfig, so -conf selects it by its bare name.
        assertEquals(0, runtest("-testset=tests.xml", "-dump-confs", "-conf=c2"));
        assertEquals("top\n  top:t\n    c2\n  top:t2\n    c2\n", out);
        assertEquals(0, runtest("-testset=tests.xml", "-dump-tests"));
        assertEquals("top\n  top:t\n  top:t2\n", out);
        assertEquals(0, runtest("-testset=tests.xml", "-dump-cmds", "-test=top:t2"));
        assertEquals("top\n  top:t2\n    c2\n      a\n", out);
        // No a.txt shows that the dumps ran no commands, although -dump-tests selected c1, whose
        // first command creates a.txt.
        assertFalse(exists("a.txt"));
    }

    @Test
    public void dumpXmlWritesOneFilePerTestWithTheFilteredOutput() throws Exception {
        // c1 prints coloured text, c2 fails with status 2, and c3 prints control characters
        // followed by 20000 lines.
        write("tests.xml", "<testset name='top'><test name='t'>"
                + "<config name='c1'><command name='color'>printf \"\\033[1;31mred\\033[0m\"</command></config>"
                + "<config name='c2'><command name='fail'>sh -c \"echo broken; exit 2\"</command></config>"
                + "<config name='c3'><command name='long'>sh -c \"printf 'a\\000b\\010c'; seq 20000\"</command></config>"
                + "</test></testset>");

        assertEquals(1, runtest("-testset=tests.xml", "-dump-xml", "-output=out"));
        // The report for test t of testset top goes to out/TEST-top.t.xml.
        Element suite = new SAXBuilder().build(new File(tmp.getRoot(), "out/TEST-top.t.xml")).getRootElement();
        List<?> cases = suite.getChildren("testcase");
        assertEquals("1", suite.getAttributeValue("failures"));
        String success = ((Element)cases.get(0)).getChildText("success");
        // The colour escapes are gone; the command's output follows a line holding a single dash.
        assertTrue(success, success.endsWith("-\nred"));
        assertTrue(((Element)cases.get(1)).getChildText("failure").endsWith("-\nbroken"));
        String control = ((Element)cases.get(2)).getChildText("success");
        // NUL and backspace are dropped, leaving abc, and all 20000 lines are kept up to the last.
        assertTrue(control.contains("-\nabc1\n2\n") && control.endsWith("\n20000"));

        // Without -output, -dump-xml still runs the commands and exits with the failure count.
        assertEquals(1, runtest("-testset=tests.xml", "-dump-xml"));
    }

    @Test
    public void mistakesExitWithStatusOne() throws Exception {
        assertEquals(1, runtest("-bogus"));
        assertTrue(err.startsWith("Unknown option '-bogus'\nUsage: runtest [OPTIONS]\n"));
        assertTrue(err.contains("-testset=<value>"));

        assertEquals(1, runtest("-testset=missing.xml"));

        // This defconfig has no name attribute, which makes the file invalid.
        write("bad.xml", "<testset name='top'><defconfig><active>x</active></defconfig>"
                + "<test name='t'><config name='c'><command name='a'>true</command></config></test></testset>");
        assertEquals(1, runtest("-testset=bad.xml"));
        assertTrue(err, err.startsWith("The XML file is not valid: bad.xml\n"));
    }

    @Test
    public void dispatchRunsTheJobsThroughTheStubsWithTheReportOfALocalRun() throws Exception {
        write("tests.xml", FAILING);
        new File(tmp.getRoot(), "sub").mkdir();
        // A local run first, so that its output can be compared with the dispatched run's output.
        assertEquals(1, runtest("-testset=tests.xml"));
        String local = out;
        // where.txt is deleted so that if it reappears, the good command ran again under dispatch.
        new File(tmp.getRoot(), "sub/where.txt").delete();

        File home = tmp.newFolder("home");
        new File(home, "tmp").mkdir();
        Map<String, String> env = new HashMap<String, String>();
        env.put("HOME", home.getPath());
        // HOME points to a fresh folder with a tmp subfolder, and the stubs folder, resolved
        // against the test JVM's working directory, comes first on the PATH so the dispatch
        // commands are found there.
        env.put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));

        assertEquals(1, runtest(env, "-dispatch", "-testset=tests.xml"));
        assertTrue(out, out.contains("Job <1> is submitted to queue <reg>."));
        // The dispatched run ends with the same report text as the local run, and its exit status
        // is the same.
        assertTrue(out, out.endsWith(local));
        assertTrue(exists("sub/where.txt"));
        assertFalse(exists("later.txt"));
    }
}
