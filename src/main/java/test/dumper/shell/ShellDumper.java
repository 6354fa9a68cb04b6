/*
 * Starts the console dump of a testset run tree at its root, at indent level zero; the options
 * argument is not kept.
 */
package test.dumper.shell;

import test.dumper.DumperOptions;
import test.result.TestsetRun;

public class ShellDumper {
    TestsetRun testsetRun;

    public ShellDumper(TestsetRun testsetRun, DumperOptions options) {
        this.testsetRun = testsetRun;
    }

    public void dump() {
        new TestsetRunDumper(testsetRun).dump(0);
    }
}
