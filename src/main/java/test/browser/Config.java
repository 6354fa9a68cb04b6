/*
 * Keeps a config's selected commands in element order and executes them either locally, stopping
 * after the first failure, or as a chain of scheduler jobs. Both paths collect the results in one
 * ConfigRun tied to this config.
 */
package test.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import test.Job;
import test.JobsDispatch;
import test.Utils;
import test.result.CommandRun;
import test.result.ConfigRun;
import test.result.RunStatus;

public class Config {
	BrowserOptions options;
	
	String name = "";
	String fullName = null;
	Test test;
	
	List<Command> command = new ArrayList<Command>();
	
	public Config (Test test, Element elemConfig, File path, BrowserOptions options, String parentName) {	
		this.test = test;
		this.options = options;
		
		name = elemConfig.getAttributeValue("name");
		
		fullName = Utils.appendName(parentName, name);
		
		for (Object objCommand : elemConfig.getChildren("command")) {
			Command command = new Command((Element)objCommand, path, options);
			
			// Exclusion is checked first, so an excluded command is dropped even when "all" or its
			// own name is in the include list.
			if (options.mustExcludeCommand(command.getName()))
					continue;
			
			if (options.mustExecCommand(command.getName()))
				this.command.add(command);
		}
	}

	public ConfigRun run() throws Exception {
		ConfigRun configRun = new ConfigRun(this);
		for (Command command : this.command) {
			CommandRun commandRun = command.run();
			configRun.add(commandRun);

			// Later commands are skipped once one fails, but the failed result is still recorded.
			if (commandRun.getRunStatus() == RunStatus.FAILURE)
				break;
		}
		return configRun;
	}
	
	public Job dispatch(JobsDispatch jobsDispatch, Job waitOnJob) throws Exception {
		ConfigRun configRun = new ConfigRun(this);
		Job job = null;
		
		for (Command command : this.command) {
			// Passing the previous job makes each command wait on the one before it. The first
			// command gets null, so it waits on waitOnJob instead.
			job = command.dispatch(jobsDispatch, this, configRun, job, waitOnJob);
			configRun.add(job.commandRun);
		}
		
		// Null when the config has no commands; otherwise this is the last job of the chain.
		return job;
	}
	
	public void show(String flags, int indent) {
		if (flags.compareTo("confs") == 0 || flags.compareTo("cmds") == 0) {
			Utils.dumpLine(getName(), indent);
			for (Command command : this.command)
				command.show(flags, indent + 1);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public boolean isEmpty() {
		return (command.size() == 0);
	}
	
	public Test getTest() {
		return test;
	}
}
