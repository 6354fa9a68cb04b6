/*
 * A tree node for a testset run that holds test runs, nested testset runs and their combined
 * stats. processStats computes each child's stats first and then merges them in, so the totals
 * count configuration runs across the whole subtree. Repeated calls add the counts again, so the
 * method should run once on the root before dumping.
 */
package test.result;

import java.util.Iterator;
import java.util.Vector;

import test.browser.Testset;

public class TestsetRun {
    Vector<TestRun> testRunList = new Vector<TestRun>();
    Vector<TestsetRun> testsetRunList = new Vector<TestsetRun>();
    Testset testset = null;
    RunStats runStats = new RunStats();

public TestsetRun(Testset testset) {
	super();
	this.testset = testset;
}

public void processStats() {
	Iterator i = testRunList.iterator();
	while(i.hasNext()) {
	    TestRun testRun = (TestRun) i.next();
	    testRun.processStats();
	    runStats.merge(testRun.runStats);
	}

	i = testsetRunList.iterator();
	while(i.hasNext()) {
	    TestsetRun testsetRun = (TestsetRun) i.next();
	    testsetRun.processStats();
	    runStats.merge(testsetRun.runStats);
	}
}

public void add(TestsetRun testsetRun) {
    testsetRunList.add(testsetRun);
}

public void add(TestRun testRun) {
    testRunList.add(testRun);
}

public Vector<TestsetRun> getTestsetRunList() {
    return testsetRunList;
}

public Vector<TestRun> getTestRunList() {
    return testRunList;
}

public String getName() {
    return testset.getName();
}

public RunStats getRunStats() {
    return runStats;
}
}
