/*
 * Prints a testset run's line and then recurses. Nested testset runs come first, each one level
 * deeper, followed by the test runs of this set. The console therefore shows the whole tree
 * depth-first, with indentation matching nesting depth.
 */
package test.dumper.shell;

import java.util.Iterator;

import test.Utils;
import test.result.TestRun;
import test.result.TestsetRun;

public class TestsetRunDumper {
    TestsetRun testsetRun;

public TestsetRunDumper(TestsetRun testsetRun) {
    this.testsetRun = testsetRun;
}

public void dump(int indent) {
    Utils.dumpLine(testsetRun.getName(), indent, testsetRun.getRunStats());
	Iterator i = testsetRun.getTestsetRunList().iterator();
	while(i.hasNext()) {
	    new TestsetRunDumper((TestsetRun)i.next()).dump(indent + 1);
	}
	i =testsetRun.getTestRunList().iterator();
	while(i.hasNext()) {
	    new TestRunDumper((TestRun)i.next()).dump(indent + 1);
	}
}
}
