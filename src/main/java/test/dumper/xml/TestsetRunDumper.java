/*
 * Walks a testset run tree with the same options throughout. It recurses into nested testset runs
 * first, then writes one XML file per test run of this set through TestRunDumper.
 */
package test.dumper.xml;

import java.util.Iterator;

import test.dumper.DumperOptions;
import test.result.TestRun;
import test.result.TestsetRun;

public class TestsetRunDumper {
    TestsetRun testsetRun;
    DumperOptions options;

public TestsetRunDumper(TestsetRun testsetRun, DumperOptions options) {
    this.testsetRun = testsetRun;
    this.options = options;
}

public void dump() {

	Iterator i = testsetRun.getTestsetRunList().iterator();
	while(i.hasNext()) {
	    new TestsetRunDumper((TestsetRun)i.next(), options).dump();
	}

	i = testsetRun.getTestRunList().iterator();
	while(i.hasNext()) {
	    new TestRunDumper((TestRun)i.next(), options).dump();
	}
}
}
