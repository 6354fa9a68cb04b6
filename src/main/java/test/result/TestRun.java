/*
 * Holds the configuration runs of one test and their summary stats.
 */
package test.result;

import java.util.Iterator;
import java.util.Vector;

import test.browser.Test;

public class TestRun {
    Vector<ConfigRun> configRunList = new Vector<ConfigRun>();
    Test test = null;
    RunStats runStats = new RunStats();

public TestRun(Test test) {
	super();
	this.test = test;
}

public void processStats() {
	Iterator i = configRunList.iterator();
	while(i.hasNext()) {
	    ConfigRun configRun = (ConfigRun) i.next();
	    // Each configuration's stats are computed first, and that configuration then counts as one
	    // result here. A test with three configurations, one of them failing, gets getNbTest 3 and
	    // getNbFailure 1, with their times summed.
	    configRun.processStats();
	    runStats.add(configRun.getRunStats().getRunStatus(), configRun.getRunStats().getTime());
	}
}

public void add(ConfigRun configRun) {
    configRunList.add(configRun);
}

public Vector<ConfigRun> getConfigRunList() {
    return configRunList;
}

public String getName() {
    return test.getName();
}

public String getFullName() {
    return test.getFullName();
}

public RunStats getRunStats() {
    return runStats;
}

public Test getTest() {
	return test;
}
}
