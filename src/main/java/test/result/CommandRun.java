/*
 * Records one executed command, with its return code, captured output, elapsed time and the
 * command itself.
 */
package test.result;

import test.browser.Command;

public class CommandRun {
    int retcode;
    String output;
    RunStatus runStatus;
    long time;
    Command command;

public void setRetCode(int retcode) {
    this.retcode = retcode;
    // A return code of 0 counts as success; any other value, including a negative one, counts as
    // failure. Because the constructor calls this method, every instance has a status.
    if (this.retcode == 0) {
        runStatus = RunStatus.SUCCESS;
    } else {
        runStatus = RunStatus.FAILURE;
    }
}

public void setOutput(String output) {
    this.output = output;
}

public CommandRun(Command command, int retcode, String output, long time) {
	super();
	this.time = time;
	this.command = command;
	setOutput(output);
	setRetCode(retcode);
}

public RunStatus getRunStatus () {
    return runStatus;
}

public String getName() {
    return command.getName();
}

public String getOutput() {
    return output;
}

public Command getCommand() {
	return command;
}

public long getTime() {
	return time;
}
}
