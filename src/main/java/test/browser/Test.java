/*
 * Builds a test from its element, keeping only the configs that have commands and pass the
 * enclosing Testset's defconfig rules. It runs or dispatches those configs in order and gathers
 * their results in a TestRun.
 */
package test.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import test.Job;
import test.JobsDispatch;
import test.Utils;
import test.result.TestRun;

public class Test {
	BrowserOptions options;
	Testset testset;
	String name = "";
	String fullName = null;
	boolean dispatch = true;
	List<Config> config = new ArrayList<Config>();
	
	
	public Test (Element elemTest, File path, BrowserOptions options, Testset testset, String parentName) {	
		this.testset = testset;
		this.options = options;
		
		name = elemTest.getAttributeValue("name");
		
		String dispatch = elemTest.getAttributeValue("dispatch");
		// dispatch="no" makes each config wait on the previous config's last job, instead of every
		// config starting together.
		if (dispatch != null && dispatch.compareTo("no") == 0)
			this.dispatch = false;
		
		fullName = Utils.appendName(parentName, name);
		
		// A test not selected by name keeps no configs, so it reports empty and its Testset drops
		// it.
		if (!options.mustExecTest(fullName))
			return;
		
		for (Object objConfig : elemTest.getChildren("config")) {
			Config config = new Config(this, (Element)objConfig, path, options, fullName);
		
			if (!config.isEmpty() && testset.mustExecConfig(config.getName()))
				this.config.add(config);
		}	
	}

	public Job dispatch(JobsDispatch jobsDispatch, Job waitOnTestSetJob) throws Exception {
		TestRun testRun = new TestRun(this);
		
		Job waitOnJob = waitOnTestSetJob;
		Job job = waitOnTestSetJob;
		
		for (Config config : this.config) {
			// Without chaining, every config waits only on waitOnTestSetJob.
			if (!dispatch)
				waitOnJob = job;
			
			job = config.dispatch(jobsDispatch, waitOnJob);
			if (job != null)
				testRun.add(job.configRun);
		}
		
		// job still equals waitOnTestSetJob only when no config was dispatched, as with an empty
		// config list. In that case null tells the caller that nothing new was added.
		if (job != waitOnTestSetJob) {
			job.testRun = testRun;
			return job;
		}
		
		return null;
	}
	
	public TestRun run() throws Exception {
		TestRun testRun = new TestRun(this);
		for (Config config : this.config) {
			testRun.add(config.run());
		}
		
		return testRun;
	}
	
	public void show(String flags, int indent, String parentName) {
		String fullName = Utils.appendName(parentName, getName());
		
		Utils.dumpLine(fullName, indent);
		
		for (Config config : this.config)
			config.show(flags, indent + 1);
	}
	
	public String getName() {
		return name;
	}
	
	public String getFullName() {
		return fullName;
	}

	public boolean isEmpty() {
		return (config.size() == 0);
	}
	
	public Testset getTestset() {
		return testset;
	}
}
