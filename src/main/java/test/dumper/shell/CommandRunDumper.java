/*
 * Holds a CommandRun for the shell dumper; it only stores the run and has no dump method.
 */
package test.dumper.shell;

import test.result.CommandRun;

public class CommandRunDumper {
    CommandRun commandRun;

public CommandRunDumper(CommandRun commandRun) {
    this.commandRun = commandRun;
}
}
