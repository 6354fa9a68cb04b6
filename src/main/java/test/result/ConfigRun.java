/*
 * Collects the command runs of one configuration and totals them in its RunStats. Commands are
 * added with add, and then processStats folds each command's status and time into the stats.
 * processStats never resets the stats, so calling it twice counts every command twice. Each
 * command counts as one test in those totals.
 */
package test.result;

import java.util.Iterator;
import java.util.Vector;

import test.browser.Config;

public class ConfigRun {
    Vector<CommandRun> commandRunList = new Vector<CommandRun>();
    Config config = null;
    RunStats runStats = new RunStats();

public ConfigRun(Config config) {
    this.config = config;
}

public void processStats() {
	Iterator i = commandRunList.iterator();
	while(i.hasNext()) {
	    CommandRun commandRun = (CommandRun) i.next();
	    runStats.add(commandRun.getRunStatus(), commandRun.getTime());
	}
}

public void add(CommandRun commandRun) {
	commandRunList.add(commandRun);
}

public RunStats getRunStats() {
    return runStats;
}

public String getName() {
    return config.getName();
}

public String getFullName() {
    return config.getFullName();
}

public Config getConfig() {
    return config;
}

/** 
 * Return the first failure or null if there is none.
 */
public CommandRun getFailureCommand () {
    Iterator i = commandRunList.iterator();
    while(i.hasNext()) {
        CommandRun c = (CommandRun)i.next();
        if (c.getRunStatus() == RunStatus.FAILURE)
            return c;
    }
    return null;
}

public Vector<CommandRun> getCommandRunList() {
    return commandRunList;
}
}
