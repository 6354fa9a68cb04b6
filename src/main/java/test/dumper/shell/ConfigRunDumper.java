/*
 * Prints one indented line for a configuration run, showing its name and its overall success or
 * failure status.
 */
package test.dumper.shell;

import test.Utils;
import test.result.ConfigRun;

public class ConfigRunDumper {
    ConfigRun configRun;

public ConfigRunDumper(ConfigRun configRun) {
    this.configRun = configRun;
}

public void dump(int indent) {
    Utils.dumpLine(configRun.getName(), indent, configRun.getRunStats().getRunStatus());
}
}
