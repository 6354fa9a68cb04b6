/*
 * Checks the selection and parsing rules directly in the test JVM, without running Runtest: how
 * CommandRunner splits an option string into words, which escape sequences ProcessOutputDumper
 * drops from a real process's output, how Testset.mustExecConfig weighs a config against the
 * global include and exclude lists, and how BrowserOptions.mustExecTest matches test names.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.browser.BrowserOptions;
import test.browser.Testset;

/**
 * The rules that the jobs rest on: command splitting, escape filtering, config and test selection.
 */
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitOptionStringHandlesQuotesBackslashesAndWhiteSpace() {
        // Tabs, spaces and newlines separate words; double quotes group "-x -y" and keep the
        // single quote; single quotes keep the backslash; the empty pair "" adds no word; outside
        // quotes a backslash keeps a space or double quote in the word.
        assertEquals(Arrays.asList("-x", "-jfe=-x -y", "it's", "a\\b", "c d", "e\"f"),
                CommandRunner.splitOptionString("  -x\t-jfe=\"-x -y\"  \"it's\" 'a\\b' \"\" c\\ d\n\n e\\\"f "));
        assertTrue(CommandRunner.splitOptionString(null).isEmpty());
    }

    @Test
    public void processOutputDumperDropsKnownEscapeSequencesAndKeepsOthers() throws Exception {
        File f = tmp.newFile();
        // Of the escape sequences here, only ESC X survives in the expected result; the other five
        // are dropped along with their parameters.
        Files.write(f.toPath(), "a\033[1;31mb\033(Bc\033#8d\0337e\033Xf\033[?25hg".getBytes("UTF-8"));
        // The text goes through cat so the dumper reads a real process stream; this needs cat on
        // the PATH.
        Process process = new ProcessBuilder("cat", f.getPath()).start();
        assertEquals("abcde\033Xfg", new CommandRunner.ProcessOutputDumper(process, true).call());
    }

    /**
     * Builds a testset whose one defconfig, c1, has the active names linux and mac, sets the
     * global conf and exclude-conf lists, and asks whether the named config runs.
     */
    static boolean mustExecConfig(String conf, String excludeConf, String config) throws Exception {
        BrowserOptions options = new BrowserOptions();
        options.addConfig(conf);
        options.addExcludeConfig(excludeConf);
        String xml = "<testset name='s'><defconfig name='c1'><active>linux</active><active>mac</active></defconfig></testset>";
        return new Testset(new SAXBuilder().build(new StringReader(xml)).getRootElement(), new File("."), options).mustExecConfig(config);
    }

    @Test
    public void mustExecConfigWeighsDefconfigActiveNamesAgainstTheGlobalLists() throws Exception {
        assertTrue(mustExecConfig("all", "", "c1"));
        assertTrue(mustExecConfig("mac", "", "c1"));
        // c2 has no defconfig, so it carries no active names and mac does not select it.
        assertFalse(mustExecConfig("mac", "", "c2"));
        // A defconfig's name is not one of its active names.
        assertFalse(mustExecConfig("c1", "", "c1"));
        // Excluding linux drops c1 even under "all", because linux is one of c1's active names.
        assertFalse(mustExecConfig("all", "linux", "c1"));
        // The global exclusion skips names that a defconfig carries.
        assertTrue(mustExecConfig("all", "c1", "c1"));
        // A config without a defconfig is excluded by its bare name.
        assertFalse(mustExecConfig("all", "c2", "c2"));
    }

    @Test
    public void mustExecTestMatchesWholeColonSeparatedPrefixes() {
        BrowserOptions options = new BrowserOptions();
        // Names match on whole colon-separated parts, so a:b selects a:b and a:b:c but not a:bc or
        // the shorter a.
        options.addTest("a:b");
        assertTrue(options.mustExecTest("a:b"));
        assertTrue(options.mustExecTest("a:b:c"));
        assertFalse(options.mustExecTest("a:bc"));
        assertFalse(options.mustExecTest("a"));
        options.addTest("all");
        // Once "all" is in the list, any name is selected.
        assertTrue(options.mustExecTest("x"));
    }
}
