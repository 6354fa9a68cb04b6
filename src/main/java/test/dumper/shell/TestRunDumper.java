/*
 * Prints a line for a test run with its stats, then one line for each of its configuration runs,
 * one level deeper, giving a two-level indented block.
 */
package test.dumper.shell;

import java.util.Iterator;

import test.Utils;
import test.result.ConfigRun;
import test.result.TestRun;

public class TestRunDumper {
    TestRun testRun;

public TestRunDumper(TestRun testRun) {
    this.testRun = testRun;
}

public void dump(int indent) {
    Utils.dumpLine(testRun.getName(), indent, testRun.getRunStats());
	Iterator i = testRun.getConfigRunList().iterator();
	while(i.hasNext()) {
	    new ConfigRunDumper((ConfigRun)i.next()).dump(indent + 1);
	}
}
}
