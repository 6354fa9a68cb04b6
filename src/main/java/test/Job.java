/*
 * Holds the records tied to one dispatched batch job and ends it together with the job that
 * depends on it.
 */
package test;

import java.io.File;
import java.io.IOException;

import test.browser.Command;
import test.browser.Config;
import test.result.CommandRun;
import test.result.ConfigRun;
import test.result.TestRun;
import test.result.TestsetRun;

public class Job {
    public Config config;
    public Command command;
    public ConfigRun configRun;
    public int jobId = -1;
    public File path;
    public CommandRun commandRun;
    public String name;
    public TestRun testRun;
    public TestsetRun testsetRun;
    public Job jobDep = null;

    
    public Job(Config config, Command command, ConfigRun configRun, File path,CommandRun commandRun, String name) {
        this.config = config;
        this.command = command;
        this.configRun = configRun;
        this.path = path ;
        this.commandRun = commandRun;
        this.name = name;
        
    }

    /**
     * Removes this job from the dispatch list, kills the dependent job recursively, then asks the
     * batch system to kill this one with bkill without waiting for that command to finish.
     */
    public void kill(JobsDispatch jobsDispatch) throws IOException {
        jobsDispatch.jobs.remove(this);
        if (jobDep != null)
            jobDep.kill(jobsDispatch);
        String command = "bkill " + jobId;
        Runtime.getRuntime().exec(command);
    }
    
}
