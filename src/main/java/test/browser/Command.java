/*
 * Runs the text of one command element, either locally or by submitting it as a scheduler job
 * whose id is read back from the output. Dispatch chains each job after an earlier job, links that
 * earlier job to the new one and registers the job with the shared JobsDispatch.
 */
package test.browser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

import test.CommandRunner;
import test.Job;
import test.JobsDispatch;
import test.Utils;
import test.result.CommandRun;
import test.result.ConfigRun;

public class Command {
	BrowserOptions options;
	String name = null;
	String content = null;
	File work = null;
	
	public Command(Element elemCommand, File path, BrowserOptions options) {
		this.options = options;
		
		name = elemCommand.getAttributeValue("name");
		
		// A relative dir attribute resolves against the given directory, and a missing one uses
		// that directory itself.
		String dir = elemCommand.getAttributeValue("dir");
		if (dir == null) {
			work = path;
		} else {
			File dirFile = new File(dir);
			if (dirFile.isAbsolute())
				work = dirFile;
			else
				work = new File(path, dir);
		}
		content = elemCommand.getText();
	}
	
	public Job dispatch(JobsDispatch jobsDispatch, Config config, ConfigRun configRun, Job waitOnCommandJob, Job waitOnConfigJob) throws Exception { 

		File log = null;
		File dir = new File(System.getenv( "HOME" )+File.separator+"tmp");

		// The temporary log file's unique name doubles as the job name, so later jobs can name it
		// in a wait condition. createTempFile throws if the HOME/tmp directory does not exist.
		log = File.createTempFile("job_",".log",dir);
		
		log.deleteOnExit();
		String jobName = log.getName();
		
		String command = "bsub -J " + jobName;
		// A preceding command in the same config takes priority and is waited on with done;
		// otherwise the config-level job is waited on with ended.
		if (waitOnCommandJob != null)
			command += " -w done(\"" + waitOnCommandJob.name + "\")";
		else if (waitOnConfigJob != null)
			command += " -w ended(\"" + waitOnConfigJob.name + "\")";
		
		command += " -P P2012 -q reg -R rh50 -o " + log.getAbsolutePath() + " " + content;
		System.out.println("Launching: " + command);
		
	   	CommandRun commandRun = CommandRunner.runCommand(this, command);
	    String sOut = commandRun.getOutput();
	    // The scheduler reports the submitted job id as "Job <id>"
	    Matcher m = Pattern.compile("Job <(\\d+)>").matcher(sOut);
	    // Stays -1 when the output holds no job id.
	    int jobId = -1;
	    if(m.find())
	    	jobId=Integer.parseInt(m.group(1));
	    	
		
		Job job = new Job(config, this, configRun, log, commandRun, jobName);
		job.jobId = jobId;
		
		// Records the new job as the dependent of the job it waits on.
		if (waitOnCommandJob != null)
			waitOnCommandJob.jobDep = job;

		jobsDispatch.jobs.add(job);
		
		return job;
	}

	public CommandRun run() throws Exception {
		return CommandRunner.runCommand(this, content);
	}
	
	public void show(String flags, int indent) {
		if (flags.compareTo("cmds") == 0)
			Utils.dumpLine(getName(), indent);
	}
	
	public String getName() {
		return name;
	}
	public File getDir() {
		return work;
	}
	public String getContent() {
		return content;
	}
}
